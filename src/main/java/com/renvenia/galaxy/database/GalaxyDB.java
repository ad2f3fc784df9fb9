/*
 * Wraps one SQLite database and turns rows of the students, subjects, maintopics, subtopics,
 * session, questions, answers and competition tables into bean objects and back. open must run
 * before any other method, because every query uses the db field it sets, and close releases the
 * handle through the helper. A quiz session is stored with its questions and answers in one
 * transaction. Before that insert, the oldest stored session for the topic and user is dropped
 * once more than two exist; competitions are pruned the same way above four. getTopicsAndSubTopics
 * merges topic and subtopic listings with each subtopic's session history, which it reads through
 * getPreviousSessions.
 */
package com.renvenia.galaxy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvenia.galaxy.beans.AnswerBean;
import com.renvenia.galaxy.beans.CompetitionBean;
import com.renvenia.galaxy.beans.QuestionBean;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.beans.SubTopicIndexAndLengthHolder;
import com.renvenia.galaxy.beans.TopicBean;
import com.renvenia.galaxy.beans.TopicsAndSubtopicBean;
import com.renvenia.galaxy.utils.Elog;

import java.util.ArrayList;

public class GalaxyDB {

	private static final String TAG = "GalaxyDB";
	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private Context context;
	// Database open/upgrade helper

	private DbHelper dbHelper;

	/**
	 * Only stores the context; no database work happens until open is called.
	 */
	public GalaxyDB(Context _context) {
		context = _context;
	}

	/**
	 * Builds a new helper on each call and asks it for a writable database, letting SQLException
	 * reach the caller; returns this so construction and opening can be chained.
	 */
	public GalaxyDB open() throws SQLException {

		dbHelper = new DbHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * dbHelper is only assigned in open, so this must follow a call to open.
	 */
	public void close() {

		dbHelper.close();
	}

	/**
	 * Runs raw SQL with no bind arguments; any exception is printed and swallowed, so the caller
	 * gets null on failure and must check for it before using or closing the cursor.
	 */
	public Cursor SafeRawQuery(String st) {
		Cursor c = null;
		try {
			c = db.rawQuery(st, null);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return c;
	}

	/**
	 * Executes a non-query statement; failures are printed and otherwise ignored, so the caller
	 * receives no signal of them.
	 */
	public void SafeRawExec(String st) {
		try {
			db.execSQL(st);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * With no matching _id, moveToFirst fails, the first getString throws, and the catch returns a
	 * bean on which none of the three setters ran.
	 */
	public SubTopicBean getSubTopic(String id) {

		Cursor c = db.query("subtopics",
				new String[] { "name", "description", "codename" }, "_id=?",
				new String[] { id }, null, null, null);
		SubTopicBean bean = new SubTopicBean();
		try {
			c.moveToFirst();
			bean.setSubTopicName(c.getString(0));
			bean.setSubTopicDescription(c.getString(1));
			bean.setSubTopicCodeName(c.getString(2));
		} catch (Exception e) {

			e.printStackTrace();
		}
		c.close();

		return bean;
	}

	/**
	 * Reads date as a long and score and time as strings, newest date first; an exception returns
	 * whatever rows were added before it.
	 */
	public ArrayList<CompetitionBean> getPreviousCompetitions(String userID,
			String subjectID) {

		ArrayList<CompetitionBean> competitionList = new ArrayList<CompetitionBean>();
		try {

			Cursor cursor = db.query("competition", null,
					"userid=?  and subjectid=? ",
					new String[] { userID, subjectID }, null, null,
					"date DESC");
			if (cursor.moveToFirst()) {

				int date = cursor.getColumnIndex("date");
				int time = cursor.getColumnIndex("time");
				int score = cursor.getColumnIndex("score");

				while (!cursor.isAfterLast()) {
					CompetitionBean bean = new CompetitionBean();
					bean.setCompDate(cursor.getLong(date));
					bean.setCompScore(cursor.getString(score));
					bean.setCompTime(cursor.getString(time));
					competitionList.add(bean);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return competitionList;

	}

	/**
	 * Takes the first row of a score-descending sort as the top score, and "0" when the user has
	 * no competition for the subject.
	 */
	public String getTopScoreInCompetition(String userID, String subjectID) {
		String score = "0";

		Cursor cursor = db.query("competition",
				new String[] { "score" },
				"userid=?  and subjectid=? ",
				new String[] { userID, subjectID }, null, null,
				"score DESC");
		if (cursor.moveToFirst()) {
			score = cursor.getString(0);

		} else {
			score = "0";
		}
		cursor.close();

		return score;
	}

	/**
	 * Sessions come newest sessiontime first, so index 0 is the most recent session, which
	 * getTopicsAndSubTopics relies on for the previous score.
	 */
	public ArrayList<SessionBean> getPreviousSessions(String topicID,
			String userID) {

		ArrayList<SessionBean> sessionList = new ArrayList<SessionBean>();

		try {
			Cursor cursor = db.query("session", null,
					"topicid=? and sessionuserid=?", new String[] {
							topicID, userID }, null, null,
					"sessiontime DESC");

			if (cursor.moveToFirst()) {

				int date = cursor.getColumnIndex("sessiontime");
				int totalQues = cursor
						.getColumnIndex("sessionquestions");
				int totalCorrect = cursor
						.getColumnIndex("sessioncorrect");
				int score = cursor.getColumnIndex("sessionscore");
				int id = cursor.getColumnIndex("_id");

				while (!cursor.isAfterLast()) {
					SessionBean bean = new SessionBean();
					bean.setSessionId(cursor.getString(id));
					bean.setSesionDate(cursor.getString(date));
					bean.setSessionCorrectQuestions(cursor
							.getString(totalCorrect));
					bean.setSessionScore(cursor.getString(score));
					bean.setSessionTotalQuestions(cursor.getString(totalQues));
					
					// Needs both more than 9 questions and a score above 79.9: 10 questions at 80
					// qualifies, while 9 questions at 100 does not. A non-numeric stored value
					// throws here, and the catch returns only the sessions added before it.
					if(Integer.parseInt(bean.getSessionTotalQuestions()) > 9 && Float.parseFloat(bean.getSessionScore())> 79.9f){
						bean.setGalaxyStarAwarded(true);
					}

					sessionList.add(bean);
					cursor.moveToNext();

				}
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return sessionList;

	}

	/**
	 * Reads each student's _id and name as strings with no ORDER BY; an exception returns the
	 * students read before it.
	 */
	public ArrayList<StudentBean> getStudents() {

		ArrayList<StudentBean> studentDetails = new ArrayList<StudentBean>();

		try {
			Cursor cursor = db.query("students", null, null, null,
					null, null, null);

			if (cursor.moveToFirst()) {

				int id = cursor.getColumnIndex("_id");
				int name = cursor.getColumnIndex("name");

				while (!cursor.isAfterLast()) {

					StudentBean bean = new StudentBean();

					bean.setId(cursor.getString(id));
					bean.setName(cursor.getString(name));

					studentDetails.add(bean);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return studentDetails;

	}

	/**
	 * An empty id inserts a new row with a generated _id, which the bean then holds. Otherwise the
	 * row with that id is updated, and no row is created if the id is absent. The result is true
	 * whatever insert or update returned.
	 */
	public boolean insertStudents(ArrayList<StudentBean> studentDetails) {

		for (StudentBean bean : studentDetails) {

			ContentValues contentValues = new ContentValues();

			// isEmpty is called directly on the id, so the id must not be null.
			if (bean.getId().isEmpty()) {

				contentValues.put("name", bean.getName());
				// SQLiteDatabase.insert returns -1 on failure, so the bean's id becomes "-1" in
				// that case.
				bean.setId(String.valueOf(db.insert("students", null, contentValues)));
			} else {

				contentValues.put("name", bean.getName());
				// _id is written with the same value the where clause matches, so the key itself
				// stays unchanged.
				contentValues.put("_id", bean.getId());
				db.update("students", contentValues,
						"_id = ?", new String[] { bean.getId() });

			}

		}

		return true;
	}

	/**
	 * Removes only the students row; sessions and competitions are keyed by user id elsewhere and
	 * are not touched here.
	 */
	public void deleteStudentWithId(String id) {

		db.delete("students", "_id = ?",
				new String[] { id });

	}

	/**
	 * Thin pass-through returning the new row id, or -1 on failure, as SQLiteDatabase.insert does.
	 */
	public long insertRecord(String TableName, ContentValues contentValues) {
		return db.insert(TableName, null, contentValues);
	}

	/**
	 * Builds three results: the subject's topics, all their subtopics sorted by maintopicid, and
	 * one holder per main topic giving the start index and length of its run in the subtopic list.
	 * userID is used only to fold session history into each subtopic.
	 */
	public TopicsAndSubtopicBean getTopicsAndSubTopics(String userID,
			String subjectID) {

		ArrayList<TopicBean> topicList = new ArrayList<TopicBean>();
		ArrayList<SubTopicBean> subTopicList = new ArrayList<SubTopicBean>();
		ArrayList<SubTopicIndexAndLengthHolder> subTopicDetailList = new ArrayList<SubTopicIndexAndLengthHolder>();

		TopicsAndSubtopicBean topicAndSubTopicBean = new TopicsAndSubtopicBean();

		// Topic ids are gathered into a literal list such as "(3,7,12," whose trailing comma is
		// cut before ")" is appended, giving "(3,7,12)".
		String topicIDForSubTopics = "(";

		Cursor cursor = db.query("maintopics", null,
				"subjectid=?",
				new String[] { subjectID }, null, null, null);

		if (cursor.moveToFirst()) {

			int id = cursor.getColumnIndex("_id");
			int name = cursor.getColumnIndex("name");

			while (!cursor.isAfterLast()) {
				TopicBean topicBean = new TopicBean();

				topicBean.setId(cursor.getString(id));
				topicBean.setTopicName(cursor.getString(name));
				topicList.add(topicBean);
				topicIDForSubTopics += topicBean.getId();
				topicIDForSubTopics += ",";
				cursor.moveToNext();
			}

			// Runs only when at least one topic was read, so the lone "(" is never trimmed.
			topicIDForSubTopics = topicIDForSubTopics.substring(0,
					topicIDForSubTopics.length() - 1);

		}
		cursor.close();
		// No main topics give "()", an empty IN list that matches no subtopic.
		topicIDForSubTopics += ")";

		// The IN list is inlined because its length varies; sorting by maintopicid keeps each
		// topic's subtopics contiguous, which the grouping loop below requires.
		cursor = db.query(
				"subtopics",
				new String[] { "_id", "name",
						"maintopicid" },
				"maintopicid IN " + topicIDForSubTopics,
				null, null, null, "maintopicid ASC");

		if (cursor.moveToFirst()) {

			int id = cursor.getColumnIndex("_id");
			int name = cursor.getColumnIndex("name");
			int mainTopicIDIndex = cursor
					.getColumnIndex("maintopicid");

			String currentHeaderIndex = "";
			int lengthCounter = 0;
			SubTopicIndexAndLengthHolder subTopicDetail = null;

			// Rows are ordered by main topic; record where each main topic's block starts and how long it is
			while (!cursor.isAfterLast()) {

				String mainTopicId = cursor.getString(mainTopicIDIndex);

				// For maintopicid values 3, 3, 7 the holders become (3, start 0, length 2) and (7,
				// start 2, length 1). When 7 is seen, the open holder is closed with length 2 - 0,
				// and the last holder is closed after the loop with 3 - 2.
				if (!mainTopicId.equals(currentHeaderIndex)) {

					// The first row has no open holder yet, so nothing is closed there.
					if (subTopicDetail != null) {
						subTopicDetail.setLength(lengthCounter
								- subTopicDetail.getStartIndex());
						subTopicDetailList.add(subTopicDetail);						
						Elog.d("GalaxyDB", subTopicDetail.getMainTopicId()+ "," + subTopicDetail.getStartIndex() +","+subTopicDetail.getLength());

					}
					
					subTopicDetail = new SubTopicIndexAndLengthHolder();
					
					subTopicDetail.setMainTopicId(mainTopicId);
					subTopicDetail.setStartIndex(lengthCounter);

					currentHeaderIndex = mainTopicId;

				}

				SubTopicBean subTopicBean = new SubTopicBean();

				subTopicBean.setId(cursor.getString(id));
				subTopicBean.setSubTopicName(cursor.getString(name));
				subTopicBean.setMainTopicID(mainTopicId);

				subTopicList.add(subTopicBean);

				cursor.moveToNext();

				// Counts the subtopics added so far, so it always equals the list index the next
				// subtopic will take.
				lengthCounter++;

			}

			// subTopicDetail is non-null here because this block runs only when the loop read at
			// least one row.
			subTopicDetail.setLength(lengthCounter
					- subTopicDetail.getStartIndex());
			subTopicDetailList.add(subTopicDetail);

		}
		cursor.close();

		// The previous score comes from index 0, the newest session. The overall score is total
		// correct over total questions across all stored sessions: 8/10 and 3/5 give 11 * 100 / 15
		// = 73.33, which rounds to 73.
		for (SubTopicBean subTopic : subTopicList) {

			ArrayList<SessionBean> sessionList = getPreviousSessions(
					subTopic.getId(), userID);

			String previousSessionScore = "";
			float overalPer = 0;

			float correct = 0;
			float totalQuestions = 0;
			
			boolean galaxyStarAwarded = false;


			for (int i = 0; i < sessionList.size(); i++) {
				
				SessionBean sessionBean = sessionList.get(i);
				
				if (i == 0) {
					previousSessionScore = sessionBean.getSessionScore();
				}

				// parseInt throws on a non-numeric stored count, and nothing in this method
				// catches it.
				correct = correct + Integer.parseInt(sessionBean.getSessionCorrectQuestions());
				totalQuestions = totalQuestions + Integer.parseInt(sessionBean.getSessionTotalQuestions());
				
				if(sessionBean.isGalaxyStarAwarded()){
					galaxyStarAwarded = true;
				}

			}

			// An empty previous score means no sessions, or a newest session with an empty score;
			// the subtopic's score fields are then left unset and no percentage is computed.
			if (!previousSessionScore.isEmpty()) {
				overalPer = (correct * 100.0f) / totalQuestions;
				subTopic.setPreviousScore(previousSessionScore);
				subTopic.setOverallScore(String.valueOf(Math.round(overalPer)));
				subTopic.setGalaxyStarAwarded(galaxyStarAwarded);
			}

		}

		topicAndSubTopicBean.setTopicBeanList(topicList);
		topicAndSubTopicBean.setSubTopicBeanList(subTopicList);
		topicAndSubTopicBean.setSubTopicDetails(subTopicDetailList);

		return topicAndSubTopicBean;

	}

	/**
	 * Saves the session and then each question with its answers inside one transaction. A failed
	 * insert or an exception ends the transaction without marking it successful, so all of its
	 * writes are rolled back, including the pruning done by saveSession, and false is returned.
	 */
	public boolean saveQuestionsForReview(ArrayList<QuestionBean> questionList,
			SessionBean sessionBean) {

		db.beginTransaction();

		ContentValues contentValues;
		try {

			long sessionId = saveSession(sessionBean);
			if (sessionId < 0) {
				db.endTransaction();
				return false;
			}

			for (QuestionBean questionBean : questionList) {
				contentValues = new ContentValues();

				contentValues.put("questiontext",
						questionBean.getQuestionText());
				contentValues.put("questionid", questionBean.getId());
				contentValues.put("questionpassage",
						questionBean.getPassage());
				// Links each question row to the session row inserted above; the question's own
				// row id then links its answer rows.
				contentValues.put("sessionid", sessionId);

				long questionID = db.insert("questions", null,
						contentValues);
				if (questionID < 0) {

					db.endTransaction();
					
					return false;
				}

				for (AnswerBean answerBean : questionBean.getAnswers()) {

					contentValues = new ContentValues();

					contentValues.put("answertext",
							answerBean.getAnwerText());
					contentValues.put("answerid", answerBean.getId());
					contentValues.put("answerpassage",
							answerBean.getPassage());
					contentValues.put("questionid", questionID);
					// The Boolean is stored by SQLite as the integer 1 or 0, which
					// getQuestionsForSavedSession reads back with a greater-than-zero test.
					contentValues.put("answercorrect",
							answerBean.isCorrect());

					if (db.insert("answers", null, contentValues) < 0) {

						db.endTransaction();

						return false;
					}

				}

			}

		} catch (Exception e) {

			db.endTransaction();
			e.printStackTrace();
			return false;
		}

		// Reached only after every insert returned a non-negative id, so endTransaction commits.
		db.setTransactionSuccessful();
		db.endTransaction();
		return true;

	}

	/**
	 * Rebuilds a saved session by reading its questions by sessionid, then each question's answers
	 * by the question row's _id. Returns an empty list when the session has no questions, and null
	 * as soon as any question has no answers.
	 */
	public ArrayList<QuestionBean> getQuestionsForSavedSession(String sessionID) {

		ArrayList<QuestionBean> questionList = new ArrayList<QuestionBean>();

		Cursor cursor = db.query("questions", null,
				"sessionid=?",
				new String[] { sessionID }, null, null, null);

		if (cursor.moveToFirst()) {

			int indexQID = cursor.getColumnIndex("_id");
			int indexQQID = cursor.getColumnIndex("questionid");
			int indexQQText = cursor.getColumnIndex("questiontext");
			int indexQPassage = cursor
					.getColumnIndex("questionpassage");

			while (!cursor.isAfterLast()) {

				QuestionBean questionBean = new QuestionBean();
				// The table row _id is kept apart from the question's own id, because answer rows
				// reference the row _id.
				questionBean.setQuestionIDInDatabse(cursor.getInt(indexQID));
				questionBean.setId(cursor.getInt(indexQQID));
				questionBean.setQuestionText(cursor.getString(indexQQText));
				questionBean.setPassage(cursor.getString(indexQPassage));

				questionList.add(questionBean);

				cursor.moveToNext();

			}

			cursor.close();

		} else {
			cursor.close();
			return new ArrayList<QuestionBean>();

		}

		for (QuestionBean questionBeanTemp : questionList) {
			cursor = db.query("answers", null,
					"questionid=?",
					new String[] { questionBeanTemp.getQuestionIDInDatabse()
							+ "" }, null, null, null);

			if (cursor.moveToFirst()) {

				int indexAID = cursor.getColumnIndex("_id");
				int indexAText = cursor.getColumnIndex("answertext");
				int indexAPassage = cursor
						.getColumnIndex("answerpassage");
				int indexAIsCorrect = cursor
						.getColumnIndex("answercorrect");

				ArrayList<AnswerBean> answerlist = new ArrayList<AnswerBean>();

				while (!cursor.isAfterLast()) {

					AnswerBean answerBean = new AnswerBean();
					answerBean.setId(cursor.getInt(indexAID));
					answerBean.setAnwerText(cursor.getString(indexAText));
					answerBean.setPassage(cursor.getString(indexAPassage));

					// Any stored value above zero counts as correct; 0 or a null column reads as
					// incorrect.
					int iscorrect = cursor.getInt(indexAIsCorrect);

					if (iscorrect > 0) {
						answerBean.setCorrect(true);
						Elog.d("Clicked answer is correct", "true");
					} else {
						Elog.d("Clicked answer  correct", "false");

						answerBean.setCorrect(false);
					}

					answerlist.add(answerBean);

					cursor.moveToNext();

				}
				questionBeanTemp.setAnswers(answerlist);
				cursor.close();
			} else {
				cursor.close();
				return null;
			}

		}

		return questionList;

	}

	/**
	 * Reads every session row and returns the _id of the last one the query yields with no ORDER
	 * BY; with no sessions, moveToLast fails and getInt throws.
	 */
	public int getSessioinId() {

		Cursor cursor = db.query("session", null, null, null,
				null, null, null);

		Elog.d("cursor moved", cursor.moveToFirst() + "");

		cursor.moveToLast();

		int id = cursor.getInt(cursor.getColumnIndex("_id"));

		cursor.close();

		return id;

	}

	/**
	 * Keeps at most three sessions per topic and user. When more than two exist, the one with the
	 * earliest sessiontime is removed with its questions and answers before the new row is
	 * inserted. Returns the new row id, or -1.
	 */
	private long saveSession(SessionBean sessionBean) {

		// The ids are inlined unquoted, so SQLite compares them as numeric literals; the statement
		// picks the rows whose sessiontime equals this topic and user's minimum.
		String query = "select * from session where sessiontime = (select min(sessiontime) from session where topicid="
				+ sessionBean.getSessionTopicID()
				+ " and sessionuserid="
				+ sessionBean.getSessionUserID()
				+ ") and topicid="
				+ sessionBean.getSessionTopicID()
				+ " and sessionuserid="
				+ sessionBean.getSessionUserID() + ";";

		Elog.d(TAG, query);

		Cursor cursor = db.query("session", null,
				"topicid =? and sessionuserid=?", new String[] {
						sessionBean.getSessionTopicID(),
						sessionBean.getSessionUserID() }, null, null, null);

		// With more than two stored sessions for this topic and user, drop the oldest one with its questions and answers
		if (cursor.moveToFirst()) {

			// With 3 existing sessions, one is deleted, leaving 2, and the insert below makes 3
			// again.
			if (cursor.getCount() > 2) {

				ArrayList<String> qIDSToDelete = new ArrayList<String>();

				cursor.close();

				cursor = db.rawQuery(query, null);

				// If several sessions share the earliest time, only the first row returned is
				// removed.
				cursor.moveToFirst();

				int sessionID = cursor.getInt(cursor
						.getColumnIndex("_id"));

				cursor.close();

				cursor = db.query("questions",
						new String[] { "_id" },
						"sessionid=?",
						new String[] { String.valueOf(sessionID) }, null, null,
						null);

				if (cursor.moveToFirst()) {

					int questionId = cursor
							.getColumnIndex("_id");

					while (!cursor.isAfterLast()) {

						qIDSToDelete.add(cursor.getString(questionId));

						cursor.moveToNext();

					}

				}

				// Each question's answers are deleted by the question row id they reference, and
				// then the question itself.
				for (String id : qIDSToDelete) {
					db.delete("answers",
							"questionid=?",
							new String[] { String.valueOf(id) });

					db.delete("questions",
							"_id=?",
							new String[] { String.valueOf(id) });

				}

				db.delete("session", "_id=?",
						new String[] { String.valueOf(sessionID) });

			}

		}

		cursor.close();

		// This cursor is only used for the logged row count and is closed before the insert.
		cursor = db.query("session", null, null, null, null, null,
				null);

		Elog.d("length", cursor.getCount() + "");

		ContentValues contentValues = new ContentValues();
		contentValues.put("sessiontime",
				sessionBean.getSesionDate());
		contentValues.put("topicid",
				sessionBean.getSessionTopicID());
		contentValues.put("sessionscore",
				sessionBean.getSessionScore());
		contentValues.put("sessionquestions",
				sessionBean.getSessionTotalQuestions());
		contentValues.put("sessioncorrect",
				sessionBean.getSessionCorrectQuestions());
		contentValues.put("sessionuserid",
				sessionBean.getSessionUserID());

		cursor.close();

		return db.insert("session", null, contentValues);

	}

	/**
	 * Above four stored competitions for the user and subject, the earliest-dated one is deleted
	 * first, so at most five remain after the insert. Returns whether the insert produced a row
	 * id.
	 */
	public boolean saveCompetitionDetails(CompetitionBean bean) {

		String query = "select * from competition where date = (select min(date) from competition where userid="
				+ bean.getUserID()
				+ " and subjectid="
				+ bean.getSubjectID()
				+ ") and userid="
				+ bean.getUserID()
				+ " and subjectid="
				+ bean.getSubjectID() + ";";

		Elog.d(TAG, query);

		Cursor cursor = db.query("competition", null,
				"userid =? and  subjectid= ?", new String[] {
						bean.getUserID(), bean.getSubjectID() }, null, null,
				null);

		// With more than four stored competitions for this user and subject, drop the oldest one
		if (cursor.moveToFirst()) {

			if (cursor.getCount() > 4) {

				cursor.close();

				cursor = db.rawQuery(query, null);

				cursor.moveToFirst();

				// If several competitions share the earliest date, only the first row returned is
				// deleted.
				int competitionID = cursor.getInt(cursor
						.getColumnIndex("_id"));

				db.delete("competition",
						"_id=?",
						new String[] { String.valueOf(competitionID) });

			}

		}

		cursor.close();

		// The count from this cursor is only logged and has no effect on the insert.
		cursor = db.query("competition", null,
				"userid =? ", new String[] { "userid" }, null, null, null,
				null);

		Elog.d("length", cursor.getCount() + "");

		ContentValues contentValues = new ContentValues();
		contentValues.put("date", bean.getCompDate());
		contentValues.put("userid", bean.getUserID());
		contentValues.put("score", bean.getCompScore());
		contentValues.put("time", bean.getCompTime());
		contentValues.put("subjectid", bean.getSubjectID());

		long id = db.insert("competition", null, contentValues);
		cursor.close();

		// insert returns -1 on failure, so the result is true only when a row was added.
		return id > -1;
	}
	
	/**
	 * Stars are counted per subtopic, not per session, so a subtopic with several qualifying
	 * sessions still adds one; the result is the row count of the distinct query.
	 */
	public int getGalaxyStars(String userId,String subjectID) {
		
		int count = 0;

		// Distinct subtopics of the subject with a session of more than 9 questions and a score above 79.9
		String query = "select distinct subtopics._id from subtopics join session on session.topicid=subtopics._id and session.sessionuserid = "
				+ userId
				+ " and session.sessionquestions > 9 and session.sessionscore > 79.9 and subtopics._id IN ( select _id from subtopics where maintopicid IN ( select _id from maintopics where subjectid = "
				+ subjectID + "))";
				
		Elog.d("query",query);
		
		// An empty result leaves count at 0; the user and subject ids are inlined unquoted as
		// numeric literals.
		Cursor cursor = db.rawQuery(query, new String[0]);

		if (cursor.moveToFirst()) {
			
			count = cursor.getCount();
			 
			cursor.close();

		} else {
			cursor.close();

		}

		return count;
		
		
	}
	
	
	/**
	 * Counts every subtopic under the subject's main topics; since getGalaxyStars gives at most
	 * one star per subtopic, this is the most stars the subject allows.
	 */
	public int getMaxGalaxyStarsForSubject(String subjectID) {
		
		int count = 0;

		String query = "select _id from subtopics where maintopicid IN ( select _id from maintopics where subjectid = "
				+ subjectID + ")";
				
		Elog.d("query",query);
		
		Cursor cursor = db.rawQuery(query, new String[0]);

		if (cursor.moveToFirst()) {
			
			count = cursor.getCount();
			 
			cursor.close();

		} else {
			cursor.close();

		}

		return count;
		
		
	}
	
	
	/**
	 * Returns the subject's apiname, except for the subject named "Reading" outside competition
	 * mode. There it returns the name of the main topic that owns topicID, followed by " Common
	 * Core". Returns an empty string when the subject or that topic is not found.
	 */
	public String getAPISubjectName(String subjectID,String topicID,boolean isCompetition){
		String answer ="";
		Cursor cursor = db.query("subjects", new String[]{"apiname","name"}, "_id=?", new String[]{subjectID}, null, null, null);
		if(cursor.moveToFirst()){
			// Column 1 is name; column 0, apiname, is what the else branch returns.
			if(cursor.getString(1).equals("Reading") && !isCompetition){
				String query = "select name from maintopics where _id IN ( select maintopicid from subtopics where _id = "
						+ topicID + ")";
				Elog.d("query",query);
				cursor.close();

				cursor=db.rawQuery(query, new String[0]);
				if(cursor.moveToFirst()){
					answer = cursor.getString(0) +" Common Core";
					cursor.close();

				}
				else{
					cursor.close();

				}
				
			}
			else {
				answer=cursor.getString(0);
			cursor.close();
			}
			
			
		}
		else{
			cursor.close();

		}
		return answer;
	}
	
	
	/**
	 * Assumes the id exists: with no row, moveToFirst fails and getString throws.
	 */
	public String subjectNameForID(String id){
		Cursor cursor=db.query("subjects", new String[]{"name"}, "_id=?", new String[]{id}, null, null, null);
		cursor.moveToFirst();
		String subName=cursor.getString(0);
		cursor.close();
		return subName;
	}
	
	/**
	 * Takes the first row matching the exact name; with no match, getInt throws.
	 */
	public int getIDForSubjectName(String name){
		Cursor cursor=db.query("subjects", new String[]{"_id"}, "name=?", new String[]{name}, null, null, null);
		cursor.moveToFirst();
		int subID=cursor.getInt(0);
		cursor.close();
		return subID;
	}

}
