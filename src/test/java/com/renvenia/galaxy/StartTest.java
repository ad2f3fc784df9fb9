/*
 * Checks the splash screen. It paints its background from the stored theme, with green as the
 * fallback. After at least two seconds of real time it finishes and starts MainActivity, which
 * opens on the home screen. It starts MainActivity once if it was recreated, as on rotation, and
 * never if the user left it first.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	private int splashColour(SplashScreen splash) {
		return ((ColorDrawable) splash.findViewById(R.id.rlmain).getBackground()).getColor();
	}

	@Test
	public void splashOpensTheHomeScreenAfterTwoSeconds() throws Exception {
		// Wall-clock time is used, because the delay is checked by real-time polling.
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(splash.getResources().getColor(R.color.theme_alien_green), splashColour(splash));
		waitFor(() -> splash.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		idle();
		assertTrue(current() instanceof MainFragment);
		assertTrue(view(R.id.home_bt_maths).isShown());
	}

	@Test
	public void aRotatedSplashOpensHomeOnceAndALeftOneNever() throws Exception {
		ActivityController<SplashScreen> rotated = Robolectric.buildActivity(SplashScreen.class).setup();
		// Recreating stands for a rotation; only one MainActivity start may follow.
		rotated.recreate();
		waitFor(() -> rotated.get().isFinishing());
		// The extra 300 ms gives a second timer, if there were one, time to fire.
		Thread.sleep(300);
		assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
		// getNextStartedActivity consumes what it returns, so null here means only one start was
		// recorded.
		assertNull(shadowOf(rotated.get()).getNextStartedActivity());

		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		left.get().onBackPressed();
		// After Back and destroy, waiting 2300 ms outlasts the two-second delay, and no start may
		// appear.
		left.pause().stop().destroy();
		Thread.sleep(2300);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void splashUsesTheStoredThemeColour() {
		// Stored before the splash is created, because it reads the theme as it starts.
		Utils.setValueInSharedPreference(RuntimeEnvironment.getApplication(), "themecolor", "purple");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(splash.getResources().getColor(R.color.theme_color_purple), splashColour(splash));
	}
}
