/*
 * Keeps an editable list of student names in which at most one row is in edit mode at a time.
 * studentList and studentEditStatus are parallel lists, and entry i of the status list decides
 * which of the Edit, Done and Delete buttons row i shows. Edit puts the clicked row into edit mode
 * and resets all other rows. While the user types, one shared StudentTextWatcher copies the text
 * into changedText, so each rebuild after notifyDataSetChanged restores the unsaved text. Done
 * writes the name into the bean only if it is non-empty and not a case-insensitive duplicate.
 * Delete notifies the host through StudentDetailListener and then removes the row from both lists.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

import java.util.ArrayList;

public class StudentDetailAdapter extends BaseAdapter {

	ArrayList<StudentBean> studentList;
	Context context;
	/**
	 * Index of the row in edit mode whose typed text is tracked, or -1 when no row is being
	 * edited.
	 */
	int textWatcherPosition = -1;
	/**
	 * A single watcher instance that getView attaches only to the EditText of the editing row.
	 */
	TextWatcher textWatcher;
	/**
	 * Unsaved text of the editing row; getView writes it back into that row's EditText on every
	 * rebuild so that recycling does not lose what was typed.
	 */
	String changedText = "";
	public final String TAG = "StudentAdapter";

	/**
	 * Must stay index-aligned with studentList: getView, the click handlers and delete all address
	 * both lists by the same position.
	 */
	ArrayList<StudentDetailEditStatus> studentEditStatus = new ArrayList<StudentDetailEditStatus>();
	StudentDetailListener studentDetailListener;

	public StudentDetailAdapter(Context context,
			ArrayList<StudentBean> studentList,
			StudentDetailListener studentDetailListener) {
		super();
		this.context = context;
		this.studentList = studentList;
		this.studentDetailListener = studentDetailListener;
		// Initial state: every row is idle with Edit shown and Done hidden, and only row 0 lacks
		// Delete. For three students the states are (Edit), (Edit, Delete), (Edit, Delete).
		for (int i = 0; i < studentList.size(); i++) {
			if (i == 0)
				studentEditStatus.add(new StudentDetailEditStatus(true, false,
						false));
			else
				studentEditStatus.add(new StudentDetailEditStatus(true, true,
						false));

		}
		textWatcher = new StudentTextWatcher();
	}

	public ArrayList<StudentBean> getStudentList() {
		return studentList;
	}

	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup vgp) {
		Elog.d(TAG, "position" + pos);
		// This fresh holder is thrown away when a recycled view supplies its own.
		ViewHolder viewHolder = new ViewHolder();
		final StudentBean currentStudent = studentList.get(pos);
		StudentDetailEditStatus studentEditStatusTemp = studentEditStatus
				.get(pos);

		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.add_student_listrow, null);
			viewHolder.etName = (EditText) view
					.findViewById(R.id.addstud_lisrow_et_name);
			viewHolder.btEdit = (Button) view
					.findViewById(R.id.addstud_lisrow_bt_edit);
			viewHolder.btDone = (Button) view
					.findViewById(R.id.addstud_lisrow_bt_done);
			viewHolder.btDelete = (Button) view
					.findViewById(R.id.addstud_lisrow_bt_delete);
			viewHolder.rlMain = (RelativeLayout) view
					.findViewById(R.id.listrowmain);
			Utils.setDefaultFont(viewHolder.etName, context);

			view.setTag(viewHolder);
		}
		// Even positions get the white colour and odd positions the yellow one, giving alternating
		// stripes.
		if (pos % 2 == 0) {
			viewHolder.rlMain.setBackgroundColor(context.getResources()
					.getColor(R.color.addstud_lisrow_bgcolorwhite));
		} else {
			viewHolder.rlMain.setBackgroundColor(context.getResources()
					.getColor(R.color.addstud_lisrow_bgcoloryellow));
		}
		// A final copy of this row's EditText, so the anonymous listeners below can reach it.
		final EditText etNameTemp = viewHolder.etName;
		if (studentEditStatusTemp.isEditVisible()) {
			viewHolder.btEdit.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btEdit.setVisibility(View.INVISIBLE);
		}
		if (studentEditStatusTemp.isDoneVisible()) {
			viewHolder.btDone.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btDone.setVisibility(View.INVISIBLE);
		}
		if (studentEditStatusTemp.isDeleteVisible()) {
			viewHolder.btDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btDelete.setVisibility(View.INVISIBLE);
		}
		// Listeners are set on every call, because a recycled row still holds listeners bound to
		// the pos it showed before.
		viewHolder.btEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the clicked row the only editing row, showing only Done. Every other row
				// returns to idle with Edit shown and Delete shown except on row 0. If row 1 was
				// being edited and Edit is clicked on row 2, row 1's unsaved text is dropped,
				// because it is redrawn from its bean.
				for (int i = 0; i < studentEditStatus.size(); i++) {
					StudentDetailEditStatus studentEditStatusTemp = studentEditStatus
							.get(i);
					if (i == pos) {
						studentEditStatusTemp.setEditVisible(false);
						studentEditStatusTemp.setDoneVisible(true);
						studentEditStatusTemp.setDeleteVisible(false);
					} else {
						studentEditStatusTemp.setEditVisible(true);
						studentEditStatusTemp.setDoneVisible(false);
						if (i == 0)
							studentEditStatusTemp.setDeleteVisible(false);
						else
							studentEditStatusTemp.setDeleteVisible(true);
					}

				}
				textWatcherPosition = pos;
				Elog.d(TAG, "text watcher position : " + pos);
				// changedText is seeded before the rebuild, because the rebuild fills the editing
				// row's EditText from changedText rather than from the bean.
				changedText = etNameTemp.getText().toString();
				notifyDataSetChanged();
				Elog.d(TAG, "" + etNameTemp.requestFocus());
				showKeyBoard(etNameTemp);

			}
		});

		viewHolder.btDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Elog.d(TAG, etNameTemp.getText().toString() + pos);
				// Only the empty string is rejected, so a name of spaces passes. The duplicate
				// test counts saved names case-insensitively. For example, with [Ann, Bob] and row
				// 1 edited to "ann", the count is 1 and the allowance is 0, so it is a duplicate.
				// Keeping "Bob" gives a count of 1 and an allowance of 1, so it is accepted.
				if (etNameTemp.getText().toString().isEmpty())
					studentDetailListener.showAlertFromList(
							"Student name cannot be empty", "Empty student name");
				// The row's own saved name counts once when kept; any other match is a duplicate.
				else if(getNoOfstudentsWithName(etNameTemp.getText().toString()) > (currentStudent
						.getName().equalsIgnoreCase(etNameTemp.getText().toString()) ? 1 : 0))
					studentDetailListener
					.showAlertFromList(
							"Another student exist with same name. Please choose a"
									+ "diffrent name/nickname",
							"Duplicate student name");
				else {

					// On success the row returns to idle with Edit shown and Delete restored
					// except on row 0. The typed name is written into the list's bean, and the
					// position is reset to -1 so no row tracks text any more.
					StudentDetailEditStatus studentEditStatusTemp = studentEditStatus
							.get(pos);
					studentEditStatusTemp.setEditVisible(true);
					studentEditStatusTemp.setDoneVisible(false);
					if (pos != 0)
						studentEditStatusTemp.setDeleteVisible(true);
					StudentBean st = studentList.get(pos);
					st.setName(etNameTemp.getText().toString());

					textWatcherPosition = -1;
					notifyDataSetChanged();
					// Hides the keyboard through the EditText's window token, then lets the host
					// move focus away from the list.
					hideKeyBoard(etNameTemp.getWindowToken());
					studentDetailListener.setFocusToSomething();
				}
			}
		});
		viewHolder.btDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host is told first, while the bean is still in the list, and the same index
				// is then removed from both parallel lists.
				studentDetailListener.onDelete(studentList.get(pos));
				studentList.remove(pos);
				studentEditStatus.remove(pos);
				// A row being edited below the deleted one moves up with its unsaved text.
				if (pos < textWatcherPosition)
					textWatcherPosition--;
				notifyDataSetChanged();
			}
		});

		// The watcher is detached first, because a recycled EditText may still carry it from
		// another row. Otherwise the setText below would overwrite changedText with a different
		// student's name. It is re-attached only on the editing row, where setText(changedText)
		// writes back the same value.
		viewHolder.etName.removeTextChangedListener(textWatcher);
		if (textWatcherPosition != -1 && textWatcherPosition == pos) {
			viewHolder.etName.addTextChangedListener(textWatcher);
		}
		if (textWatcherPosition != -1 && textWatcherPosition == pos) {
			viewHolder.etName.setText(changedText);
		} else {
			viewHolder.etName.setText(currentStudent.getName());
		}
		// The touch is consumed whenever the row is not in edit mode, so idle rows cannot be
		// focused or typed into. The status is read at touch time, not when the row was drawn.
		viewHolder.etName.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (studentEditStatus.get(pos).isDoneVisible() == false)
					return true;
				else
					return false;
			}
		});
		// The editing row gets text input, focus and a cursor at the end of its text. Idle rows
		// use TYPE_NULL, so they do not bring up a keyboard.
		if (studentEditStatusTemp.isDoneVisible()) {
			viewHolder.etName.setInputType(InputType.TYPE_CLASS_TEXT);
			viewHolder.etName.requestFocus();
			viewHolder.etName.setSelection(viewHolder.etName.getText()
					.toString().length());
		} else {
			viewHolder.etName.setInputType(InputType.TYPE_NULL);
		}

		return view;
	}

	public class ViewHolder {
		Button btEdit, btDelete, btDone;
		EditText etName;
		RelativeLayout rlMain;
	}

	/**
	 * Only onTextChanged acts: while a row is being edited, it mirrors the current text into
	 * changedText.
	 */
	private class StudentTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (textWatcherPosition != -1) {
				Elog.d(TAG, "changed text : " + s);
				changedText = s.toString();
			}
		}
	}

	/*
	 * To Change status
	 */
	private class StudentDetailEditStatus {

		/**
		 * These flags control the Edit, Delete and Done buttons of one row.
		 */
		private boolean isEditVisible;
		private boolean isDeleteVisible;

		private boolean isDoneVisible;
		private boolean isEnabled;

		/**
		 * @return the isEnabled
		 */
		public boolean isEnabled() {
			return isEnabled;
		}

		/**
		 * @param isEnabled
		 *            the isEnabled to set
		 */
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		/**
		 * The arguments are in the order edit, delete, done, so (true, false, false) is an idle
		 * row without Delete.
		 */
		public StudentDetailEditStatus(boolean isEditVisible, boolean isDeleteVisible, boolean isDoneVisible) {
			super();
			this.isEditVisible = isEditVisible;
			this.isDeleteVisible = isDeleteVisible;
			this.isDoneVisible = isDoneVisible;
		}

		/**
		 * @param isEditVisible
		 *            the isEditVisible to set
		 */
		public void setEditVisible(boolean isEditVisible) {
			this.isEditVisible = isEditVisible;
		}

		/**
		 * @return the isDeleteVisible
		 */
		public boolean isDeleteVisible() {
			return isDeleteVisible;
		}

		/**
		 * @param isDeleteVisible
		 *            the isDeleteVisible to set
		 */
		public void setDeleteVisible(boolean isDeleteVisible) {
			this.isDeleteVisible = isDeleteVisible;
		}

		/**
		 * @return the isDoneVisible
		 */
		public boolean isDoneVisible() {
			return isDoneVisible;
		}

		/**
		 * @param isDoneVisible
		 *            the isDoneVisible to set
		 */
		public void setDoneVisible(boolean isDoneVisible) {
			this.isDoneVisible = isDoneVisible;
		}

		/**
		 * @return the isEditVisible
		 */
		public boolean isEditVisible() {
			return isEditVisible;
		}

	}

	/**
	 * New rows start idle with Edit shown, and Delete too unless the row is row 0. The status entry
	 * is appended together with the student to keep the lists parallel.
	 */
	public void addStudent(String studentName) {
		StudentBean student = new StudentBean();
		StudentDetailEditStatus studentDetailEditStatus = new StudentDetailEditStatus(
				true, !studentList.isEmpty(), false);
		student.setName(studentName);
		student.setId("");
		studentList.add(student);
		studentEditStatus.add(studentDetailEditStatus);
		notifyDataSetChanged();
		studentDetailListener.setFocusToSomething();
	}

	/**
	 * Any exception is printed and swallowed, so a failure here only logs.
	 */
	public void hideKeyBoard(IBinder iBinder) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(iBinder, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the input method to show the soft keyboard for the given EditText with no flags;
	 * failures are printed and swallowed.
	 */
	public void showKeyBoard(EditText editText) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks to the host screen: show an alert, react before a student is removed, and move
	 * focus after a change.
	 */
	public interface StudentDetailListener {
		public void showAlertFromList(String message, String title);

		public void onDelete(StudentBean student);

		public void setFocusToSomething();
	}

	/**
	 * Counts saved names that match case-insensitively; for example, [Ann, ANN, Bob] with "ann"
	 * gives 2. Text being typed in a row is not counted.
	 */
	public int getNoOfstudentsWithName(String name) {
		int number = 0;

		for (StudentBean student : studentList) {
			if (student.getName().equalsIgnoreCase(name)) {
				number++;
			}
		}
		return number;
	}

	/**
	 * Uses the same case-insensitive match but stops at the first hit; it is true exactly when
	 * getNoOfstudentsWithName would return more than 0.
	 */
	public boolean checkStudentExists(String name) {

		for (StudentBean student : studentList) {
			if (student.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

}
