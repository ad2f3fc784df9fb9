/*
 * Static helpers over one private shared preferences file named by PREFERENCES, so every screen
 * reads and writes the same keys. Writes use commit, which stores to disk before returning. The
 * font helpers either load a typeface from the app's assets or use the system sans-serif family.
 * calculateInSampleSize scales a picture to fit a box.
 */
package com.renvenia.galaxy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Settings kept in one shared preferences file, and the fonts of the screens.
 */
public class Utils {

	private static final String PREFERENCES = "galaxy";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Tells a key never written apart from one written as "", which getValueFromSharedPreference
	 * cannot.
	 */
	public static boolean sharedPreferenceContains(Context context, String key) {
		return getPreferences(context).contains(key);
	}

	/**
	 * Returns "" for a key never written.
	 */
	public static String getValueFromSharedPreference(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void setValueInSharedPreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removesharedPreferenceKey(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * Returns 0 for a key never written.
	 */
	public static int getIntValueFromSharedPreference(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void setIntValueInSharedPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setDefaultFont(TextView textView, Context context) {
		// Each call loads the font file from assets anew.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GIL_____.TTF"));
	}

	public static void setDefaultFontBold(TextView textView, Context context) {
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GILB____.TTF"));
	}

	public static void setRoboto(TextView textView, Context context) {
		textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
	}

	public static void setRobotoBold(TextView textView, Context context) {
		textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
	}

	/**
	 * The factor to divide a width and height by so that both fit within the maximum; 1 when
	 * they already fit.
	 */
	public static float calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
		// The larger of the two ratios wins, with 1 as the floor; for 1200 by 600 in a 400 by 400
		// box the ratios are 3 and 1.5, so the answer is 3, giving 400 by 200.
		return Math.max(1f, Math.max((float) width / maxWidth, (float) height / maxHeight));
	}
}
