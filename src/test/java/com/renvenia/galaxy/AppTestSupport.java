package com.renvenia.galaxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvenia.galaxy.iicciap.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the launcher's splash does and drives it the way a user does.
 */
public class AppTestSupport {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected MainActivity startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs what the main looper has due, fragment transactions and animations included. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits for background work (an AsyncTask) until the condition holds on the main thread. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
	}

	protected View view(int id) {
		return current().getView().findViewById(id);
	}

	protected void click(int id) {
		assertTrue(view(id).performClick());
		idle();
	}
}
