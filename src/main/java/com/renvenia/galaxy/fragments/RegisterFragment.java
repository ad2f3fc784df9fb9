/*
 * Shows a registration form and sends it to a server. On creation it inflates the form, applies
 * fonts, fills the six fields from shared preferences and, for school users, locks the four
 * student and parent fields. Submitting validates the fields, builds a JSON body and starts
 * RegisterOrUpdateAsyncTask; the public completion handlers take its GalaxyHttpResponse and, on
 * success, copy the on-screen values back into shared preferences. The stored "registerid" decides
 * whether a submit is a new registration or an update, and whether the back arrow leaves at once
 * or first prompts to register. Reset, after confirmation, blanks the stored details, removes the
 * id and empties the fields.
 */
package com.renvenia.galaxy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.asynctasks.RegisterOrUpdateAsyncTask;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterFragment extends GalaxyFragment implements OnClickListener {

	public static final String TAG = "RegisterFragment";

	Fragment loadFragment = null;
	/**
	 * Each dialog field holds the most recently shown instance; its button listeners read the
	 * field at click time to cancel it.
	 */
	private Dialog resetDialog;
	private Dialog regDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.register, null);

		// Set Fonts to all texts
		setFonts(view);

		view.findViewById(R.id.gal_img_backarrow).setOnClickListener(this);
		getButton(view, R.id.reg_bt_submit).setOnClickListener(this);
		getButton(view, R.id.reg_bt_reset).setOnClickListener(this);
		// Stored values are loaded before fields are disabled; disabled fields keep their text,
		// and that text is still read and sent on submit.
		populateEditTexts(view);
		enableOrDisableEditTexts(view);
		return view;
	}

	/*
	 * START OnClick Listener
	 */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.gal_img_backarrow:
			// Only a user with a stored id goes straight back; anyone else gets the register-now,
			// cancel or later prompt.
			if (Utils.sharedPreferenceContains(getActivity(), "registerid")) {
				((MainActivity) getActivity()).loadPreviousFragment();
			} else {
				showRegisterDialog(
						getString(R.string.register_reset_prompt_body),
						getString(R.string.register_reset_prompt_header));
			}

			break;
		case R.id.reg_bt_submit:
			registerProfile();
			break;
		case R.id.reg_bt_reset:
			showResettDialog(getString(R.string.register_reset_body),
					getString(R.string.register_reset_header));
			break;
		}
	}

	// Asynctask handlers register

	public void onRegisterAsyncTaskComplete(GalaxyHttpResponse<String> result) {

		// On error nothing is stored, so a failed first registration leaves the user unregistered
		// and the next submit registers again.
		if (result.isHasError()) {
			handleError(result.getErrorType());
		} else {

			Elog.d(TAG, "ID reg :" + result.getContent());
			// Storing "registerid" here is what makes later submits take the update path and lets
			// the back arrow skip the register prompt.
			setRegisteredDetails();
			Utils.setValueInSharedPreference(getActivity(), "registerid",
					result.getContent());
			showAlertDialog(
					getString(R.string.alert_mess_register_success),
					getString(R.string.alert_title_register_success));

		}

	}

	// Asynctask handlers update

	public void onUpdateAsyncTaskComplete(GalaxyHttpResponse<String> result) {

		if (result.isHasError()) {
			handleError(result.getErrorType());
		} else {
			Elog.d(TAG, "ID upd :" + result.getContent());
			// The update path leaves "registerid" as it was; only the six detail values are
			// rewritten.
			setRegisteredDetails();
			showAlertDialog(getString(R.string.alert_mess_update_success),
					getString(R.string.alert_title_update_success));
		}

	}

	/**
	 * Reads the fields at the moment it runs, through getView(), so it needs the fragment's view
	 * to still exist. Text edited while a request is running is stored instead of the text that
	 * was sent.
	 */
	public void setRegisteredDetails() {
		Context context = getActivity();
		View view = getView();
		Utils.setValueInSharedPreference(context, "studentname",
				getEditText(view, R.id.reg_et_studentname).getText().toString());
		Utils.setValueInSharedPreference(context, "schoolname", getEditText(view,
				R.id.reg_et_schoolname).getText().toString());
		Utils.setValueInSharedPreference(context, "schooldistrict",
				getEditText(view, R.id.reg_et_schooldist).getText().toString());
		Utils.setValueInSharedPreference(context, "parentemail",
				getEditText(view, R.id.reg_et_paerentemail).getText()
						.toString());
		Utils.setValueInSharedPreference(context, "teachername",
				getEditText(view, R.id.reg_et_teachername).getText().toString());
		Utils.setValueInSharedPreference(context, "teacheremail",
				getEditText(view, R.id.reg_et_teacheremail).getText()
						.toString());
	}

	/**
	 * The six details are overwritten with empty strings, but "registerid" is removed, so
	 * sharedPreferenceContains returns false and the next submit is a new registration.
	 */
	public void clearRegisteredDetails() {
		Context context = getActivity();
		Utils.setValueInSharedPreference(context, "studentname", "");
		Utils.setValueInSharedPreference(context, "schoolname", "");
		Utils.setValueInSharedPreference(context, "schooldistrict", "");
		Utils.setValueInSharedPreference(context, "parentemail", "");
		Utils.setValueInSharedPreference(context, "teachername", "");
		Utils.setValueInSharedPreference(context, "teacheremail", "");
		Utils.removesharedPreferenceKey(context, "registerid");
	}

	public void clearEditTexts(View view) {

		getEditText(view, R.id.reg_et_studentname).setText("");
		getEditText(view, R.id.reg_et_schoolname).setText("");
		getEditText(view, R.id.reg_et_schooldist).setText("");
		getEditText(view, R.id.reg_et_paerentemail).setText("");
		getEditText(view, R.id.reg_et_teachername).setText("");
		getEditText(view, R.id.reg_et_teacheremail).setText("");
	}

	public void populateEditTexts(View view) {

		Context context = getActivity();
		getEditText(view, R.id.reg_et_studentname).setText(
				Utils.getValueFromSharedPreference(context, "studentname"));
		getEditText(view, R.id.reg_et_schoolname).setText(
				Utils.getValueFromSharedPreference(context, "schoolname"));
		getEditText(view, R.id.reg_et_schooldist).setText(
				Utils.getValueFromSharedPreference(context, "schooldistrict"));
		getEditText(view, R.id.reg_et_paerentemail).setText(
				Utils.getValueFromSharedPreference(context, "parentemail"));
		getEditText(view, R.id.reg_et_teachername).setText(
				Utils.getValueFromSharedPreference(context, "teachername"));
		getEditText(view, R.id.reg_et_teacheremail).setText(
				Utils.getValueFromSharedPreference(context, "teacheremail"));
	}

	public void enableOrDisableEditTexts(View view) {
		// The contains check runs first so equals is only called on a stored value. Any value
		// other than "school" leaves every field editable.
		if (Utils.sharedPreferenceContains(getActivity(), "homeorschool")
				&& Utils.getValueFromSharedPreference(getActivity(),
						"homeorschool").equals("school")) {

			// Teacher name and teacher email are not in this list and stay editable for school
			// users.
			getEditText(view, R.id.reg_et_studentname).setEnabled(false);
			getEditText(view, R.id.reg_et_schoolname).setEnabled(false);
			getEditText(view, R.id.reg_et_schooldist).setEnabled(false);
			getEditText(view, R.id.reg_et_paerentemail).setEnabled(false);
		}

	}

	public boolean validateFields() {

		View view = getView();
		Elog.d(TAG,
				"teacher , parent,"
						+ getEditText(view, R.id.reg_et_teacheremail).getText()
								.toString());
		Elog.d(TAG,
				"parent ,"
						+ getEditText(view, R.id.reg_et_paerentemail)
								.getText().toString());

		// Checks run in a fixed order and each failure shows one alert and returns false, so only
		// the first problem is reported. Teacher name and email are required for everyone.
		if (getEditText(view, R.id.reg_et_teachername).getText().toString()
				.isEmpty()
				|| getEditText(view, R.id.reg_et_teacheremail).getText()
						.toString().isEmpty()) {

			showAlertDialog(
					getString(R.string.alert_error_mess_incompleteform),
					getString(R.string.alert_error_title_incompleteform));

			return false;
		} else if (!(validateEmail(getEditText(view, R.id.reg_et_teacheremail)
				.getText().toString()))) {
			// This branch is reached only when both teacher fields are non-empty.
			showAlertDialog(
					getString(R.string.alert_error_mess_wrongteacheremail),
					getString(R.string.alert_error_title_wrongteacheremail));
			return false;
		} else if ((Utils.sharedPreferenceContains(getActivity(), "homeorschool") && !(Utils
				.getValueFromSharedPreference(getActivity(), "homeorschool")
				.equals("home")))) {
			// Student fields are only checked for home users
			return true;
		} else if (getEditText(view, R.id.reg_et_studentname).getText()
				.toString().isEmpty()
				|| getEditText(view, R.id.reg_et_schooldist).getText()
						.toString().isEmpty()
				|| getEditText(view, R.id.reg_et_schoolname).getText()
						.toString().isEmpty()
				|| getEditText(view, R.id.reg_et_paerentemail).getText()
						.toString().isEmpty()) {

			showAlertDialog(
					getString(R.string.alert_error_mess_incompleteform),
					getString(R.string.alert_error_title_incompleteform));

			return false;
		} else if (!(validateEmail(getEditText(view, R.id.reg_et_paerentemail)
				.getText().toString()))) {
			showAlertDialog(
					getString(R.string.alert_error_mess_wrongparentemail),
					getString(R.string.alert_error_title_wrongparentemail));
			return false;
		} else {
			return true;
		}

	}

	// TO Validate Email
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern
			.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
					Pattern.CASE_INSENSITIVE);

	public static boolean validateEmail(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		return matcher.find();
	}

	/*
	 * START Set fonts to all texts
	 */
	public void setFonts(View view) {
		// One asset font is used for the title and a second for the buttons and all labels.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/" + "GILB____.TTF");
		getTextView(view, R.id.registertitle).setTypeface(face);

		Typeface fontButton = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/" + "GIL_____.TTF");
		getButton(view, R.id.reg_bt_submit).setTypeface(fontButton);
		getButton(view, R.id.reg_bt_reset).setTypeface(fontButton);

		// An alias of the button typeface, not a separate load.
		Typeface fontLabelText = fontButton;
		getTextView(view, R.id.reg_tv_studname).setTypeface(fontLabelText);
		getTextView(view, R.id.reg_tv_schoolname).setTypeface(fontLabelText);
		getTextView(view, R.id.reg_tv_schooldist).setTypeface(fontLabelText);
		getTextView(view, R.id.reg_tv_parentemail).setTypeface(fontLabelText);
		getTextView(view, R.id.reg_tv_teachername).setTypeface(fontLabelText);
		getTextView(view, R.id.reg_tv_teacheremail).setTypeface(fontLabelText);
		getTextView(view, R.id.set_tv_copyright).setTypeface(fontLabelText);

	}

	/*
	 * END Set fonts to all texts
	 */

	/*
	 * 
	 * START Alert dailog to Reset
	 */
	public void showResettDialog(String message, String title) {

		// The root view is captured here so the OK listener can empty the fields of this form.
		View resetView = getView();
		View resetdialogLayout;

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resetdialogLayout = inflater.inflate(R.layout.altd_reset_common, null);
		setBackGroundOfAlertDialog(resetdialogLayout);
		getTextView(resetdialogLayout, R.id.alrtcom_message).setText(message);
		getTextView(resetdialogLayout, R.id.altcom_title).setText(title);
		getTextView(resetdialogLayout, R.id.alrtcom_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// After cancel() the dialog no longer reports showing, so a second tap on
						// OK does not clear again.
						if (resetDialog != null && resetDialog.isShowing()) {
							resetDialog.cancel();
							// Stored details are cleared before the fields; the id removal inside
							// it means a later submit registers anew.
							clearRegisteredDetails();
							clearEditTexts(resetView);

						}
					}
				});
		// The cancel button and its divider are made visible explicitly for the reset dialog.
		View line_view = resetdialogLayout.findViewById(R.id.cancel_line);
		line_view.setVisibility(View.VISIBLE);
		getTextView(resetdialogLayout, R.id.alrtcom_cancel)
				.setVisibility(View.VISIBLE);
		getTextView(resetdialogLayout, R.id.alrtcom_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (resetDialog != null && resetDialog.isShowing()) {
							resetDialog.cancel();

						}
					}
				});
		// Created after the listeners are attached; that works because they read the resetDialog
		// field only when clicked.
		resetDialog = new Dialog(getActivity());
		resetDialog.setContentView(resetdialogLayout);
		resetDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// With cancelable set to false, the back key and outside touches do not dismiss it, so
		// only OK or Cancel closes it.
		resetDialog.setCancelable(false);

		resetDialog.show();

	}

	/**
	 * Offers three choices: register now, which runs the same validation and request as the submit
	 * button; cancel, which stays on the form; and register later, which leaves the screen without
	 * registering.
	 */
	public void showRegisterDialog(String message, String title) {

		View regdialogLayout;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		regdialogLayout = inflater.inflate(R.layout.altd_register_prompt, null);
		setBackGroundOfAlertDialog(regdialogLayout);
		getTextView(regdialogLayout, R.id.alrtcom_message).setText(message);
		getTextView(regdialogLayout, R.id.altcom_title).setText(title);

		getTextView(regdialogLayout, R.id.alrtcom_reg_now).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (regDialog != null && regDialog.isShowing()) {
							regDialog.cancel();
							// With an empty form this shows the incomplete-form alert from
							// validateFields instead of sending anything.
							registerProfile();

						}
					}
				});
		getTextView(regdialogLayout, R.id.alrtcom_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (regDialog != null && regDialog.isShowing()) {
							regDialog.cancel();

						}
					}
				});
		getTextView(regdialogLayout, R.id.alrtcom_reglater).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (regDialog != null && regDialog.isShowing()) {
							regDialog.cancel();
							((MainActivity) getActivity())
									.loadPreviousFragment();

						}
					}
				});

		// Like the reset dialog, this is not cancelable, so one of the three buttons must be
		// pressed.
		regDialog = new Dialog(getActivity());
		regDialog.setContentView(regdialogLayout);
		regDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		regDialog.setCancelable(false);

		regDialog.show();

	}

	/*
	 * END Alert dailog
	 */
	/*
	 * Register
	 */
	private void registerProfile() {
		// When validation fails an alert has already been shown and no request is built.
		if (validateFields()) {

			View view = getView();
			String strStudentname = getEditText(view, R.id.reg_et_studentname)
					.getText().toString();
			String strSchoolname = getEditText(view, R.id.reg_et_schoolname)
					.getText().toString();
			String strSchoolDist = getEditText(view, R.id.reg_et_schooldist)
					.getText().toString();
			String strParentEmail = getEditText(view, R.id.reg_et_paerentemail)
					.getText().toString();
			String strTeacherName = getEditText(view, R.id.reg_et_teachername)
					.getText().toString();
			String strTeacherEmail = getEditText(view,
					R.id.reg_et_teacheremail).getText().toString();

			// The request body holds the six field values plus a nested AppType object with a
			// constant Id and Name.
			JSONObject jsonMainRequest = new JSONObject();
			JSONObject jsonApptype = new JSONObject();
			try {
				jsonApptype.put("Id", "1");
				jsonApptype.put("Name", "3rd Grade STAAR Math");

				jsonMainRequest.put("Name", strStudentname);
				jsonMainRequest.put("SchoolName", strSchoolname);
				jsonMainRequest.put("DistrictName", strSchoolDist);
				jsonMainRequest.put("ParentEmail", strParentEmail);
				jsonMainRequest.put("TeacherName", strTeacherName);
				jsonMainRequest.put("TeacherEmail", strTeacherEmail);
				jsonMainRequest.put("AppType", jsonApptype);
				Elog.d(TAG, jsonMainRequest.toString());

				// Update or register
				if (Utils.sharedPreferenceContains(getActivity(),
						"registerid")) {
					String strStudentID = Utils.getValueFromSharedPreference(
							getActivity(), "registerid");
					jsonMainRequest.put("Id", strStudentID);
					new RegisterOrUpdateAsyncTask(this, false)
							.execute(jsonMainRequest.toString(), strStudentID);
				} else {
					new RegisterOrUpdateAsyncTask(this, true)
							.execute(jsonMainRequest.toString());
				}

			} catch (Exception e) {
				// An exception while building the body or starting the task is only printed; the
				// user sees no alert and no request runs.
				e.printStackTrace();
			}

		}
	}

}
