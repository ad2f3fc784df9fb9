/*
 * Shows a splash screen whose background follows the stored "themecolor" preference, then after
 * two seconds on a background thread opens MainActivity and finishes itself. onDestroy interrupts
 * that wait so a destroyed splash launches nothing.
 */
package com.renvenia.galaxy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

public class SplashScreen extends Activity {

	/** The two-second wait; interrupted when this splash is destroyed (Back or rotation). */
	private Thread splashWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		setFonts();
		RelativeLayout rlv = (RelativeLayout) findViewById(R.id.rlmain);

		// When no theme is stored, the background uses theme_alien_green.
		if (Utils.sharedPreferenceContains(this, "themecolor")) {
			Elog.d("splash",
					"Theme set : "
							+ Utils.getValueFromSharedPreference(this,
									"themecolor"));
			rlv.setBackgroundColor(getColorForKey(Utils
					.getValueFromSharedPreference(this, "themecolor")));
		} else {
			Elog.d("splash", "THEME : not se tdefault to green");

			rlv.setBackgroundColor(getResources().getColor(
					R.color.theme_alien_green));
		}

		// Waits two seconds off the main thread. If interrupted, the splash is gone and it starts nothing.
		splashWait = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					return;
				}
				Intent mainIntent = new Intent(SplashScreen.this,
						MainActivity.class);
				SplashScreen.this.startActivity(mainIntent);
				SplashScreen.this.finish();

			}
		});
		splashWait.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashWait.interrupt();
	}

	public void setFonts() {
		Typeface typeFaceNormal = Typeface.createFromAsset(getAssets(),
				"fonts/GIL_____.TTF");

		TextView mTwCopyRight = (TextView) findViewById(R.id.set_tv_copyright);
		mTwCopyRight.setTypeface(typeFaceNormal);

	}

	/**
	 * "blue", "orange" and "purple" map to their own colours; any other stored value falls back to
	 * theme_color_green, which is a different resource from the theme_alien_green used when no
	 * preference exists.
	 */
	private int getColorForKey(String key) {
		return key.equals("blue") ? getResources().getColor(
				R.color.theme_color_blue) : key.equals("orange") ? getResources()
				.getColor(R.color.theme_color_orange) : key.equals("purple") ? getResources()
				.getColor(R.color.theme_color_purple) : getResources().getColor(R.color.theme_color_green);
	}
}
