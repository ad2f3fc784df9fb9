/*
 * Drives the study flow end to end under Robolectric. Each test opens a Maths or Reading sub topic
 * from the home screen and starts a quiz against the ReplacementServer started in setUp. It
 * answers through the AppTestSupport helpers, then checks the summary dialog, the sessions read
 * back from GalaxyDB and the "showrate" preference. The helpers depend on the base class's
 * activity, controller and server fields. startStudy must run before summary(), and sessions()
 * only works while a SessionDetailsFragment is current, because it reads that fragment's "topicid"
 * argument. Other tests cover reviewing missed questions, the no-network and image-retry dialogs,
 * inline images, passages and activity recreation.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appstore.billing.Billing;
import com.renvenia.galaxy.beans.QuestionBean;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.fragments.SessionDetailsFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import egservice.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Study sessions and their review: Maths, first group, first sub topic is "Add & Subtract",
 * whose two questions on the replacement server are plain text (id 1) and HTML (id 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StudySessionTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		// Each test begins with the server up. Tests that need it down stop it themselves, and
		// anImageThatFailsToLoadOffersRetry brings it back on the same port.
		startServer();
	}

	/** Home screen, a subject, a group's sub topic (child 0 is the header row), Start Study. */
	private void startStudy(int subject, int group, int child) throws Exception {
		startMain();
		click(subject);
		ExpandableListView list = (ExpandableListView) view(R.id.topics_elv_list);
		// Both packed positions are computed up front: first the group, to expand it, then the
		// child. Each is turned into a flat position only inside the loop.
		for (long packed : new long[] { ExpandableListView.getPackedPositionForGroup(group),
				ExpandableListView.getPackedPositionForChild(group, child) }) {
			int flat = list.getFlatListPosition(packed);
			// getChildAt counts only the rows on screen, so the flat position is shifted by the
			// first visible position. Without that shift, a scrolled list would tap the wrong row.
			list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
			// Lets the click take effect before the next flat position is resolved, since the
			// child only has a flat position once its group is expanded.
			idle();
		}
		click(R.id.sess_bt_startstudy);
	}

	/** The summary dialog's answered, correct, missed and percent. */
	private String summary() {
		// Takes the last dialog shown and fails if it is no longer showing, so call this before
		// clickInDialog dismisses it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.alt_review_totalques, R.id.alt_review_correct,
				R.id.alt_review_missed, R.id.alt_review_score }) {
			// The four texts are joined with spaces and trimmed, so 2 answered, 1 correct, 1
			// missed and 50% reads "2 1 1 50%".
			s.append(((TextView) dialog.findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	private ArrayList<SessionBean> sessions() {
		GalaxyDB db = new GalaxyDB(activity);
		db.open();
		// Sessions of the current topic for user "1", the same user saveSession writes. The cast
		// fails unless the details fragment is the current one.
		ArrayList<SessionBean> sessions = db.getPreviousSessions(
				((SessionDetailsFragment) current()).getArguments().getString("topicid"), "1");
		db.close();
		return sessions;
	}

	private ArrayList<QuestionBean> missed(SessionBean session) {
		GalaxyDB db = new GalaxyDB(activity);
		db.open();
		// Questions stored under that session id; the first test shows these are the questions
		// that were missed.
		ArrayList<QuestionBean> questions = db.getQuestionsForSavedSession(session.getSessionId());
		db.close();
		return questions;
	}

	@Test
	public void studySessionShowsTheServersQuestionsAndSavesTheSummary() throws Exception {
		// Group 0, child 1. Child 0 is the header row, so this is the first sub topic, Add &
		// Subtract.
		startStudy(R.id.home_bt_maths, 0, 1);
		waitForQuestion("Question 1 of 2");
		assertEquals("Add & Subtract", text(R.id.headertitle));
		assertEquals("Sam has 24 marbles. He gets 13 more. How many marbles does he have now?",
				text(R.id.ques_tv_question));
		// A wrong first pick keeps Next hidden, and question 1 still counts as missed after the
		// right answer is then chosen.
		answer(false);
		assertEquals(View.INVISIBLE, view(R.id.ques_bt_next).getVisibility());
		answer(true);
		click(R.id.ques_bt_next);
		waitForQuestion("Question 2 of 2");
		Spanned html = (Spanned) ((TextView) view(R.id.ques_tv_question)).getText();
		assertEquals("52 - 18 = ?", html.toString());
		assertEquals(1, html.getSpans(0, html.length(), StyleSpan.class).length);
		// Answering the last question opens the summary without pressing End.
		answer(true);

		// Question 1 was missed and question 2 was correct, so 1 of 2 gives 50%.
		assertEquals("2 1 1 50%", summary());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.alt_bt_review).getVisibility());
		clickInDialog(R.id.alt_bt_backtostudy);
		assertTrue(current() instanceof SessionDetailsFragment);
		assertEquals("1 of 2", text(R.id.ses_tv_prev_numcorrect1));
		assertEquals("50%", text(R.id.ses_tv_prev_sesscore1));
		// The missed question is question 1, stored with all four of its answers.
		ArrayList<QuestionBean> missed = missed(sessions().get(0));
		assertEquals(1, missed.size());
		assertEquals(1, missed.get(0).getId());
		assertEquals(4, missed.get(0).getAnswers().size());
		// A 50% session leaves "showrate" unset; the third test shows that a 100% session sets it.
		assertFalse(Utils.sharedPreferenceContains(activity, "showrate"));
	}

	@Test
	public void reviewShowsTheMissedQuestionsFromTheSummaryAndFromTopicDetails() throws Exception {
		startStudy(R.id.home_bt_maths, 0, 1);
		waitForQuestion("Question 1 of 2");
		answer(true);
		click(R.id.ques_bt_next);
		waitForQuestion("Question 2 of 2");
		answer(false);
		// Ending after both questions are answered gives the same counts as finishing.
		click(R.id.ques_bt_endsession);
		assertEquals("2 1 1 50%", summary());

		// Review replays only the missed question 2, as a quiz of one.
		clickInDialog(R.id.alt_bt_review);
		waitForQuestion("Question 1 of 1");
		assertEquals("Question ID : 2", text(R.id.ques_tv_questid));
		answer(true);
		// The review is scored on its own: 1 of 1 is 100%.
		assertEquals("1 1 0 100%", summary());
		clickInDialog(R.id.alt_bt_backtostudy);
		// The review is not saved as a new session, so there is still only one.
		assertEquals(1, sessions().size());
		assertFalse(Utils.sharedPreferenceContains(activity, "showrate"));

		// A past session's row, its summary, then Review reads its missed questions back.
		assertTrue(view(R.id.lin_prevliscont1).performClick());
		idle();
		// Reopening the saved row shows its stored summary, not the review's 100%.
		assertEquals("2 1 1 50%", summary());
		assertEquals("Back to Topic",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alt_bt_backtostudy)).getText());
		clickInDialog(R.id.alt_bt_review);
		waitForQuestion("Question 1 of 1");
		assertEquals("Add & Subtract", text(R.id.headertitle));
		assertEquals("52 - 18 = ?", text(R.id.ques_tv_question));
		// A wrong pick, then the right one, counts as missed, so this review scores 0% and is
		// again not saved.
		answer(false);
		answer(true);
		assertEquals("1 0 1 0%", summary());
		clickInDialog(R.id.alt_bt_backtostudy);
		assertTrue(current() instanceof SessionDetailsFragment);
		assertEquals(1, sessions().size());
	}

	@Test
	public void endingWithNothingAnsweredSavesNothingAndBackAt90PercentSetsTheRatePrompt() throws Exception {
		startStudy(R.id.home_bt_maths, 0, 1);
		waitForQuestion("Question 1 of 2");
		click(R.id.ques_bt_endsession);
		// Ending at once gives an all-zero summary, and the empty session is not saved.
		assertEquals("0 0 0 0%", summary());
		clickInDialog(R.id.alt_bt_backtostudy);
		assertEquals(0, sessions().size());
		assertFalse(Utils.sharedPreferenceContains(activity, "showrate"));

		click(R.id.sess_bt_startstudy);
		waitForQuestion("Question 1 of 2");
		answer(true);
		// Back during the quiz keeps QuestionsFragment and shows the summary of what was answered.
		// 1 of 1 is 100%, which sets "showrate", and with nothing missed Review is hidden.
		activity.onBackPressed();
		idle();
		assertTrue(current() instanceof QuestionsFragment);
		assertEquals("1 1 0 100%", summary());
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.alt_bt_review).getVisibility());
		assertTrue(Utils.sharedPreferenceContains(activity, "showrate"));
		clickInDialog(R.id.alt_bt_backtostudy);
		// The session ended by Back is saved as 1 of 1.
		assertEquals("1 of 1", text(R.id.ses_tv_prev_numcorrect1));
	}

	@Test
	public void withoutTheServerTheNoNetworkAlertShowsAndTopicDetailsReturn() throws Exception {
		// Stopped before the start, so the question request fails and the app falls back to topic
		// details with the no-network alert.
		server.stop();
		startStudy(R.id.home_bt_maths, 0, 1);
		waitFor(() -> current() instanceof SessionDetailsFragment);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.alert_error_title_studysessnonetwork),
				((TextView) alert.findViewById(R.id.altcom_title)).getText());
	}

	@Test
	public void imageAndPassageQuestionsAreShown() throws Exception {
		// Measuring Length: an img src the server serves (a 96 x 32 PNG).
		startStudy(R.id.home_bt_maths, 2, 1);
		waitForQuestion("Question 1 of 2");
		ImageView image = (ImageView) view(R.id.ques_imv_ques);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Odd & Even (a locked row, so the subject is bought): an inline data: image.
		Billing.allowPurchase("Maths");
		Billing.purchase("Maths");
		controller.pause().stop().destroy();
		startStudy(R.id.home_bt_maths, 0, 3);
		waitForQuestion("Question 1 of 2");
		answer(true);
		click(R.id.ques_bt_next);
		waitForQuestion("Question 2 of 2");
		image = (ImageView) view(R.id.ques_imv_ques);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() instanceof BitmapDrawable);

		// Reading, Key Details: the passage is loaded in the WebView; the question shows once the
		// page has finished (Robolectric's WebView loads nothing, so its client is told here).
		controller.pause().stop().destroy();
		startStudy(R.id.home_bt_reading, 0, 1);
		WebView web = (WebView) activity.findViewById(R.id.ques_wv_questionpassage);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		// The passage goes to the WebView through loadDataWithBaseURL; this only checks that one
		// word of it is present.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("puppy"));
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		waitForQuestion("Question 1 of 4");
		assertEquals("Where did Mia find the puppy?", text(R.id.ques_tv_question));
	}

	@Test
	public void theQuizSurvivesTheActivityBeingRecreated() throws Exception {
		recreateWhileLoading(() -> {
			startStudy(R.id.home_bt_maths, 0, 1);
			return null;
		});
		waitForQuestion("Question 1 of 2");
		answer(true);
		click(R.id.ques_bt_next);
		waitForQuestion("Question 2 of 2");
		// Recreation replaces the activity, so the field is refreshed before any view lookup. The
		// quiz resumes at question 2 with question 1's answer kept, giving 2 of 2.
		controller.recreate();
		activity = controller.get();
		waitForQuestion("Question 2 of 2");
		assertEquals("52 - 18 = ?", text(R.id.ques_tv_question));
		answer(true);
		assertEquals("2 2 0 100%", summary());
	}

	@Test
	public void anImageThatFailsToLoadOffersRetry() throws Exception {
		// Money (a locked row, so the subject is bought): the second question has a served picture.
		Billing.allowPurchase("Maths");
		Billing.purchase("Maths");
		startStudy(R.id.home_bt_maths, 2, 3);
		waitForQuestion("Question 1 of 2");
		// The port is kept so the server can come back on the same address after the failure.
		int port = server.getPort();
		server.stop();
		// With the server down, moving on to question 2 cannot fetch its picture, so a
		// network-error dialog with Retry appears and the question area is hidden.
		answer(true);
		click(R.id.ques_bt_next);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alt_neterr_retry) != null);
		assertEquals(View.INVISIBLE, view(R.id.rlv_quesmain).getVisibility());
		// Restarting on the saved port lets Retry load the picture.
		server = ReplacementServer.start(port);
		clickInDialog(R.id.alt_neterr_retry);
		waitForQuestion("Question 2 of 2");
		assertTrue(((ImageView) view(R.id.ques_imv_ques)).getDrawable() instanceof BitmapDrawable);
	}
}
