/*
 * Opens and maintains the local galaxy.db SQLite database. When the database file is first
 * created, onCreate builds eight tables, inserts one guest student, and then seeds subjects, main
 * topics and subtopics from CSV assets inside a transaction. During seeding, each header line in a
 * CSV becomes a main topic, and the subtopic lines after it point to that header through the
 * shared headerID. onUpgrade handles only databases at version 3, where it deletes two subtopics
 * by name.
 */
package com.renvenia.galaxy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvenia.galaxy.utils.Elog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper{

	private final static String TAG = "DBHELPER";
	/**
	 * File name passed to SQLiteOpenHelper, which decides whether onCreate or onUpgrade must run.
	 */
	private static String DATABASE_NAME = "galaxy.db";

	/**
	 * When this value is higher than the stored version, SQLiteOpenHelper calls onUpgrade with the
	 * old number. onCreate runs only when no database exists yet.
	 */
	private final static int DATABASE_VERSION = 4;

	/**
	 * Kept so that populateTopicsAndSubTopics can open the CSV assets.
	 */
	private Context context;

	DbHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}

	/**
	 * CreateDatabases
	 * <p/>
	 * Create database structure.
	 */
	private void CreateDatabases(SQLiteDatabase db) {

		// Create students table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_STUDENTS
				+ " ( " + DBConstants.FIELD_STUDENTS_ID + " INTEGER PRIMARY KEY, "
				+ DBConstants.FIELD_STUDENTS_NAME + " STRING );");

		// The subjects table stores each subject's display name and its API name.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_SUBJECTS
				+ " ( " + DBConstants.FIELD_SUBJECTS_ID + " INTEGER PRIMARY KEY, "
				+ DBConstants.FIELD_SUBJECTS_APINAME + " STRING, "
				+ DBConstants.FIELD_SUBJECTS_NAME + " STRING );");

		// Create maintopics table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_MAINTOPICS
				+ " ( " + DBConstants.FIELD_MAINTOPICS_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_MAINTOPICS_SUBJECTID + " INTEGER , "
				+ DBConstants.FIELD_MAINTOPICS_NAME + " STRING );");

		// Create topics table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_SUBTOPICS
				+ " ( " + DBConstants.FIELD_SUBTOPIC_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_SUBTOPIC_MAINTOPIC_ID + " INTEGER NOT NULL, "
				+ DBConstants.FIELD_SUBTOPIC_DESCRIPTION + " STRING ,"
				+ DBConstants.FIELD_SUBTOPIC_CODENAME + " STRING ,"
				+ DBConstants.FIELD_SUBTOPIC_NAME + " STRING );");

		// Create session table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_SESSION
				+ " ( " + DBConstants.FIELD_SESSION_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_SESSION_SCORE + " STRING , "
				+ DBConstants.FIELD_SESSION_TIME + " INTEGER , "
				+ DBConstants.FIELD_SESSION_USERID + " INTEGER , "
				+ DBConstants.FIELD_SESSION_QUESTIONANSWERED + " INTEGER , "
				+ DBConstants.FIELD_SESSION_QUESTIONCORRECT + " INTEGER , "
				+ DBConstants.FIELD_SESSION_TOPICID + " INTEGER NOT NULL );");

		// Create questions table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_QUESTIONS
				+ " ( " + DBConstants.FIELD_QUESTION_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_QUESTION_QUESTIONID + " STRING , "
				+ DBConstants.FIELD_QUESTION_SESSIONID + " INTEGER NOT NULL ,"
				+ DBConstants.FIELD_QUESTION_QUESTION_TEXT + " STRING ,"
				+ DBConstants.FIELD_QUESTION_QUESTION_PASSAGE + " STRING );");

		// Create answers table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_ANSWERS
				+ " ( " + DBConstants.FIELD_ANSWER_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_ANSWER_ANSWERID + " STRING , "
				+ DBConstants.FIELD_ANSWER_QUESTIONID + " INTEGER NOT NULL , "
				+ DBConstants.FIELD_ANSWER_ANSWERTEXT + " STRING , "
				+ DBConstants.FIELD_ANSWER_PASSAGE + " STRING , "
				+ DBConstants.FIELD_ANSWER_ISCORRECT + " BOOLEAN  );");

		// Create competition table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.TBL_COMPETITION
				+ " ( " + DBConstants.FIELD_COMPETITION_ID + " INTEGER PRIMARY KEY , "
				+ DBConstants.FIELD_COMPETITION_TIME + " STRING  , "
				+ DBConstants.FIELD_COMPETITION_DATE + " INTEGER  , "
				+ DBConstants.FIELD_COMPETITION_USERID + " INTEGER  , "
				+ DBConstants.FIELD_COMPETITION_SUBJECTID + " INTEGER  , "
				+ DBConstants.FIELD_COMPETITION_SCORE + " STRING );");

		// The table is fresh, so this single guest student gets _id 1.
		db.execSQL("insert into "+DBConstants.TBL_STUDENTS+" ( "+DBConstants.FIELD_STUDENTS_NAME+" )values ('guest'); ");

		// Seeding runs on the same db handle, after every table exists, because the inserts need
		// the subjects, maintopics and subtopics tables.
		populateTopicsAndSubTopics(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateDatabases(db);
	}

	public void populateTopicsAndSubTopics(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			ContentValues contentValues;
			// Stays -1 until the first header line is read, so any subtopic before that line is
			// stored with maintopicid -1. The value is not reset between files, so subtopic lines
			// at the start of a later file attach to the last header of the previous file.
			long headerID = -1;

			for (int i=0;i<DBConstants.SUBJECT_CSVS.length; i++) {

				// The name and API name for this subject come from the same index i as the CSV
				// file.
				InputStream inputStream = context.getAssets().open(DBConstants.SUBJECT_CSVS[i]);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;

				contentValues = new ContentValues();
				contentValues.put(DBConstants.FIELD_SUBJECTS_NAME, DBConstants.SUBJECT_NAMES[i]);
				contentValues.put(DBConstants.FIELD_SUBJECTS_APINAME, DBConstants.SUBJECT_API_NAMES[i]);

				// insert returns the new rowid, or -1 if the insert fails, and that value becomes
				// the subjectid for every header in this file.
				long subjectID = insertRecord(db, DBConstants.TBL_SUBJECTS, contentValues);

				// Lines without "@" are main topic headers; "code@name@description" lines are subtopics
				while ((line = reader.readLine()) != null) {
					Elog.d(TAG,line);
					// String.split drops trailing empty strings, so "a@b@" gives two parts and is
					// skipped. An empty line gives one empty part and is stored as a header with
					// an empty name. Lines with two, or four or more, parts are ignored.
					String[] topicDetails = line.split("@");
					Elog.d(TAG,"matches "+line.indexOf("@")+",");
					// A line with no "@" at all, for example "Geometry", becomes a main topic, and
					// its rowid becomes the parent of the subtopic lines that follow.
					if (topicDetails.length == 1) {
						Elog.d(TAG, "Header : " + topicDetails[0]);
						contentValues = new ContentValues();
						contentValues.put(DBConstants.FIELD_MAINTOPICS_NAME, getActualValue(topicDetails[0]));
						contentValues.put(DBConstants.FIELD_MAINTOPICS_SUBJECTID, subjectID);
						headerID = insertRecord(db, DBConstants.TBL_MAINTOPICS, contentValues);

					} else if (topicDetails.length == 3) {
						Elog.d(TAG, "Topic : " + topicDetails[0] + "," + topicDetails[1] + "," + topicDetails[2]);

						contentValues = new ContentValues();
						contentValues.put(DBConstants.FIELD_SUBTOPIC_NAME, getActualValue(topicDetails[DBConstants.INDEX_OF_SUBTOPIC_NAME]));
						contentValues.put(DBConstants.FIELD_SUBTOPIC_CODENAME, getActualValue(topicDetails[DBConstants.INDEX_OF_SUBTOPIC_CODE_NAME]));
						contentValues.put(DBConstants.FIELD_SUBTOPIC_DESCRIPTION, getActualValue(topicDetails[DBConstants.INDEX_OF_SUBTOPIC_DESC]));
						contentValues.put(DBConstants.FIELD_SUBTOPIC_MAINTOPIC_ID, headerID);
						insertRecord(db, DBConstants.TBL_SUBTOPICS, contentValues);
					}
				}
				reader.close();
			}

			// Reached only if every CSV file was read and inserted without an exception.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Commits if the transaction was marked successful. If any exception was caught, it rolls
		// back all seeded subjects and topics together.
		db.endTransaction();
	}

	public long insertRecord(SQLiteDatabase db, String TableName, ContentValues contentValues){
		// The null nullColumnHack means empty ContentValues are not given a placeholder column.
		return db.insert(TableName, null, contentValues);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only case 3 is handled, so upgrading from any other old version leaves the data
		// unchanged.
		switch (oldVersion) {

			case 3:
				// Matches exact subtopic names, and the parent maintopics rows are left in place.
				String sql = "DELETE FROM "+DBConstants.TBL_SUBTOPICS
						+" WHERE "+DBConstants.FIELD_SUBTOPIC_NAME+" = 'Reasons'"
						+" OR "+DBConstants.FIELD_SUBTOPIC_NAME+" = 'Comparing Informational Texts'";
				db.execSQL(sql);
				break;

		}
	}

	/**
	 * Returns the input unchanged, and every CSV value goes through it before being stored.
	 */
	private String getActualValue(String value){
		return value;
	}
}
