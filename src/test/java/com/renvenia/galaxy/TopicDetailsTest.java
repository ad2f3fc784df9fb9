/*
 * Covers the topic details screen reached from the Maths topic list. Sessions seeded with
 * TopicListTest.saveSession show as the last three rows, each with a summary dialog and a star.
 * Start Study opens QuestionsFragment, and after a local sign-in the details screen unlocks games
 * achievements from the subject's scores. The "showrate" preference makes details ask for a rating
 * once. Tests seed the database before startMain, and openMathsTopic works from either the home
 * screen or the topic list.
 */
package com.renvenia.galaxy;

import static com.renvenia.galaxy.TopicListTest.saveSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.fragments.SessionDetailsFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailsTest extends AppTestSupport {

	/**
	 * One day in milliseconds, used to space the saved sessions a day apart.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** March 05, 2024, noon UTC. */
	private static final long MARCH_5 = 1709640000000L;

	/** From the home screen or the topic list: Maths, its first main topic, the sub topic row. */
	private void openMathsTopic(int flat) {
		// Tap Maths only from home; after the back arrow the topic list is already shown.
		if (current() instanceof MainFragment) {
			click(R.id.home_bt_maths);
		}
		ExpandableListView list = (ExpandableListView) view(R.id.topics_elv_list);
		// Group 0 can stay expanded after coming back, and tapping its header again would collapse
		// it, so it is tapped only while closed.
		if (!list.isGroupExpanded(0)) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			idle();
		}
		// Flat 2 is the first sub topic, since flat 1 is the header row. getChildAt gets the flat
		// position directly, which matches only while the first visible position is 0.
		list.performItemClick(list.getChildAt(flat), flat, 0);
		idle();
		assertTrue(current() instanceof SessionDetailsFragment);
	}

	@Test
	public void detailsShowTheLastThreeSessionsTheirSummariesAndStartStudy() throws Exception {
		// Four sessions a day apart; the newest three are listed, newest first.
		saveSession("1", "1", 5, 10, MARCH_5);
		saveSession("1", "1", 10, 10, MARCH_5 + DAY);
		saveSession("1", "1", 7, 12, MARCH_5 + 2 * DAY);
		saveSession("1", "1", 9, 10, MARCH_5 + 3 * DAY);
		startMain();
		openMathsTopic(2);
		assertEquals("2.OA.1", text(R.id.sess_tv_topicid));
		assertEquals("Solve one- and two-step word problems using addition and subtraction within 100.",
				text(R.id.sess_tv_topicdet));
		assertEquals("March 08, 2024", text(R.id.ses_tv_prev_datecomp1));
		// Row 1 is the newest, 9 of 10 (90%), and shows the star; row 2, 7 of 12, does not.
		assertEquals("9 of 10", text(R.id.ses_tv_prev_numcorrect1));
		assertEquals("90%", text(R.id.ses_tv_prev_sesscore1));
		assertEquals(View.VISIBLE, view(R.id.ses_imv_prev_galstar1).getVisibility());
		assertEquals("7 of 12", text(R.id.ses_tv_prev_numcorrect2));
		assertEquals(View.INVISIBLE, view(R.id.ses_imv_prev_galstar2).getVisibility());
		// Row 3 is the 10 of 10 session; the oldest, 5 of 10, is not listed.
		assertEquals("March 06, 2024", text(R.id.ses_tv_prev_datecomp3));
		assertEquals("100%", text(R.id.ses_tv_prev_sesscore3));
		assertEquals("90%", text(R.id.sess_tv_ov_lasssesscore));
		// 81% matches the three listed sessions, (10 + 7 + 9) of (10 + 12 + 10) = 26/32 = 81.25%,
		// not all four sessions (31/42, about 74%).
		assertEquals("81%", text(R.id.sess_tv_ov_overscore));
		assertEquals(View.VISIBLE, view(R.id.sess_tv_ov_imgalstar).getVisibility());

		click(R.id.lin_prevliscont2);
		Dialog summary = ShadowDialog.getLatestDialog();
		assertTrue(summary.isShowing());
		assertEquals("12", text(summary, R.id.alt_review_totalques));
		assertEquals("7", text(summary, R.id.alt_review_correct));
		assertEquals("5", text(summary, R.id.alt_review_missed));
		// 7 of 12 is 58.3%, shown as 58%.
		assertEquals("58%", text(summary, R.id.alt_review_score));
		assertEquals(View.VISIBLE, summary.findViewById(R.id.alt_bt_review).getVisibility());
		assertEquals("Back to Topic", text(summary, R.id.alt_bt_backtostudy));
		summary.findViewById(R.id.alt_bt_backtostudy).performClick();
		assertFalse(summary.isShowing());
		click(R.id.lin_prevliscont3);
		// The all-correct session has nothing to review, so Review is hidden.
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.alt_bt_review).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.alt_bt_backtostudy).performClick();

		startServer();
		click(R.id.sess_bt_startstudy);
		assertTrue(current() instanceof QuestionsFragment);
		assertEquals(0, current().getArguments().getInt("quiztype"));
		// The topic id argument is "1", the id the sessions were saved under.
		assertEquals("1", current().getArguments().getString("topicid"));
	}

	@Test
	public void galaxyStarAchievementsUnlockAtHalfAndAllOfTheSubjectsStars() {
		for (int topic = 1; topic <= 3; topic++) {
			saveSession(String.valueOf(topic), "1", 8, 10, MARCH_5);
		}
		saveSession("4", "1", 9, 9, MARCH_5);
		startMain();
		activity.beginUserInitiatedSignIn();
		// The client is read once after sign-in. The set it returns is a read-only view of the
		// client's own set, so later unlocks show up in it.
		Set<String> unlocked = activity.getGamesClient().getUnlockedAchievements();
		openMathsTopic(2);
		assertTrue(unlocked.isEmpty());

		saveSession("4", "1", 10, 10, MARCH_5 + DAY);
		click(R.id.gal_img_backarrow);
		// Achievements are checked when details open, so each change is followed by leaving and
		// reopening the topic.
		openMathsTopic(2);
		assertEquals(Set.of(activity.getString(R.string.achievement_math_star)), unlocked);

		for (int topic = 5; topic <= 9; topic++) {
			saveSession(String.valueOf(topic), "1", 10, 10, MARCH_5);
		}
		click(R.id.gal_img_backarrow);
		openMathsTopic(2);
		assertTrue(unlocked.contains(activity.getString(R.string.achievement_math_super_star)));
		// Only Maths achievements unlock; the language arts one stays locked.
		assertFalse(unlocked.contains(activity.getString(R.string.achievement_language_arts_star)));
	}

	@Test
	public void rateSureOpensTheStorePageAndIsNeverAskedAgain() {
		// Set before the app starts, so the first details screen asks for a rating; opening it
		// removes the key.
		Utils.setValueInSharedPreference(RuntimeEnvironment.getApplication(), "showrate", "");
		startMain();
		openMathsTopic(2);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertFalse(Utils.sharedPreferenceContains(activity, "showrate"));
		rate.findViewById(R.id.alt_feed_sure).performClick();
		assertFalse(rate.isShowing());
		// Sure records "userrated" and starts a view intent for the app's store page.
		assertTrue(Utils.sharedPreferenceContains(activity, "userrated"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		click(R.id.gal_img_backarrow);
		// Even with "showrate" set again, no new dialog appears and the key is still cleared.
		Utils.setValueInSharedPreference(activity, "showrate", "");
		int shown = ShadowDialog.getShownDialogs().size();
		openMathsTopic(2);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(Utils.sharedPreferenceContains(activity, "showrate"));
	}

	@Test
	public void rateNotNowOnlyClosesAndTheNextDetailsDoNotAskWithoutANewSession() {
		Utils.setValueInSharedPreference(RuntimeEnvironment.getApplication(), "showrate", "");
		startMain();
		openMathsTopic(2);
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.alt_fedd_notnw).performClick();
		assertFalse(rate.isShowing());
		// Not now records nothing and starts no activity.
		assertFalse(Utils.sharedPreferenceContains(activity, "userrated"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(R.id.gal_img_backarrow);
		// The key was removed on the first open, so without a new session setting it the details
		// do not ask again.
		int shown = ShadowDialog.getShownDialogs().size();
		openMathsTopic(2);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
