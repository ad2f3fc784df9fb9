/*
 * Checks the question feedback dialog opened from a study session. The tests cover choosing a
 * feedback type from its expandable list, mailing the form with the school name taken from
 * preferences, the thank-you view that replaces the form, and the alert shown when the mail cannot
 * be sent. openFeedbackOnAQuestion walks from home through Maths and the first sub topic to Start
 * Study, waits until the questions fragment holds its list, then opens the dialog and returns it
 * for the test to fill in.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.fragments.SessionDetailsFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		startServer();
		startMail();
		set("schoolname", "Hill School");
	}

	/** Home, Maths, the first sub topic's Start Study, then the question's Feedback view. */
	private Dialog openFeedbackOnAQuestion() throws Exception {
		startMain();
		click(R.id.home_bt_maths);
		ExpandableListView topics = (ExpandableListView) view(R.id.topics_elv_list);
		// Rows of a group exist only after it is expanded and the looper has run. Flat position 2
		// lies inside the expanded group 0.
		topics.expandGroup(0);
		idle();
		assertTrue(topics.performItemClick(topics.getChildAt(2), 2, 0));
		idle();
		assertTrue(current() instanceof SessionDetailsFragment);
		click(R.id.sess_bt_startstudy);
		assertTrue(current() instanceof QuestionsFragment);
		// The questions arrive from the server, so the feedback view is tapped only after the list
		// is set.
		waitFor(() -> ((QuestionsFragment) current()).getQuestionList() != null);
		click(R.id.tvfeedback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Sending happens after the click returns, so callers wait for its result.
	 */
	private void submit(Dialog dialog, String comment) {
		((EditText) dialog.findViewById(R.id.commentsfeeds)).setText(comment);
		assertTrue(dialog.findViewById(R.id.feedsubmit).performClick());
	}

	@Test
	public void submittedFeedbackIsMailedAndThanked() throws Exception {
		Dialog dialog = openFeedbackOnAQuestion();
		ExpandableListView types = (ExpandableListView) dialog.findViewById(R.id.expandablefeeds);
		types.expandGroup(0);
		idle();
		assertEquals("Typo or grammatical error",
				((TextView) types.getChildAt(0).findViewById(R.id.feedquestions)).getText().toString());
		// The second type.
		assertTrue(types.getChildAt(2).findViewById(R.id.linearsubfeed).performClick());
		idle();
		// The preference holds the chosen type's index, counted from zero, so the second type is
		// 1.
		assertEquals(1, Utils.getIntValueFromSharedPreference(activity, "selectedfeed"));
		assertEquals("Answer choices are incorrect",
				((TextView) types.getChildAt(0).findViewById(R.id.feedquestions)).getText().toString());
		// The chosen row shows its selected mark.
		assertEquals(View.VISIBLE, types.getChildAt(2).findViewById(R.id.feedselected).getVisibility());

		submit(dialog, "Two answers look right.");
		// On success the thank-you view replaces the form section.
		waitFor(() -> dialog.findViewById(R.id.rlfeedthanks).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dialog.findViewById(R.id.rlsubsection).getVisibility());
		MimeMessage[] sent = mail.getReceivedMessages();
		assertEquals(1, sent.length);
		assertEquals("Question Feedback", sent[0].getSubject());
		// Feedback always goes to this one fixed recipient.
		assertEquals("info <info@quizmail.example>", sent[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(sent[0]);
		// "QuestionID: 1" is the first study question's id.
		for (String line : new String[] { "School:Hill School", "QuestionID: 1",
				"Feedback Type:Answer choices are incorrect", "Comments: Two answers look right." }) {
			assertTrue(body, body.contains(line));
		}
		assertTrue(dialog.findViewById(R.id.feedclose).performClick());
		assertFalse(dialog.isShowing());
		// A new dialog shows the first type again, and mails that type.
		click(R.id.tvfeedback);
		submit(ShadowDialog.getLatestDialog(), "Again.");
		waitFor(() -> mail.getReceivedMessages().length == 2);
		assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[1])
				.contains("Feedback Type:Typo or grammatical error"));
	}

	@Test
	public void noMailServerShowsTheEmailAlert() throws Exception {
		Dialog dialog = openFeedbackOnAQuestion();
		// Mail stops only after the dialog is open, so loading the questions is unaffected.
		mail.stop();
		submit(dialog, "Hard.");
		String title = activity.getString(R.string.alert_error_title_emailerror);
		waitFor(() -> {
			TextView tv = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.altcom_title);
			return tv != null && title.equals(tv.getText().toString());
		});
		assertEquals(View.GONE, dialog.findViewById(R.id.rlfeedthanks).getVisibility());
		// The form stays for another try.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlsubsection).getVisibility());
	}
}
