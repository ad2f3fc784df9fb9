/*
 * Passes messages to Android's debug log, turning a null message into the text "null".
 */
package com.renvenia.galaxy.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class Elog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
