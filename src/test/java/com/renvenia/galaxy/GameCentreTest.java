/*
 * Checks the game centre dialog and how competition scores and galaxy stars turn into achievements
 * and leaderboard scores. The GamesClient that the activity returns records unlocked achievements
 * and submitted scores, which the tests read back. tap clicks a dialog button, runs the looper,
 * and returns the next activity started for result, or null when the tap only raised an alert.
 * Every unlock and leaderboard check depends on being signed in first.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.GamesClient;
import com.renvenia.galaxy.fragments.CompetitionMain;
import com.renvenia.galaxy.fragments.GalaxyFragment;
import com.renvenia.galaxy.iicciap.R;

import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCentreTest extends AppTestSupport {

	/**
	 * Taking the next started activity also consumes it, so each tap sees only what it started.
	 */
	private IntentForResult tap(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
		idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Null means no activity was launched. The alert is dismissed so the next check finds a fresh
	 * one.
	 */
	private void assertSignInAlert(IntentForResult started, String message) {
		assertNull(started);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	/**
	 * Signed in shows "Sign Out" and the user name and hides the title, and signed out is the
	 * reverse.
	 */
	private void assertLook(Dialog dialog, boolean signedIn) {
		assertEquals(signedIn ? "Sign Out" : "Sign In",
				((TextView) dialog.findViewById(R.id.gam_bt_signinout)).getText().toString());
		assertEquals(signedIn ? View.GONE : View.VISIBLE,
				dialog.findViewById(R.id.altgamecen_title).getVisibility());
		assertEquals(signedIn ? View.VISIBLE : View.GONE,
				dialog.findViewById(R.id.altgamecen_username).getVisibility());
	}

	@Test
	public void signInOpensAchievementsAndTheSubjectsLeaderboard() {
		// These static fields can keep values left by an earlier test in the same run, so they are
		// reset before navigating.
		GalaxyFragment.isBackTransition = GalaxyFragment.instanceSaved = false;
		startMain();
		click(R.id.home_bt_maths);
		click(R.id.topics_bt_competition);
		assertTrue(current() instanceof CompetitionMain);
		click(R.id.comp_imbut_gamecenter);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertLook(dialog, false);
		assertSignInAlert(tap(dialog, R.id.gam_bt_achieve), "Please sign in to view Achievements");
		assertSignInAlert(tap(dialog, R.id.gam_bt_lead), "Please sign in to view LeaderBoards");

		// Signing in completes within the tap, so the dialog's look is checked straight after.
		tap(dialog, R.id.gam_bt_signinout);
		assertLook(dialog, true);
		assertEquals("Welcome Player",
				((TextView) dialog.findViewById(R.id.altgamecen_username)).getText().toString());
		assertEquals("games.SHOW_ACHIEVEMENTS", tap(dialog, R.id.gam_bt_achieve).intent.getAction());
		IntentForResult board = tap(dialog, R.id.gam_bt_lead);
		assertEquals("games.SHOW_LEADERBOARD", board.intent.getAction());
		// The Maths leaderboard is chosen because the dialog was opened from the Maths
		// competition.
		assertEquals(activity.getString(R.string.leaderboard_math), board.intent.getStringExtra("leaderboard"));

		tap(dialog, R.id.gam_bt_signinout);
		assertLook(dialog, false);
		assertSignInAlert(tap(dialog, R.id.gam_bt_lead), "Please sign in to view LeaderBoards");
	}

	private void assertUnlocked(GamesClient games, int... ids) {
		HashSet<String> expected = new HashSet<String>();
		for (int id : ids) {
			expected.add(activity.getString(id));
		}
		// The sets must be equal, so an unexpected extra unlock fails too.
		assertEquals(expected, games.getUnlockedAchievements());
	}

	@Test
	public void scoresAndStarsUnlockExactlyTheNamedAchievements() {
		startMain();
		GamesClient games = activity.getGamesClient();
		// Signed out: nothing is recorded.
		activity.updateScoreInGameCentre(9500, "Maths");
		activity.updateGalaxyStarInGameCentre(7, 7, "Maths");
		assertUnlocked(games);
		assertTrue(games.getSubmittedScores().isEmpty());

		activity.beginUserInitiatedSignIn();
		// The other subjects' leaderboards, opened while signed in.
		String[] subjects = { "Language", "Reading" };
		int[] boards = { R.string.leaderboard_language_arts, R.string.leaderboard_reading };
		for (int i = 0; i < 2; i++) {
			activity.showGameCenterSelection(subjects[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertLook(dialog, true);
			IntentForResult started = tap(dialog, R.id.gam_bt_lead);
			// The request code follows the subject: Language 2, Reading 3.
			assertEquals(i + 2, started.requestCode);
			assertEquals(activity.getString(boards[i]), started.intent.getStringExtra("leaderboard"));
		}

		// Stars: half of the maximum (rounded down) and the maximum.
		activity.updateGalaxyStarInGameCentre(2, 7, "Maths");
		activity.updateGalaxyStarInGameCentre(3, 7, "Language");
		activity.updateGalaxyStarInGameCentre(7, 7, "Reading");
		assertUnlocked(games, R.string.achievement_language_arts_star,
				R.string.achievement_reading_star, R.string.achievement_reading_super_star);

		// Scores: from 7000 copper, 8000 silver, 9000 gold; each is submitted.
		activity.updateScoreInGameCentre(6999, "Reading");
		activity.updateScoreInGameCentre(8500, "Maths");
		activity.updateScoreInGameCentre(9000, "Language");
		assertUnlocked(games, R.string.achievement_language_arts_star,
				R.string.achievement_reading_star, R.string.achievement_reading_super_star,
				R.string.achievement_math_copper_medallion, R.string.achievement_math_silver_medallion,
				R.string.achievement_language_arts_copper_medallion,
				R.string.achievement_language_arts_silver_medallion,
				R.string.achievement_language_arts_gold_medallion);
		Map<String, Long> scores = games.getSubmittedScores();
		// One score is kept per leaderboard, and a score below every medal is still submitted.
		assertEquals(3, scores.size());
		assertEquals(6999L, (long) scores.get(activity.getString(R.string.leaderboard_reading)));
		assertEquals(8500L, (long) scores.get(activity.getString(R.string.leaderboard_math)));
		assertEquals(9000L, (long) scores.get(activity.getString(R.string.leaderboard_language_arts)));
	}
}
