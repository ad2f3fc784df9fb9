// Stand-in for Google Play games services' GamesClient: keeps unlocked achievements and
// submitted scores locally so they can be read back; not the real library.
package com.google.android.gms.games;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;

public class GamesClient {

	private Player currentPlayer;
	private final Set<String> unlockedAchievements = new LinkedHashSet<String>();
	private final Map<String, Long> submittedScores = new HashMap<String, Long>();

	public GamesClient() {
	}

	/**
	 * Called by the BaseGameActivity stand-in on sign-in (the local player) and sign-out (null).
	 */
	public void setCurrentPlayer(Player player) {
		this.currentPlayer = player;
	}

	/**
	 * The signed-in player, or null while signed out.
	 */
	public Player getCurrentPlayer() {
		return currentPlayer;
	}

	public Intent getAchievementsIntent() {
		return new Intent("games.SHOW_ACHIEVEMENTS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
	}

	/**
	 * Only records the id in memory, whereas the real client sends the unlock to Google Play games
	 * services.
	 */
	public void unlockAchievement(String id) {
		unlockedAchievements.add(id);
	}

	/**
	 * Keeps the last score submitted for each leaderboard.
	 */
	public void submitScore(String leaderboardId, long score) {
		submittedScores.put(leaderboardId, score);
	}

	public Set<String> getUnlockedAchievements() {
		return Collections.unmodifiableSet(unlockedAchievements);
	}

	public Map<String, Long> getSubmittedScores() {
		return Collections.unmodifiableMap(submittedScores);
	}
}
