/*
 * Checks the register form against the local test server, which keeps each received profile as
 * JSON in server.profiles, keyed by id. The first valid submit registers: the id the server
 * answers is stored as "registerid", together with fields such as the teacher name and parent
 * email. Later submits with that id update the same profile. Validation alerts stop a submit
 * before anything is sent. The back arrow, the reset button and school mode change which fields
 * are used, and whether the user is asked before leaving.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.fragments.RegisterFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

	/**
	 * The form fields in on-screen order. fill() assigns values by this index, and in school mode
	 * only indices 4 and 5, the teacher's name and email, are enabled.
	 */
	private static final int[] FIELDS = { R.id.reg_et_studentname, R.id.reg_et_schoolname,
			R.id.reg_et_schooldist, R.id.reg_et_paerentemail, R.id.reg_et_teachername,
			R.id.reg_et_teacheremail };

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	private String pref(String key) {
		return Utils.getValueFromSharedPreference(activity, key);
	}

	private void openRegister() {
		startMain();
		click(R.id.home_bt_register);
		assertTrue(current() instanceof RegisterFragment);
	}

	/**
	 * Sets only the first values.length fields, so the rest keep their text; the four-value call
	 * in the validation test keeps the teacher fields from the fill before it.
	 */
	private void fill(String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) view(FIELDS[i])).setText(values[i]);
		}
	}

	/** The text of a view in the latest dialog, "" when it has none. */
	private String latest(int id) {
		// Returns "" also when the latest dialog has been closed, so a dismissed alert never
		// matches an expected text.
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		return text == null || !ShadowDialog.getLatestDialog().isShowing() ? "" : text.getText().toString();
	}

	/**
	 * Validation alerts are shown at once, so no polling is needed.
	 */
	private void submitAndExpectAlert(int message) {
		click(R.id.reg_bt_submit);
		assertEquals(activity.getString(message), latest(R.id.alrtcom_message));
	}

	@Test
	public void registerThenUpdateStoresTheProfileOnTheServer() throws Exception {
		openRegister();
		fill("Ann", "Hill School", "North", "mum@home.example.com", "Mr Lee", "lee@school.example.com");
		click(R.id.reg_bt_submit);
		// Registration answers asynchronously; the id appears in preferences once the server has
		// replied.
		waitFor(() -> Utils.sharedPreferenceContains(activity, "registerid"));
		assertEquals(activity.getString(R.string.alert_title_register_success), latest(R.id.altcom_title));
		// The first profile the server receives gets id "1".
		assertEquals("1", pref("registerid"));
		JSONObject sent = new JSONObject(server.profiles.get("1"));
		assertEquals("Ann", sent.getString("Name"));
		assertEquals("lee@school.example.com", sent.getString("TeacherEmail"));
		assertEquals("mum@home.example.com", pref("parentemail"));

		// Closes the success alert. With "registerid" now stored, the next submit is an update.
		clickInDialog(R.id.alrtcom_ok);
		((EditText) view(R.id.reg_et_teachername)).setText("Ms Park");
		click(R.id.reg_bt_submit);
		String updated = activity.getString(R.string.alert_title_update_success);
		waitFor(() -> updated.equals(latest(R.id.altcom_title)));
		// The update replaced profile 1 instead of adding another, and the JSON it sent now
		// carries the Id.
		assertEquals(1, server.profiles.size());
		sent = new JSONObject(server.profiles.get("1"));
		assertEquals("Ms Park", sent.getString("TeacherName"));
		assertEquals("1", sent.getString("Id"));
		assertEquals("Ms Park", pref("teachername"));

		// Registered: the back arrow simply returns home.
		click(R.id.gal_img_backarrow);
		assertTrue(current() instanceof MainFragment);
	}

	@Test
	public void validationAlertsSendNothingInHomeMode() {
		openRegister();
		submitAndExpectAlert(R.string.alert_error_mess_incompleteform);
		// This first alert is kept, to show at the end that its own OK button closes it even after
		// newer alerts have opened.
		Dialog first = ShadowDialog.getLatestDialog();
		// "lee@school" has no dot after the @, so the teacher email alert is shown while the
		// parent email is valid.
		fill("Ann", "Hill School", "North", "mum@home.example.com", "Mr Lee", "lee@school");
		submitAndExpectAlert(R.string.alert_error_mess_wrongteacheremail);
		fill("", "Hill School", "North", "mum@home.example.com", "Mr Lee", "lee@school.example.com");
		submitAndExpectAlert(R.string.alert_error_mess_incompleteform);
		// The parent email has no @; the teacher fields still hold valid values from the previous
		// fill.
		fill("Ann", "Hill School", "North", "mum.home.example.com");
		submitAndExpectAlert(R.string.alert_error_mess_wrongparentemail);
		// Lets any pending work run before checking that no profile reached the server.
		idle();
		assertTrue(server.profiles.isEmpty());
		// The first alert's OK closes the first alert, not the latest.
		assertTrue(first.findViewById(R.id.alrtcom_ok).performClick());
		assertFalse(first.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void schoolModeLocksStudentFieldsAndNeedsOnlyTheTeacher() throws Exception {
		set("studentname", "Stored");
		set("homeorschool", "school");
		// The preferences are set before the screen opens, because the form reads them when it is
		// created.
		openRegister();
		assertEquals("Stored", ((EditText) view(R.id.reg_et_studentname)).getText().toString());
		for (int i = 0; i < FIELDS.length; i++) {
			// Indices 0 to 3 are disabled in school mode and 4 to 5 are enabled.
			assertEquals(i >= 4, view(FIELDS[i]).isEnabled());
		}
		// The school fields are left empty, and the form is still accepted in school mode.
		fill("Stored", "", "", "", "Mr Lee", "lee@school.example.com");
		click(R.id.reg_bt_submit);
		waitFor(() -> "1".equals(pref("registerid")));
		assertTrue(server.profiles.containsKey("1"));
	}

	@Test
	public void backArrowAsksUnregisteredUserAndResetForgetsTheRegistration() throws Exception {
		set("registerid", "7");
		set("teachername", "Mr Lee");
		openRegister();
		assertEquals("Mr Lee", ((EditText) view(R.id.reg_et_teachername)).getText().toString());
		// Reset asks first; its OK removes "registerid", empties the stored teacher name and
		// clears every field.
		click(R.id.reg_bt_reset);
		assertEquals(activity.getString(R.string.register_reset_header), latest(R.id.altcom_title));
		clickInDialog(R.id.alrtcom_ok);
		assertFalse(Utils.sharedPreferenceContains(activity, "registerid"));
		assertEquals("", pref("teachername"));
		for (int id : FIELDS) {
			assertEquals("", ((EditText) view(id)).getText().toString());
		}

		// Not registered now: the back arrow asks first; cancel stays.
		click(R.id.gal_img_backarrow);
		assertEquals(activity.getString(R.string.register_reset_prompt_header), latest(R.id.altcom_title));
		clickInDialog(R.id.alrtcom_cancel);
		assertTrue(current() instanceof RegisterFragment);
		// "Register now" validates the empty form: an alert, nothing sent.
		click(R.id.gal_img_backarrow);
		// "Register now" runs the same validation as the submit button, so the empty form raises
		// the incomplete-form alert and the screen stays open.
		clickInDialog(R.id.alrtcom_reg_now);
		assertEquals(activity.getString(R.string.alert_error_mess_incompleteform), latest(R.id.alrtcom_message));
		assertTrue(current() instanceof RegisterFragment);
		// "Later" leaves.
		click(R.id.gal_img_backarrow);
		clickInDialog(R.id.alrtcom_reglater);
		assertTrue(current() instanceof MainFragment);
		assertTrue(server.profiles.isEmpty());
	}

	@Test
	public void serverFailuresShowHandleErrorsAlert() throws Exception {
		// An update for an id the server does not know: 404, the unknown-error alert.
		set("registerid", "42");
		openRegister();
		fill("Ann", "Hill School", "North", "mum@home.example.com", "Mr Lee", "lee@school.example.com");
		click(R.id.reg_bt_submit);
		String unknown = activity.getString(R.string.alert_error_mess_unknownerror);
		waitFor(() -> unknown.equals(latest(R.id.alrtcom_message)));
		// The failed update stored nothing, so "teachername" is still empty.
		assertEquals("", pref("teachername"));

		// No server: the no-connection alert, still not registered.
		server.stop();
		server = null;
		// Without an id, the next submit is a fresh registration instead of an update.
		Utils.removesharedPreferenceKey(activity, "registerid");
		// Closes the unknown-error alert before submitting again.
		clickInDialog(R.id.alrtcom_ok);
		click(R.id.reg_bt_submit);
		String noConnection = activity.getString(R.string.alert_error_mess_noserverconnection);
		waitFor(() -> noConnection.equals(latest(R.id.alrtcom_message)));
		assertFalse(Utils.sharedPreferenceContains(activity, "registerid"));
	}
}
