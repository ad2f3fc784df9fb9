/*
 * Builds the home screen, wires every button to one click handler, and keeps two settings in
 * shared preferences: home or school mode, and the theme colour. onClick first looks for the
 * tapped id among the theme buttons, then among the subject buttons, each matched to its value by
 * index in parallel arrays. Any other button swaps in another screen through MainActivity. Opening
 * a subject reads its numeric id from GalaxyDB and passes subject, user id and user name as string
 * arguments to the topics screen. The student list adapter is built once in onCreateView and is
 * read again when a subject opens in school mode.
 */
package com.renvenia.galaxy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.UserDetailAdapter;
import com.renvenia.galaxy.beans.HelpFragment;
import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.database.DBConstants;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

/**
 * The home screen: a subject to study, home or school mode with the students of a school, the
 * theme colour, and the way to registration, more apps and help.
 */
public class MainFragment extends GalaxyFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Index i of SUBJECT_BUTTONS pairs with index i of SUBJECTS, and THEME_BUTTONS pairs with
	 * THEMES, so onClick maps a tapped id to its value by position; each pair must keep the same
	 * order and length.
	 */
	private static final int[] SUBJECT_BUTTONS = { R.id.home_bt_maths, R.id.home_bt_language,
			R.id.home_bt_reading };
	private static final String[] SUBJECTS = { DBConstants.SUB_MAT, DBConstants.SUB_LAN,
			DBConstants.SUB_READ };
	private static final int[] THEME_BUTTONS = { R.id.home_bt_green, R.id.home_bt_blue,
			R.id.home_bt_orange, R.id.home_bt_purple };
	/**
	 * Stored as is under themecolor and turned into a colour by getColorForKey when the theme is
	 * applied.
	 */
	private static final String[] THEMES = { "green", "blue", "orange", "purple" };

	/**
	 * Kept so that showMode and applyTheme, which run later from listeners, can find their views
	 * again.
	 */
	private View view;
	private UserDetailAdapter userDetailAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home, null);
		for (int id : SUBJECT_BUTTONS) {
			getButton(view, id).setOnClickListener(this);
		}
		for (int id : THEME_BUTTONS) {
			getButton(view, id).setOnClickListener(this);
		}
		getButton(view, R.id.home_bt_addstudents).setOnClickListener(this);
		getButton(view, R.id.home_bt_register).setOnClickListener(this);
		getButton(view, R.id.home_bt_moreapps).setOnClickListener(this);
		getButton(view, R.id.home_bt_help).setOnClickListener(this);

		// The database is opened only long enough to read the students; the adapter keeps the list
		// it was given after close.
		GalaxyDB galaxyDB = new GalaxyDB(getActivity());
		galaxyDB.open();
		userDetailAdapter = new UserDetailAdapter(getActivity(), galaxyDB.getStudents());
		galaxyDB.close();
		((ListView) view.findViewById(R.id.home_lv_students)).setAdapter(userDetailAdapter);

		// The saved mode's radio button is checked before the listener is attached, so restoring
		// it does not call onCheckedChanged and rewrite the preference.
		RadioGroup mode = (RadioGroup) view.findViewById(R.id.home_rg_mode);
		((RadioButton) view.findViewById(isSchoolMode() ? R.id.home_rb_school : R.id.home_rb_home))
				.setChecked(true);
		mode.setOnCheckedChangeListener(this);
		showMode();
		applyTheme();
		return view;
	}

	private boolean isSchoolMode() {
		// A mode never saved reads as "", which is not "school", so a fresh install starts in home
		// mode.
		return Utils.getValueFromSharedPreference(getActivity(), "homeorschool").equals("school");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only "school" or "home" is ever stored, chosen by which radio button is checked;
		// showMode then reads that value back.
		Utils.setValueInSharedPreference(getActivity(), "homeorschool",
				checkedId == R.id.home_rb_school ? "school" : "home");
		showMode();
	}

	/**
	 * The students and the way to add them show in school mode only.
	 */
	private void showMode() {
		int visibility = isSchoolMode() ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.home_lv_students).setVisibility(visibility);
		view.findViewById(R.id.home_bt_addstudents).setVisibility(visibility);
	}

	private void applyTheme() {
		// An unset theme reads as "" and gets the green colour resource instead of a looked-up
		// key.
		String theme = Utils.getValueFromSharedPreference(getActivity(), "themecolor");
		getRelativeLayout(view, R.id.rlmain).setBackgroundColor(
				theme.isEmpty() ? getResources().getColor(R.color.theme_alien_green)
						: getColorForKey(theme));
		// Re-run on every theme change so the subject buttons are restyled along with the
		// background.
		for (int id : SUBJECT_BUTTONS) {
			setBGForButtonAccordTheme(getButton(view, id));
		}
	}

	@Override
	public void onClick(View v) {
		// Theme taps only save and apply the colour and stay on this screen; the early return
		// keeps them from reaching the screen switch below.
		for (int i = 0; i < THEME_BUTTONS.length; i++) {
			if (v.getId() == THEME_BUTTONS[i]) {
				Utils.setValueInSharedPreference(getActivity(), "themecolor", THEMES[i]);
				applyTheme();
				return;
			}
		}
		for (int i = 0; i < SUBJECT_BUTTONS.length; i++) {
			if (v.getId() == SUBJECT_BUTTONS[i]) {
				openSubject(SUBJECTS[i]);
				return;
			}
		}
		// Any id not matched above, the help button included, falls to default and opens
		// HelpFragment.
		Fragment fragmentToLoad;
		switch (v.getId()) {
			case R.id.home_bt_addstudents:
				fragmentToLoad = new AddStudentFragment();
				break;
			case R.id.home_bt_register:
				fragmentToLoad = new RegisterFragment();
				break;
			case R.id.home_bt_moreapps:
				fragmentToLoad = new MoreAppsFragment();
				break;
			default:
				fragmentToLoad = new HelpFragment();
				break;
		}
		((MainActivity) getActivity()).loadFragment(fragmentToLoad);
	}

	/**
	 * In school mode the picked student studies; at home the seeded guest, under the registered
	 * student name.
	 */
	private void openSubject(String subject) {
		GalaxyDB galaxyDB = new GalaxyDB(getActivity());
		galaxyDB.open();
		// Arguments are all strings, so the numeric subject id is turned into text for the next
		// screen.
		int subjectID = galaxyDB.getIDForSubjectName(subject);
		galaxyDB.close();

		Bundle bundle = new Bundle();
		bundle.putString("subjectid", String.valueOf(subjectID));
		// In school mode the user id and name come from the student selected in the list built in
		// onCreateView.
		if (isSchoolMode()) {
			StudentBean student = userDetailAdapter.getSelectedStudent();
			bundle.putString("userid", student.getId());
			bundle.putString("username", student.getName());
		} else {
			bundle.putString("userid", "1");
			bundle.putString("username",
					Utils.getValueFromSharedPreference(getActivity(), "studentname"));
		}
		Fragment fragmentToLoad = new TopicsListingFragment();
		fragmentToLoad.setArguments(bundle);
		((MainActivity) getActivity()).loadFragment(fragmentToLoad);
	}
}
