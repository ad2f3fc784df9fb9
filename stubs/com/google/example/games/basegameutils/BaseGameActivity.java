// Stand-in for Google Play games services' BaseGameActivity: a local sign-in that lets the
// app's code run; not the real library.
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;

/**
 * The sign-in state lives in the activity: each new activity starts signed out, and
 * beginUserInitiatedSignIn() signs in a local player named "Player".
 */
public abstract class BaseGameActivity extends FragmentActivity {

	private boolean signedIn = false;
	private GamesClient gamesClient;

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public boolean isSignedIn() {
		return signedIn;
	}

	/**
	 * Signs the local player in at once and calls onSignInSucceeded().
	 */
	public void beginUserInitiatedSignIn() {
		// Signs in at once and cannot fail, while the real helper connects to Google Play games
		// services asynchronously and may call onSignInFailed.
		signedIn = true;
		getGamesClient().setCurrentPlayer(new Player() {
			@Override
			public String getDisplayName() {
				return "Player";
			}
		});
		onSignInSucceeded();
	}

	public void signOut() {
		signedIn = false;
		getGamesClient().setCurrentPlayer(null);
	}

	/**
	 * The local sign-in never fails, so there is no error: always null.
	 */
	public String getSignInError() {
		return null;
	}

	/**
	 * The same GamesClient for the life of this activity.
	 */
	public GamesClient getGamesClient() {
		if (gamesClient == null) {
			gamesClient = new GamesClient();
		}
		return gamesClient;
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}
}
