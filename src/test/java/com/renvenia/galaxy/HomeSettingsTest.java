/*
 * Checks the home screen's theme and home/school choices on a 1000dp-tall screen configuration.
 * Each choice is written to shared preferences under "themecolor" or "homeorschool". The topics
 * screen opened next and the dialog it opens must then show the same colours, and must study under
 * the picked student or under the guest. Screens are reached by clicking through the current
 * fragment, from home to the topics listing to the session details, and back.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeSettingsTest extends AppTestSupport {

	/**
	 * Reads the colour of a background that is a plain ColorDrawable; the cast fails if the screen
	 * used a drawable resource instead.
	 */
	private int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * Returns the resource id that Robolectric recorded when the background drawable was inflated,
	 * so themed buttons and frames can be compared with R.drawable ids.
	 */
	private int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void themeAndModeAreStoredAndUsedByTheNextScreenAndItsDialogs() {
		startMain();
		click(R.id.home_bt_blue);
		int blue = activity.getResources().getColor(R.color.theme_color_blue);
		assertEquals("blue", Utils.getValueFromSharedPreference(activity, "themecolor"));
		assertEquals(blue, colour(view(R.id.rlmain)));
		assertEquals(R.drawable.cus_bluebt, drawable(view(R.id.home_bt_maths)));
		// Home mode is in effect until school is picked, so the student list starts hidden.
		assertEquals(View.GONE, view(R.id.home_lv_students).getVisibility());
		view(R.id.home_rb_school).performClick();
		assertEquals("school", Utils.getValueFromSharedPreference(activity, "homeorschool"));
		assertTrue(view(R.id.home_lv_students).isShown());
		assertTrue(view(R.id.home_bt_addstudents).isShown());

		// The topics screen opened from a subject must show the same blue background and the same
		// blue button drawable that were chosen on the home screen.
		click(R.id.home_bt_maths);
		assertTrue(current() instanceof TopicsListingFragment);
		assertEquals(blue, colour(view(R.id.rlmain)));
		assertEquals(R.drawable.cus_bluebt, drawable(view(R.id.topics_bt_competition)));
		click(R.id.topics_bt_emailplan);
		// The email-plan button opens a dialog whose frame, dialmain, uses the blue summary
		// rectangle.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(R.drawable.back_rect_summary_blue, drawable(alert.findViewById(R.id.dialmain)));
		// School mode is on, but no student row was tapped, so the topics screen names "guest".
		assertEquals("guest", ((TextView) view(R.id.topics_tv_username)).getText().toString());
	}

	@Test
	public void withoutAStoredThemeTheScreensAndDialogsAreGreen() {
		// With no "themecolor" stored, green is used on the home screen, on the topics screen and
		// in its dialog.
		startMain();
		assertEquals(activity.getResources().getColor(R.color.theme_alien_green), colour(view(R.id.rlmain)));
		assertEquals(R.drawable.cus_greenbt, drawable(view(R.id.home_bt_reading)));
		click(R.id.home_bt_reading);
		assertEquals(activity.getResources().getColor(R.color.theme_alien_green), colour(view(R.id.rlmain)));
		assertEquals(R.drawable.cus_greenbt, drawable(view(R.id.topics_bt_aliencard)));
		click(R.id.topics_bt_emailplan);
		assertEquals(R.drawable.back_rect_summary_green,
				drawable(ShadowDialog.getLatestDialog().findViewById(R.id.dialmain)));
	}

	@Test
	public void schoolModeStudiesAsThePickedStudentAndHomeModeAsTheGuest() {
		// The database lists guest first, so the home list rows are guest, Ann, Bob, and child 2
		// is Bob.
		StudentsTest.save("Ann", "Bob");
		// Stores one earlier session, which the session screen later reports as the previous score
		// of 80%.
		TopicListTest.saveSession("1", "3", 8, 10, 1000);
		// The preference is set before startMain so that the home screen opens with the school
		// radio button already checked.
		Utils.setValueInSharedPreference(RuntimeEnvironment.getApplication(), "homeorschool", "school");
		startMain();
		assertTrue(((RadioButton) view(R.id.home_rb_school)).isChecked());
		ListView students = (ListView) view(R.id.home_lv_students);
		// performClick returns true only when the row has a click listener.
		assertTrue(students.getChildAt(2).performClick());
		idle();
		click(R.id.home_bt_maths);
		assertEquals("Bob", ((TextView) view(R.id.topics_tv_username)).getText().toString());
		ExpandableListView topics = (ExpandableListView) view(R.id.topics_elv_list);
		// Clicking group 0 expands it, so flat position 2 becomes that group's second child;
		// clicking that row opens the session details.
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		idle();
		assertTrue(topics.performItemClick(topics.getChildAt(2), 2, 0));
		idle();
		assertEquals("Bob", ((TextView) view(R.id.header_tv_username)).getText().toString());
		assertEquals("80%", ((TextView) view(R.id.ses_tv_prev_sesscore1)).getText().toString());

		// Two back arrows return from the session details, through the topics screen, to home.
		click(R.id.gal_img_backarrow);
		click(R.id.gal_img_backarrow);
		view(R.id.home_rb_home).performClick();
		assertEquals("home", Utils.getValueFromSharedPreference(activity, "homeorschool"));
		assertEquals(View.GONE, view(R.id.home_lv_students).getVisibility());
		click(R.id.home_bt_maths);
		// In home mode, the topics screen is opened for user id "1" and hides the username label.
		assertEquals("1", current().getArguments().getString("userid"));
		assertEquals(View.INVISIBLE, view(R.id.topics_tv_username).getVisibility());
	}
}
