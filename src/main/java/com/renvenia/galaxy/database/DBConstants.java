/*
 * Holds the SQLite table and column names that DbHelper uses to build its schema and insert rows,
 * along with the data for seeding subjects. Subject display names, API names and CSV asset names
 * are kept in three parallel arrays that share one index, so position i in each array describes
 * the same subject. The CSV asset files supply the main topics and subtopics for each subject.
 */
package com.renvenia.galaxy.database;

public class DBConstants {
	//	subject
	public static final  String TBL_SUBJECTS		= "subjects";
	/**
	 * Every table uses "_id" as its INTEGER PRIMARY KEY column, so a new row gets the next rowid
	 * automatically.
	 */
	public static final  String FIELD_SUBJECTS_ID 			= "_id";
	public static final  String FIELD_SUBJECTS_NAME 			= "name";
	public static final  String FIELD_SUBJECTS_APINAME 			= "apiname";

	//	students
	public static final  String TBL_STUDENTS		= "students";
	public static final  String FIELD_STUDENTS_ID 			= "_id";
	public static final  String FIELD_STUDENTS_NAME 			= "name";

	//	maintopics
	public static final  String TBL_MAINTOPICS		= "maintopics";
	public static final  String FIELD_MAINTOPICS_ID 			= "_id";
	public static final  String FIELD_MAINTOPICS_NAME 			= "name";
	/**
	 * Holds the _id of the subjects row that was inserted just before this subject's CSV file was
	 * read.
	 */
	public static final  String FIELD_MAINTOPICS_SUBJECTID 			= "subjectid";

	//	subtopics
	public static final  String TBL_SUBTOPICS		= "subtopics";
	public static final  String FIELD_SUBTOPIC_ID 			= "_id";
	/**
	 * Holds the _id of the most recent header-line row in maintopics that came before this
	 * subtopic line in the CSV.
	 */
	public static final  String FIELD_SUBTOPIC_MAINTOPIC_ID 			= "maintopicid";
	public static final  String FIELD_SUBTOPIC_DESCRIPTION 			= "description";
	public static final  String FIELD_SUBTOPIC_CODENAME 			= "codename";
	public static final  String FIELD_SUBTOPIC_NAME 			= "name";

	//	session
	public static final  String TBL_SESSION		= "session";
	public static final  String FIELD_SESSION_ID 			= "_id";
	public static final  String FIELD_SESSION_SCORE 			= "sessionscore";
	public static final  String FIELD_SESSION_TIME 			= "sessiontime";
	public static final  String FIELD_SESSION_USERID 			= "sessionuserid";
	public static final  String FIELD_SESSION_QUESTIONANSWERED 			= "sessionquestions";
	public static final  String FIELD_SESSION_QUESTIONCORRECT			= "sessioncorrect";
	public static final  String FIELD_SESSION_TOPICID 			= "topicid";

	//	questions
	public static final  String TBL_QUESTIONS		= "questions";
	public static final  String FIELD_QUESTION_ID 			= "_id";
	/**
	 * A text column separate from the numeric _id primary key, because the questions table
	 * declares it STRING.
	 */
	public static final  String FIELD_QUESTION_QUESTIONID 			= "questionid";
	public static final  String FIELD_QUESTION_SESSIONID 			= "sessionid";
	public static final  String FIELD_QUESTION_QUESTION_TEXT			= "questiontext";
	public static final  String FIELD_QUESTION_QUESTION_PASSAGE			= "questionpassage";

	//	answers
	public static final  String TBL_ANSWERS		= "answers";
	public static final  String FIELD_ANSWER_ID 			= "_id";
	public static final  String FIELD_ANSWER_ANSWERID 			= "answerid";
	public static final  String FIELD_ANSWER_QUESTIONID 			= "questionid";
	public static final  String FIELD_ANSWER_ANSWERTEXT 			= "answertext";
	public static final  String FIELD_ANSWER_PASSAGE			= "answerpassage";
	/**
	 * The column is declared BOOLEAN, a type name that SQLite gives numeric affinity, so values
	 * are stored as numbers.
	 */
	public static final  String FIELD_ANSWER_ISCORRECT 			= "answercorrect";

	//	Competition
	public static final  String TBL_COMPETITION		= "competition";
	public static final  String FIELD_COMPETITION_ID 			= "_id";
	public static final  String FIELD_COMPETITION_TIME 			= "time";
	public static final  String FIELD_COMPETITION_DATE 			= "date";
	public static final  String FIELD_COMPETITION_USERID 			= "userid";
	public static final  String FIELD_COMPETITION_SUBJECTID 			= "subjectid";
	public static final  String FIELD_COMPETITION_SCORE 			= "score";


	/**
	 * Display names that are written to subjects.name during seeding.
	 */
	public static final  String SUB_MAT 			= "Maths";
	public static final  String SUB_LAN 			= "Language";
	public static final  String SUB_READ 			= "Reading";

	/**
	 * Positions in a subtopic line "code@name@description" after splitting on "@".
	 */
	public static final int INDEX_OF_SUBTOPIC_CODE_NAME = 0;
	/**
	 * Example: "c1@Add@Adding numbers" splits into code "c1", name "Add" and description "Adding
	 * numbers".
	 */
	public static final int INDEX_OF_SUBTOPIC_NAME = 1;
	public static final int INDEX_OF_SUBTOPIC_DESC = 2;

	/**
	 * Asset file names that are opened through the AssetManager, one file per subject.
	 */
	public static  final String CSV_MAT_NAME = "csvmathtwo.csv";
	public static  final String CSV_LAN_NAME = "csvlangtwo.csv";
	public static  final String CSV_READ_NAME = "csvreadingtwo.csv";

	/**
	 * The seeding loop bounds itself on SUBJECT_CSVS.length and reads the other two arrays at the
	 * same index. All three arrays must therefore have the same length and order. On a fresh
	 * table, subjects get _id 1, 2 and 3 in this order.
	 */
	public static final String[] SUBJECT_CSVS = {CSV_MAT_NAME,CSV_LAN_NAME,CSV_READ_NAME};
	public static final String[] SUBJECT_NAMES = {SUB_MAT,SUB_LAN,SUB_READ};
	/**
	 * Written to subjects.apiname beside the display name at the same index.
	 */
	public static final String[] SUBJECT_API_NAMES = {"Math Common Core","Language Arts Common Core","Reading Literature Common Core"};


}
