/*
 * Checks GalaxyDB directly and through the topics screen: the data seeded on first start, the
 * upgrade from schema version three, sub topics grouped by main topic with their scores and stars,
 * pruning of old sessions, and the subject names sent to the service. Each test opens a GalaxyDB
 * on the application context and closes it at the end. text() turns any query into one compact
 * string, so a whole result set is checked by a single assertion. saveSession writes a finished
 * session through saveQuestionsForReview, the same call the app uses, so the pruning in that call
 * also runs here.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvenia.galaxy.beans.AnswerBean;
import com.renvenia.galaxy.beans.QuestionBean;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.beans.SubTopicIndexAndLengthHolder;
import com.renvenia.galaxy.beans.TopicsAndSubtopicBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestSupport {

	/**
	 * The first-start and upgrade tests depend on finding no database file from an earlier test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Joins columns with "|" and rows with ";", with nothing after the last row. For example, rows
	 * (1, Maths) and (2, Language) give "1|Maths;2|Language". A NULL cell shows as "null", an
	 * empty result is "", and the cursor is always closed.
	 */
	private static String text(GalaxyDB db, String sql) {
		Cursor c = db.SafeRawQuery(sql);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				out.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			out.append(c.isLast() ? "" : ";");
		}
		c.close();
		return out.toString();
	}

	/** A finished session of a topic with one missed question (two answers). */
	static boolean saveSession(GalaxyDB db, String topic, String user, long time, int total, int correct) {
		SessionBean s = new SessionBean();
		s.setSessionTopicID(topic);
		s.setSessionUserID(user);
		s.setSesionDate(String.valueOf(time));
		s.setSessionTotalQuestions(String.valueOf(total));
		s.setSessionCorrectQuestions(String.valueOf(correct));
		// The score is the rounded percentage, e.g. 6 of 10 gives 60.
		s.setSessionScore(String.valueOf(Math.round(correct * 100f / total)));
		QuestionBean q = new QuestionBean();
		// The question id is the session time cast to int, and its text is "q" plus the time, so
		// each saved question can be traced back to its session.
		q.setId((int) time);
		q.setQuestionText("q" + time);
		AnswerBean right = new AnswerBean();
		right.setAnwerText("right");
		right.setCorrect(true);
		AnswerBean wrong = new AnswerBean();
		wrong.setAnwerText("wrong");
		// Only the first answer is marked correct, and the assertions on saved answers expect it
		// to come back first.
		q.setAnswers(new ArrayList<>(Arrays.asList(right, wrong)));
		// Returns the save's success flag, which every caller asserts.
		return db.saveQuestionsForReview(new ArrayList<>(Arrays.asList(q)), s);
	}

	@Test
	public void firstStartSeedsSubjectsTopicsAndTheGuest() {
		startMain();
		click(R.id.home_bt_reading);
		ExpandableListView list = (ExpandableListView) view(R.id.topics_elv_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Reading has two main topics, the second being "Reading Informational Text". The first
		// has four sub topics, and its child 1 shows "Key Details".
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Reading Informational Text", ((TextView) adapter.getGroupView(1, false, null, list)
				.findViewById(R.id.topic_listrow_tv_topic)).getText().toString());
		assertEquals(4, adapter.getChildrenCount(0));
		assertEquals("Key Details", ((TextView) adapter.getChildView(0, 1, false, null, list)
				.findViewById(R.id.subtopic_header_lisrow_topicname)).getText().toString());

		// open() returns the GalaxyDB itself, which lets the call chain.
		GalaxyDB db = new GalaxyDB(ctx).open();
		assertEquals("1|Maths|Math Common Core;2|Language|Language Arts Common Core;"
				+ "3|Reading|Reading Literature Common Core", text(db, "select _id, name, apiname from subjects"));
		// The main topic counts per subject are Maths 3, Language 2 and Reading 2.
		assertEquals("1|3;2|2;3|2", text(db, "select subjectid, count(*) from maintopics group by subjectid"));
		assertEquals("22", text(db, "select count(*) from subtopics"));
		assertEquals("RL.2.1|Key Details|Ask and answer who, what, where, when, why and how questions about key"
				+ " details in a text.", text(db, "select s.codename, s.name, s.description from subtopics s"
				+ " join maintopics m on s.maintopicid = m._id where m.subjectid = 3 limit 1"));
		// Exactly one student row, id 1, is seeded.
		assertEquals("1|guest", text(db, "select _id, name from students"));
		db.close();
	}

	@Test
	public void upgradeFromVersionThreeDropsTheTwoRetiredSubTopics() {
		// Creates the database under the same file name at version 3, holding only a sub topics
		// table with three rows. onUpgrade must be overridden because SQLiteOpenHelper declares it
		// abstract.
		SQLiteOpenHelper old = new SQLiteOpenHelper(ctx, "galaxy.db", null, 3) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table subtopics (_id INTEGER PRIMARY KEY, maintopicid INTEGER NOT NULL,"
						+ " description STRING, codename STRING, name STRING)");
				for (String name : new String[] { "Reasons", "Key Details", "Comparing Informational Texts" }) {
					db.execSQL("insert into subtopics (maintopicid, name) values (1, ?)", new Object[] { name });
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// getWritableDatabase runs onCreate. Closing the helper afterwards lets GalaxyDB open the
		// file and upgrade it.
		old.getWritableDatabase();
		old.close();

		GalaxyDB db = new GalaxyDB(ctx).open();
		// Only "Key Details" survives, so "Reasons" and "Comparing Informational Texts" are the
		// two rows the upgrade removes.
		assertEquals("Key Details", text(db, "select name from subtopics"));
		db.close();
	}

	@Test
	public void topicsGroupByMainTopicWithLastOverallScoreAndStar() {
		GalaxyDB db = new GalaxyDB(ctx).open();
		// Language (2): main topics 4 (4 sub topics, ids 10-13) and 5 (3 sub topics, ids 14-16).
		assertTrue(saveSession(db, "10", "1", 1000, 10, 8));
		assertTrue(saveSession(db, "10", "1", 2000, 10, 6));
		assertTrue(saveSession(db, "11", "1", 1000, 9, 9));
		assertTrue(saveSession(db, "12", "1", 1000, 20, 15));
		assertTrue(saveSession(db, "13", "2", 1000, 10, 10));
		// The first argument is the student and the second the subject. Topic 13's session belongs
		// to student 2 and is not counted here.
		TopicsAndSubtopicBean all = db.getTopicsAndSubTopics("1", "2");

		assertEquals(2, all.getTopicBeanList().size());
		ArrayList<SubTopicIndexAndLengthHolder> groups = all.getSubTopicDetails();
		assertEquals(2, groups.size());
		// Each group holds a main topic id, a start index into the flat sub topic list and a
		// length: main topic 4 covers indexes 0-3, and main topic 5 starts at 4 with 3 entries.
		assertEquals(Arrays.asList("4", 0, 4, "5", 4, 3), Arrays.asList(groups.get(0).getMainTopicId(),
				groups.get(0).getStartIndex(), groups.get(0).getLength(), groups.get(1).getMainTopicId(),
				groups.get(1).getStartIndex(), groups.get(1).getLength()));
		ArrayList<SubTopicBean> subs = all.getSubTopicBeanList();
		assertEquals(7, subs.size());
		assertEquals("Vocabulary Acquisition and Use", all.getTopicBeanList().get(1).getTopicName());
		// Index 4, the first entry of the second group, belongs to main topic 5.
		assertEquals("5", subs.get(4).getMainTopicID());

		// Newest session 60%, pooled 14 of 20 = 70%, the star of the older 8 of 10 stays.
		assertEquals(Arrays.asList("60", "70", true), Arrays.asList(subs.get(0).getPreviousScore(),
				subs.get(0).getOverallScore(), subs.get(0).isGalaxyStarAwarded()));
		// Nine questions earn no star however right, 75% of twenty none either.
		assertEquals(Arrays.asList("100", false), Arrays.asList(subs.get(1).getPreviousScore(),
				subs.get(1).isGalaxyStarAwarded()));
		assertFalse(subs.get(2).isGalaxyStarAwarded());
		// Another student's session is not this one's.
		assertNull(subs.get(3).getPreviousScore());

		// Student 1 has one Language star, from topic 10's 8 of 10, and none in Maths. Student 2
		// has one, from 10 of 10 on topic 13.
		assertEquals(1, db.getGalaxyStars("1", "2"));
		assertEquals(0, db.getGalaxyStars("1", "1"));
		assertEquals(1, db.getGalaxyStars("2", "2"));
		// Each maximum equals the subject's sub topic count: Language's 4 + 3 = 7, and 9 + 7 + 6 =
		// 22 matches the total seeded.
		assertEquals(Arrays.asList(9, 7, 6), Arrays.asList(db.getMaxGalaxyStarsForSubject("1"),
				db.getMaxGalaxyStarsForSubject("2"), db.getMaxGalaxyStarsForSubject("3")));
		// A subject with no main topics has an empty list.
		assertTrue(db.getTopicsAndSubTopics("1", "99").getTopicBeanList().isEmpty());
		db.close();
	}

	@Test
	public void onlyTheThreeNewestSessionsOfATopicAndStudentAreKept() {
		GalaxyDB db = new GalaxyDB(ctx).open();
		// Student 2's single session is on the same topic, which shows that pruning counts per
		// student as well as per topic.
		assertTrue(saveSession(db, "1", "2", 500, 10, 5));
		for (long time = 1000; time <= 4000; time += 1000) {
			assertTrue(saveSession(db, "1", "1", time, 10, 5));
		}
		// Four sessions were saved for student 1, and the oldest one, at 1000, was dropped.
		assertEquals("4000;3000;2000", text(db, "select sessiontime from session where sessionuserid = 1"
				+ " order by sessiontime desc"));
		assertEquals("500", text(db, "select sessiontime from session where sessionuserid = 2"));
		// The oldest session's missed question and its answers went with it.
		assertEquals("q500;q2000;q3000;q4000", text(db, "select questiontext from questions order by _id"));
		// Four questions remain, each with two answers, giving 8.
		assertEquals("8", text(db, "select count(*) from answers"));

		// The first of getPreviousSessions is the newest session, at 4000, whose question id is
		// that time.
		String newest = db.getPreviousSessions("1", "1").get(0).getSessionId();
		ArrayList<QuestionBean> missed = db.getQuestionsForSavedSession(newest);
		assertEquals(1, missed.size());
		assertEquals(4000, missed.get(0).getId());
		assertEquals(Arrays.asList("right", true, "wrong", false), Arrays.asList(
				missed.get(0).getAnswers().get(0).getAnwerText(), missed.get(0).getAnswers().get(0).isCorrect(),
				missed.get(0).getAnswers().get(1).getAnwerText(), missed.get(0).getAnswers().get(1).isCorrect()));
		db.close();
	}

	@Test
	public void readingAsksTheServiceForTheMainTopicOutsideCompetitions() {
		GalaxyDB db = new GalaxyDB(ctx).open();
		// Reading sub topic 20 belongs to "Reading Informational Text".
		assertEquals("Reading Informational Text Common Core", db.getAPISubjectName("3", "20", false));
		assertEquals("Reading Literature Common Core", db.getAPISubjectName("3", "", true));
		assertEquals("Math Common Core", db.getAPISubjectName("1", "2", false));
		assertEquals("Language Arts Common Core", db.getAPISubjectName("2", "", true));
		db.close();
	}
}
