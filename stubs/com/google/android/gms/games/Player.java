// Stand-in for Google Play games services' Player: only the display name the app reads;
// not the real library.
package com.google.android.gms.games;

/**
 * Declares only getDisplayName, unlike the real Player interface, which has more methods such as
 * getPlayerId.
 */
public interface Player {

	String getDisplayName();
}
