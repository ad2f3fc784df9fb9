/*
 * Drives a subject's competition through the app's screens and checks its scores against both the
 * clock and the saved results. Each test starts the server in setUp, goes from home to a subject's
 * competition screen, answers questions with answer(), and reads scores from the question view or
 * the summary dialog. subjectId and saved each open and close their own GalaxyDB, so they can run
 * between UI steps. Each expected score is worked out from the clock text or the saved time read
 * at that moment, because the clock keeps ticking in real time.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.galaxy.beans.CompetitionBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.CompetitionMain;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The competition clock is a java.util.Timer whose ticks (one a real second) are posted to
 * the main looper, so the tests wait real time for a tick; the score is checked against the time
 * the clock shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/**
	 * Taps the subject's home button (subject is its view id), then Competition, then start. The
	 * fragment check comes before the start tap, so a wrong navigation fails here rather than
	 * later as a timed-out wait.
	 */
	private void startCompetition(int subject) throws Exception {
		startMain();
		click(subject);
		click(R.id.topics_bt_competition);
		assertTrue(current() instanceof CompetitionMain);
		click(R.id.compmain_bt_startcomp);
	}

	/**
	 * The total in the counter text is always ten, the number of questions the first test walks
	 * through.
	 */
	private void waitForQuestion(int number) throws Exception {
		waitForQuestion("Question " + number + " of 10");
	}

	/** Waits (real time) until the clock has ticked at least once. */
	private void waitForTick() throws Exception {
		// This only works because the clock reads "00:00:00" until its first tick.
		waitFor(() -> !text(R.id.ques_tv_time).equals("00:00:00"));
	}

	/**
	 * Converts "hh:mm:ss" to seconds. For example, "00:01:05" gives 0*3600 + 1*60 + 5 = 65. Text
	 * without two colons throws ArrayIndexOutOfBoundsException, and a field that is not a number
	 * throws NumberFormatException.
	 */
	private static int seconds(String clock) {
		String[] hms = clock.split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	/**
	 * The id is returned as a string because the database calls and beans in these tests take
	 * string ids.
	 */
	private String subjectId(String name) {
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication());
		db.open();
		String id = String.valueOf(db.getIDForSubjectName(name));
		db.close();
		return id;
	}

	private ArrayList<CompetitionBean> saved(String subjectId) {
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication());
		db.open();
		ArrayList<CompetitionBean> list = db.getPreviousCompetitions("1", subjectId);
		db.close();
		return list;
	}

	/**
	 * Builds every row through the adapter and joins the score texts with spaces, so one string
	 * comparison checks both the values and their order. An empty list gives "".
	 */
	private String listedScores() {
		ListView list = (ListView) view(R.id.compmain_lisv);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.comp_lisrow_score)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void competitionRunsTenTimedQuestionsAndKeepsTheFiveNewestResults() throws Exception {
		String maths = subjectId("Maths");
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication());
		db.open();
		String[] earlier = { "9000", "9500", "8000", "10300", "7000" };
		for (int day = 0; day < earlier.length; day++) {
			CompetitionBean bean = new CompetitionBean();
			// The results are 86400000 ms (one day) apart, so the last one, 7000, is the newest.
			bean.setCompDate(1577836800000L + day * 86400000L);
			bean.setCompScore(earlier[day]);
			bean.setCompTime("00:01:00");
			bean.setSubjectID(maths);
			assertTrue(db.saveCompetitionDetails(bean));
		}
		db.close();

		startMain();
		click(R.id.home_bt_maths);
		click(R.id.topics_bt_competition);
		// The list is newest first: day 4's 7000 down to day 0's 9000.
		assertEquals("7000 10300 8000 9500 9000", listedScores());
		click(R.id.compmain_bt_startcomp);
		waitForQuestion(1);
		// The top score is the highest saved result, 10300, not the newest one.
		assertEquals("Top Score : 10300", text(R.id.ques_tv_topscore));
		assertEquals("Session Score : 10000", text(R.id.ques_tv_sessscore));
		// A wrong tap and then the right one. The expected 9800 at zero seconds shows that the
		// wrong tap took 200 from the starting 10000 and that the clock takes 20 a second.
		answer(false);
		answer(true);
		waitForTick();
		assertEquals("Session Score : " + (9800 - 20 * seconds(text(R.id.ques_tv_time))),
				text(R.id.ques_tv_sessscore));
		// Questions 2 to 10 are each answered right at the first tap.
		for (int q = 2; q <= 10; q++) {
			click(R.id.ques_bt_next);
			waitForQuestion(q);
			answer(true);
		}
		assertEquals("8 correct and 1 incorrect", text(R.id.ques_tv_totalcorrect));

		// The summary dialog is already showing once the tenth question has been answered.
		Dialog summary = ShadowDialog.getLatestDialog();
		assertTrue(summary.isShowing());
		assertEquals("10", text(summary, R.id.alt_review_totalques));
		assertEquals("9", text(summary, R.id.alt_review_correct));
		assertEquals("90%", text(summary, R.id.alt_review_score));
		String score = text(summary, R.id.alt_comp_score);
		// The first saved result is the newest, the one just played. Its saved time is used rather
		// than the clock text, which may have ticked since the result was stored.
		CompetitionBean result = saved(maths).get(0);
		assertEquals(score, result.getCompScore());
		// 9800 plus 100 for each of the nine first-tap answers gives 10700, less 20 for each
		// second of the saved time.
		assertEquals(10700 - 20 * seconds(result.getCompTime()), Integer.parseInt(score));

		assertTrue(summary.findViewById(R.id.alt_bt_backtocompetition).performClick());
		idle();
		assertTrue(current() instanceof CompetitionMain);
		// The new score leads the list and the oldest result, day 0's 9000, is gone, leaving five.
		assertEquals(score + " 7000 10300 8000 9500", listedScores());
	}

	@Test
	public void readingLosesTenASecondEachWrongTapCostsAndAnEndedCompetitionIsNotSaved() throws Exception {
		startCompetition(R.id.home_bt_reading);
		// Reading's questions have passages; Robolectric's WebView loads nothing, so its client is
		// told the page has finished, as a browser would.
		WebView web = (WebView) activity.findViewById(R.id.ques_wv_questionpassage);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		waitForQuestion(1);
		// No Reading competition has been saved, so the top score is 0.
		assertEquals("Top Score : 0", text(R.id.ques_tv_topscore));
		// Two wrong taps at 200 each: 10000 - 400 = 9600 at zero seconds, and Reading's clock
		// takes 10 a second.
		answer(false);
		answer(false);
		waitForTick();
		// No idle after the tap: a tick still queued would land after the summary was made.
		assertTrue(view(R.id.ques_bt_endsession).performClick());
		Dialog summary = ShadowDialog.getLatestDialog();
		assertEquals("Percent Correct :", text(summary, R.id.alt_tv_reviewscoreplace));
		assertEquals(String.valueOf(9600 - 10 * seconds(text(R.id.ques_tv_time))),
				text(summary, R.id.alt_comp_score));
		// A competition ended with the end-session button stores nothing.
		assertEquals(0, saved(subjectId("Reading")).size());
	}

	@Test
	public void aCompetitionRecreatedWhileItsQuestionsLoadFetchesThemAgain() throws Exception {
		// recreateWhileLoading recreates the activity while the questions are still being fetched.
		// Question 1 appearing afterwards shows that the fetch was issued again.
		recreateWhileLoading(() -> {
			startCompetition(R.id.home_bt_maths);
			return null;
		});
		waitForQuestion(1);
	}
}
