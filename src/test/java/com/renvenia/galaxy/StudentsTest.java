/*
 * Checks the add-student screen in school mode, which is set before each test. Typed names are
 * listed at once but written to the database only when the screen stops; deleting a saved student
 * writes at once. The database lists guest first, so list row 0 is guest, and that row cannot be
 * deleted. The static names() and save() helpers are also used by HomeSettingsTest to seed and
 * read the same database.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.AddStudentFragment;
import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StudentsTest extends AppTestSupport {

	/**
	 * School mode makes the home screen show the add-students button.
	 */
	@Before
	public void schoolMode() {
		set("homeorschool", "school");
	}

	/** The saved names, in the order the database lists them. */
	static String names() {
		// Opens its own database connection and closes it after reading, so it can be called at
		// any point in a test.
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication()).open();
		StringBuilder names = new StringBuilder();
		for (StudentBean student : db.getStudents()) {
			// Joins the names with commas, for example "guest,Ann".
			names.append(names.length() == 0 ? "" : ",").append(student.getName());
		}
		db.close();
		return names.toString();
	}

	/** Saves new students through the app's own save, as AddStudentFragment.onStop does. */
	static void save(String... names) {
		ArrayList<StudentBean> students = new ArrayList<StudentBean>();
		for (String name : names) {
			StudentBean student = new StudentBean();
			student.setName(name);
			students.add(student);
		}
		// Writes the students through insertStudents, the same call that saves names when the
		// screen stops.
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication()).open();
		db.insertStudents(students);
		db.close();
	}

	private ListView list() {
		return (ListView) view(R.id.addstud_list);
	}

	/** Types the name and presses the keyboard's Done; true when the keyboard stays up. */
	private boolean typeAndDone(String name) {
		EditText field = (EditText) view(R.id.addstud_et_studentname);
		field.setText(name);
		// Calls the fragment's editor handler directly instead of sending a key event; a true
		// result keeps the keyboard up.
		boolean kept = ((AddStudentFragment) current()).onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
		idle();
		return kept;
	}

	private View row(int position) {
		// The list's child views cover only the visible rows, so the adapter position is shifted
		// by the first visible position.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	private void rowClick(int position, int id) {
		assertTrue(row(position).findViewById(id).performClick());
		idle();
	}

	private String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.addstud_lisrow_et_name)).getText().toString();
	}

	private String alertTitle() {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// Closes the alert with OK, then reads its title from the closed dialog.
		alert.findViewById(R.id.alrtcom_ok).performClick();
		return ((TextView) alert.findViewById(R.id.altcom_title)).getText().toString();
	}

	@Test
	public void aNameAddedWithDoneIsSavedOnLeavingAndListedOnTheHomeScreen() {
		startMain();
		click(R.id.home_bt_addstudents);
		assertTrue(current() instanceof AddStudentFragment);
		// A new screen lists only the guest row.
		assertEquals(1, list().getCount());
		// Done adds the row and clears the field, but the database is unchanged until the screen
		// stops.
		assertFalse(typeAndDone("Ann"));
		assertEquals(2, list().getCount());
		assertEquals("Ann", rowName(1));
		assertEquals("", ((TextView) view(R.id.addstud_et_studentname)).getText().toString());
		assertEquals("guest", names());
		// Leaving the app and coming back saves Ann once.
		controller.pause().stop().start().resume();
		idle();
		assertEquals("guest,Ann", names());

		click(R.id.gal_img_backarrow);
		assertTrue(current() instanceof MainFragment);
		assertEquals("guest,Ann", names());
		ListView students = (ListView) view(R.id.home_lv_students);
		assertEquals(2, students.getCount());
		assertEquals("Ann", ((TextView) students.getChildAt(1).findViewById(R.id.lisrow_username)).getText().toString());
	}

	@Test
	public void doneIgnoresAnEmptyNameAndAlertsOnADuplicateAndAtTwentyFive() {
		// The 22 names plus guest make 23 rows, so two more names reach the maximum of 25.
		save("Ann", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "s11", "s12", "s13", "s14", "s15",
				"s16", "s17", "s18", "s19", "s20", "s21", "s22", "s23");
		startMain();
		click(R.id.home_bt_addstudents);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// An empty name adds no row, opens no dialog and closes the keyboard.
		assertFalse(typeAndDone(""));
		assertEquals(23, list().getCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// The duplicate check ignores case, so "aNN" matches Ann; the keyboard stays up and the
		// typed text stays in the field.
		assertTrue(typeAndDone("aNN"));
		assertEquals("Duplicate student name", alertTitle());
		assertEquals(23, list().getCount());
		assertEquals("aNN", ((TextView) view(R.id.addstud_et_studentname)).getText().toString());

		typeAndDone("Bea");
		typeAndDone("Cy");
		assertEquals(25, list().getCount());
		// A 26th name is refused with the maximum-students alert.
		typeAndDone("Dot");
		assertEquals(activity.getString(R.string.alert_title_addstud_maximstudentno), alertTitle());
		assertEquals(25, list().getCount());
	}

	@Test
	public void anEditedNameMustBeFilledAndUniqueAndIsSavedOnStop() {
		save("Ann", "Bob");
		startMain();
		click(R.id.home_bt_addstudents);
		// Row 1 is Ann. Edit swaps the row's buttons to Done and hides Delete.
		rowClick(1, R.id.addstud_lisrow_bt_edit);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.addstud_lisrow_bt_done).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.addstud_lisrow_bt_delete).getVisibility());
		EditText name = (EditText) row(1).findViewById(R.id.addstud_lisrow_et_name);
		name.setText("");
		rowClick(1, R.id.addstud_lisrow_bt_done);
		assertEquals("Empty student name", alertTitle());
		// "BOB" matches Bob regardless of case, so the row stays in edit mode.
		name.setText("BOB");
		rowClick(1, R.id.addstud_lisrow_bt_done);
		assertEquals("Duplicate student name", alertTitle());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.addstud_lisrow_bt_done).getVisibility());
		// "ann" differs from the row's own name only in case and is accepted, because no other row
		// has it.
		name.setText("ann");
		rowClick(1, R.id.addstud_lisrow_bt_done);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.addstud_lisrow_bt_edit).getVisibility());
		assertEquals("ann", rowName(1));
		// The edited name reaches the database only when the screen stops.
		assertEquals("guest,Ann,Bob", names());

		controller.pause().stop();
		assertEquals("guest,ann,Bob", names());
	}

	@Test
	public void deleteRemovesASavedStudentAtOnceButNeverTheFirstRow() {
		save("Ann", "Bob");
		startMain();
		click(R.id.home_bt_addstudents);
		// The guest row hides its Delete button.
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.addstud_lisrow_bt_delete).getVisibility());
		typeAndDone("Cy");
		// Cy, which is not saved yet, is removed from the list only; deleting Ann at row 1 removes
		// her from the database at once.
		rowClick(3, R.id.addstud_lisrow_bt_delete);
		rowClick(1, R.id.addstud_lisrow_bt_delete);
		assertEquals("guest,Bob", names());
		assertEquals(2, list().getCount());
		assertEquals("Bob", rowName(1));

		// Leaving the screen does not bring Cy or Ann back.
		click(R.id.gal_img_backarrow);
		assertEquals("guest,Bob", names());
	}
}
