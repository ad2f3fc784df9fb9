/*
 * Checks that every move between screens plays the flip transition and lands on the expected
 * fragment. flipsTo runs the main looper one task at a time until the expected screen is current.
 * It inspects the running animation, then lets it finish and checks that the screen is fully
 * visible. The static GalaxyFragment.isBackTransition is shared state: it must be true only while
 * a backward transition runs, and false again afterwards. open and backArrowTo start the move, by
 * a click or by the back arrow.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ExpandableListView;

import com.renvenia.galaxy.animations.FlipAnimation;
import com.renvenia.galaxy.beans.HelpFragment;
import com.renvenia.galaxy.fragments.AddStudentFragment;
import com.renvenia.galaxy.fragments.AlienCard;
import com.renvenia.galaxy.fragments.CompetitionMain;
import com.renvenia.galaxy.fragments.GalaxyFragment;
import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.fragments.RegisterFragment;
import com.renvenia.galaxy.fragments.SessionDetailsFragment;
import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

	/**
	 * After a click or Back: the screen comes in flipping, reversed when going back, and shows
	 * fully once the flip is over.
	 */
	private void flipsTo(Class<?> screen, boolean back) {
		// The fragment change may be posted rather than applied at once. Running single tasks, at
		// most ten, reaches the new screen while its animation is still in progress for the checks
		// below.
		for (int i = 0; i < 10 && !screen.isInstance(current()); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The message is the current fragment, so a failure names the screen that was actually
		// reached.
		assertTrue(current().toString(), screen.isInstance(current()));
		Animation animation = current().getView().getAnimation();
		assertTrue(animation instanceof AnimationSet);
		// The flip must be the second animation in the set, at index 1.
		assertTrue(((AnimationSet) animation).getAnimations().get(1) instanceof FlipAnimation);
		// The flag must match the direction while the animation runs, and idle() must reset it
		// once the animation finishes.
		assertEquals(back, GalaxyFragment.isBackTransition);
		idle();
		assertFalse(GalaxyFragment.isBackTransition);
		// Alpha must be exactly 1 once the animation is over, with zero tolerance.
		assertEquals(1f, current().getView().getAlpha(), 0f);
		assertTrue(current().getView().isShown());
	}

	private void open(int id, Class<?> screen) {
		// performClick returns false when the view has no listener, so this also checks that the
		// button is wired.
		assertTrue(view(id).performClick());
		flipsTo(screen, false);
	}

	private void backArrowTo(Class<?> screen) {
		assertTrue(view(R.id.gal_img_backarrow).performClick());
		flipsTo(screen, true);
	}

	@Test
	public void helpOpensFromHomeAndItsBackArrowReturns() {
		startMain();
		open(R.id.home_bt_help, HelpFragment.class);
		assertTrue(view(R.id.textViewAlienRank).isShown());
		backArrowTo(MainFragment.class);
		assertTrue(view(R.id.home_bt_help).isShown());
	}

	@Test
	public void everyScreensBackArrowReturnsToTheScreenBefore() {
		startMain();
		open(R.id.home_bt_maths, TopicsListingFragment.class);
		open(R.id.topics_bt_aliencard, AlienCard.class);
		backArrowTo(TopicsListingFragment.class);
		open(R.id.topics_bt_competition, CompetitionMain.class);
		backArrowTo(TopicsListingFragment.class);

		ExpandableListView list = (ExpandableListView) view(R.id.topics_elv_list);
		list.expandGroup(0);
		idle();
		// Flat positions count the group header rows: group 0's child 1 is flat position 2.
		// Subtracting the first visible position turns this into an index among the list's child
		// views.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.performItemClick(row, position, 0));
		flipsTo(SessionDetailsFragment.class, false);
		backArrowTo(TopicsListingFragment.class);
		backArrowTo(MainFragment.class);

		// School mode reveals the add-students button, which open() clicks next.
		view(R.id.home_rb_school).performClick();
		idle();
		open(R.id.home_bt_addstudents, AddStudentFragment.class);
		backArrowTo(MainFragment.class);
		// With a stored register id, the register screen's back arrow returns home without the
		// prompt that RegisterTest shows for unregistered users.
		Utils.setValueInSharedPreference(activity, "registerid", "7");
		open(R.id.home_bt_register, RegisterFragment.class);
		backArrowTo(MainFragment.class);
		// Every forward step was undone by the back arrow, so the back stack is empty again.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void backKeyReturnsToTheScreenBeforeAndLeavesFromHome() {
		startMain();
		open(R.id.home_bt_maths, TopicsListingFragment.class);
		open(R.id.topics_bt_aliencard, AlienCard.class);
		activity.onBackPressed();
		flipsTo(TopicsListingFragment.class, true);
		activity.onBackPressed();
		flipsTo(MainFragment.class, true);
		assertFalse(activity.isFinishing());
		// On the home screen, Back finishes the activity instead of flipping to another screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
