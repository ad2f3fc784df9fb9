/*
 * Checks the study plan mail sent from the Maths topics screen. The app first stores the parent
 * and teacher addresses as a record on the server, keeps the record's id in the "emailupdateid"
 * preference, then mails the plan through the local GreenMail server. setUp starts both servers
 * and sets the preferences that registration leaves. The failure test walks through the three
 * alerts in turn: not registered, the record update rejected, and the mail not sent.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailStudyPlanTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		startServer();
		startMail();
		// What registration stores.
		set("registerid", "3");
		set("parentemail", "mum@home.example.com");
		set("teacheremail", "lee@school.example.com");
	}

	/**
	 * The fragment check comes before the tap, so a failed navigation fails here rather than as a
	 * timed-out wait.
	 */
	private void openMathsAndMailPlan() {
		startMain();
		click(R.id.home_bt_maths);
		assertTrue(current() instanceof TopicsListingFragment);
		click(R.id.topics_bt_emailplan);
	}

	/** Waits until the latest dialog is an alert with this title. */
	private void waitForAlert(String title) throws Exception {
		// The title view is null-checked because the latest dialog may have no such view. The
		// dialog must also be showing, so an earlier alert with the same title that has been
		// dismissed does not count.
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView tv = (TextView) dialog.findViewById(R.id.altcom_title);
			return dialog.isShowing() && tv != null && title.equals(tv.getText().toString());
		});
	}

	/**
	 * Inserts a session row directly, as user 1 with ten questions and a score of correct * 10,
	 * without review questions and without the pruning saveQuestionsForReview does.
	 */
	private void addSession(GalaxyDB db, String topicId, long time, int correct) {
		ContentValues session = new ContentValues();
		session.put("sessiontime", time);
		session.put("topicid", topicId);
		session.put("sessionscore", correct * 10);
		session.put("sessionquestions", 10);
		session.put("sessioncorrect", correct);
		session.put("sessionuserid", 1);
		db.insertRecord("session", session);
	}

	@Test
	public void recordsTheAddressesThenMailsThePlan() throws Exception {
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication());
		db.open();
		List<SubTopicBean> subTopics = db.getTopicsAndSubTopics("1",
				String.valueOf(db.getIDForSubjectName("Maths"))).getSubTopicBeanList();
		SubTopicBean first = subTopics.get(0);
		// Two sessions on the first sub topic: 80% at time 1000 and 50% at 2000.
		addSession(db, first.getId(), 1000, 8);
		addSession(db, first.getId(), 2000, 5);
		db.close();

		openMathsAndMailPlan();
		waitForAlert("Study Plan Sent");
		assertEquals("mum@home.example.com", server.emailRecords.get("1").get("ParentEmail"));
		assertEquals("lee@school.example.com", server.emailRecords.get("1").get("TeacherEmail"));
		// The server gave the new record id 1, and the app stored it for later mailings.
		assertEquals("1", Utils.getValueFromSharedPreference(activity, "emailupdateid"));
		MimeMessage[] sent = mail.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so one mail to the two addresses counts as two.
		assertEquals(2, sent.length);
		assertEquals("Study Plan : Maths", sent[0].getSubject());
		String to = sent[0].getHeader("To", ",");
		assertTrue(to, to.contains("mum@home.example.com") && to.contains("lee@school.example.com"));
		String body = GreenMailUtil.getBody(sent[0]);
		// Newest session first: last 50%, overall (8 + 5) of 20.
		assertTrue(body, body.contains(first.getSubTopicName() + ": last session 50%, overall 65%"));
		// A sub topic with no sessions shows dashes for both figures.
		assertTrue(body, body.contains(subTopics.get(1).getSubTopicName() + ": last session -, overall -"));

		// A second mailing updates the same record.
		ShadowDialog.getLatestDialog().findViewById(R.id.alrtcom_ok).performClick();
		set("parentemail", "dad@home.example.com");
		click(R.id.topics_bt_emailplan);
		// The second mailing brings the total to four, again one copy per recipient.
		waitFor(() -> mail.getReceivedMessages().length == 4);
		waitForAlert("Study Plan Sent");
		assertEquals(1, server.emailRecords.size());
		assertEquals("dad@home.example.com", server.emailRecords.get("1").get("ParentEmail"));
		// The changed parent address went to record 1, so only one record exists.
		assertEquals("1", server.emailRecords.get("1").get("Id"));
	}

	@Test
	public void notRegisteredOrAFailedRecordOrMailShowsItsAlert() throws Exception {
		// With no "registerid" the app stops at the alert before contacting the server.
		Utils.removesharedPreferenceKey(RuntimeEnvironment.getApplication(), "registerid");
		openMathsAndMailPlan();
		waitForAlert("Not Registered");
		assertTrue(server.emailRecords.isEmpty());

		// The server does not know the stored record: 1004, and no mail goes out.
		set("registerid", "3");
		set("emailupdateid", "9");
		ShadowDialog.getLatestDialog().findViewById(R.id.alrtcom_ok).performClick();
		click(R.id.topics_bt_emailplan);
		waitForAlert(activity.getString(R.string.alert_error_title_emailcontuperror));
		assertTrue(server.emailRecords.isEmpty());
		assertEquals(0, mail.getReceivedMessages().length);

		// A new record, but no mail server: 1003.
		Utils.removesharedPreferenceKey(activity, "emailupdateid");
		// Stopping GreenMail makes only the send fail. The record is still created first, so its
		// id is stored.
		mail.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.alrtcom_ok).performClick();
		click(R.id.topics_bt_emailplan);
		waitForAlert(activity.getString(R.string.alert_error_title_emailerror));
		assertEquals("1", Utils.getValueFromSharedPreference(activity, "emailupdateid"));
		assertFalse(server.emailRecords.isEmpty());
	}
}
