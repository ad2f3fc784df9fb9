/*
 * Shows the saved students in a list, lets the user add a name from the keyboard's Done key, and
 * writes the whole list back to the database when the fragment stops. The StudentDetailAdapter
 * attached to the ListView is the working copy. onCreateView fills it from GalaxyDB,
 * onEditorAction adds names to it, onDelete removes already-saved rows from the database at once,
 * and onStop stores every entry with insertStudents. Each database use opens its own GalaxyDB and
 * closes it straight after.
 */
package com.renvenia.galaxy.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.StudentDetailAdapter;
import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;

import java.util.ArrayList;

public class AddStudentFragment extends GalaxyFragment implements TextView.OnEditorActionListener,
		StudentDetailAdapter.StudentDetailListener, View.OnClickListener {

	/**
	 * Log tag used by setFocusToSomething when it records whether the focus request succeeded.
	 */
	public static final String TAG = "AddStudents";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addstudent, null);
		GalaxyDB galaxyDB = new GalaxyDB(getActivity());

		ListView lvStudent = (ListView) view.findViewById(R.id.addstud_list);
		EditText etNewStudentName = getEditText(view, R.id.addstud_et_studentname);

		view.findViewById(R.id.gal_img_backarrow).setOnClickListener(this);

		setFonts(view);

		// The connection is held only for this one read, not for the fragment's life.
		galaxyDB.open();
		ArrayList<StudentBean> studentList = galaxyDB.getStudents();
		galaxyDB.close();

		// Passing this as the listener routes the adapter's delete and alert callbacks to onDelete
		// and showAlertFromList.
		StudentDetailAdapter studentDetailAdapter = new StudentDetailAdapter(getActivity(), studentList, this);
		lvStudent.setAdapter(studentDetailAdapter);

		etNewStudentName.setOnEditorActionListener(this);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Stays false unless a duplicate is found, so only that case reports the Done action as
		// consumed.
		boolean editHandled = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String newStudentName = v.getText().toString();
			// Only an empty string is skipped; a name made of spaces still goes on to the checks
			// below.
			if (!newStudentName.isEmpty()) {
				ListView lvStudent = (ListView) getView().findViewById(R.id.addstud_list);
				StudentDetailAdapter studentDetailAdapter = (StudentDetailAdapter) lvStudent.getAdapter();

				// The limit check runs before the duplicate check. With 24 students the size is
				// not above 24, so a 25th is added; with 25, the alert is shown instead.
				if (studentDetailAdapter.getStudentList().size() > 24) {
					String alertMessage = getResources().getString(R.string.alert_mess_addstud_maximstudentno);
					String alertTitle = getResources().getString(R.string.alert_title_addstud_maximstudentno);

					showAlertDialog(alertMessage, alertTitle);
				} else if (studentDetailAdapter.checkStudentExists(newStudentName)) {
					showAlertDialog("Another student exist with same name. Please choose a"
							+ "diffrent name/nickname", "Duplicate student name");
					editHandled = true;
				} else {
					// The new name lives only in the adapter's list until onStop saves it.
					studentDetailAdapter.addStudent(newStudentName);
					v.setText("");
					// The keyboard is closed through the name field's window token once the name
					// is accepted.
					hideKeyBoard(getEditText(getView(), R.id.addstud_et_studentname).getWindowToken());
				}
			}

		}
		return editHandled;
	}

	@Override
	public void onStop() {
		super.onStop();

		// persist the edited student list
		ListView lvStudent = (ListView) getView().findViewById(R.id.addstud_list);
		StudentDetailAdapter studentDetailAdapter = (StudentDetailAdapter) lvStudent.getAdapter();
		GalaxyDB galaxyDB = new GalaxyDB(getActivity());

		galaxyDB.open();
		// Every entry in the adapter is passed, both students loaded at start and students added
		// since.
		galaxyDB.insertStudents(studentDetailAdapter.getStudentList());
		galaxyDB.close();

	}

	@Override
	public void onDelete(StudentBean studentBean) {
		// students not yet saved have no id and need no database delete
		if (!studentBean.getId().isEmpty()) {
			GalaxyDB galaxyDB = new GalaxyDB(getActivity());

			galaxyDB.open();
			// Saved students are removed from the database right away rather than at onStop.
			galaxyDB.deleteStudentWithId(studentBean.getId());
			galaxyDB.close();
		}
	}

	/**
	 * Both typefaces are loaded from assets each time this runs.
	 */
	public void setFonts(View currentView) {

		Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GILB____.TTF");
		getTextView(currentView, R.id.addstudent_tv_titlemain).setTypeface(typeFaceBold);

		Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getTextView(currentView, R.id.addstudent_tv_titlesub).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.addstud_tv_studname).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.addstud_tv_mystudents).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.addstud_tv_addstuddesc).setTypeface(typeFaceNormal);

	}

	/**
	 * The back arrow is the only view that registers this listener, so any click returns to the
	 * previous fragment.
	 */
	@Override
	public void onClick(View v) {
		
		((MainActivity) getActivity()).loadPreviousFragment();
	}

	@Override
	public void setFocusToSomething() {
		// The description text is made focusable so that it can take focus away from the name
		// field.
		TextView textViewToChangeFocus = getTextView(getView(), R.id.addstud_tv_addstuddesc);
		textViewToChangeFocus.setFocusable(true);
		textViewToChangeFocus.setFocusableInTouchMode(true);
		Elog.d(TAG, "Focus : " + textViewToChangeFocus.requestFocus());
	}
	
	public void hideKeyBoard(IBinder iBinder)
	{
		// Any exception here, such as a missing activity, is printed rather than thrown.
		try
		{
			
			((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(iBinder,0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Lets the adapter raise the same dialog as this fragment.
	 */
	@Override
	public void showAlertFromList(String message, String title) {
		
		showAlertDialog(message, title);
	}
}
