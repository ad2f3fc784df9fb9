/*
 * Shared base for the app's Robolectric tests. It resets static state before each test, can start
 * a replacement web service and a local SMTP server, starts MainActivity, and offers helpers to
 * find the current fragment, click views and wait. The app reaches the replacement service because
 * http.proxyHost and http.proxyPort are set as JVM system properties, which RestClientTemp honours
 * through useSystemProperties. stopServers tears all of this down after each test and clears those
 * properties, so one test's servers never serve the next.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.appstore.billing.Billing;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.renvenia.galaxy.beans.AnswerBean;
import com.renvenia.galaxy.fragments.GalaxyFragment;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import egservice.ReplacementServer;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the launcher's splash does and drives it the way a user does.
 */
public class AppTestSupport {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected ReplacementServer server;
	protected GreenMail mail;

	/** The app's static flags and the billing stand-in outlive a test in this JVM. */
	@Before
	public void resetStatics() {
		GalaxyFragment.isBackTransition = false;
		GalaxyFragment.instanceSaved = false;
		Billing.reset();
	}

	/** The replacement web service on this machine; the JVM's proxy settings lead the app's hosts to it. */
	protected void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		server = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** A local SMTP server, found by JavaMail through mail.smtp.host and mail.smtp.port. */
	protected void startMail() {
		// Port 0 again, so each test's SMTP server gets a free port, read back from getSmtp.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		mail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
	}

	@After
	public void stopServers() {
		// Only a test that started the activity has a controller to shut down.
		if (controller != null) {
			controller.pause().stop().destroy(); // stops a competition clock and the image loader
		}
		for (String key : new String[] { "http.proxyHost", "http.proxyPort", "mail.smtp.host",
				"mail.smtp.port" }) {
			System.clearProperty(key);
		}
		if (server != null) {
			server.stop();
		}
		if (mail != null) {
			mail.stop();
		}
	}

	protected void set(String key, String value) {
		Utils.setValueInSharedPreference(RuntimeEnvironment.getApplication(), key, value);
	}

	protected MainActivity startMain() {
		// setup takes the activity through create, start and resume; idle then lets the first
		// fragment transaction finish.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs what the main looper has due, fragment transactions and animations included. */
	protected void idle() {
		// Advances the paused main looper by two seconds of simulated time, running everything
		// that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Runs start while the proxy answers nothing, recreates the activity as a rotation does, then
	 * lets the replacement server answer.
	 */
	protected void recreateWhileLoading(Callable<?> start) throws Exception {
		// A bound socket that never accepts: connections wait in its backlog of 5 and get no
		// reply, so the request begun by start hangs.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		start.call();
		// The proxy port points back at the real server before the activity is recreated, so
		// requests made after recreation get answers.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		controller.recreate();
		activity = controller.get();
		silent.close();
	}

	/** Waits for background work (an AsyncTask) until the condition holds on the main thread. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty-second limit, checked each round; the 20 ms sleep between rounds gives the
		// background thread time to run.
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
		// Looks only inside the current fragment's view, so views of a dialog need clickInDialog
		// instead.
		return current().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits until the question screen shows its questions, at the given "Question n of m". */
	protected void waitForQuestion(String number) throws Exception {
		waitFor(() -> current() instanceof QuestionsFragment
				&& view(R.id.rlv_quesmain).getVisibility() == View.VISIBLE
				&& text(R.id.ques_tv_currentquestion).equals(number));
	}

	private static final int[] OPTIONS = { R.id.ques_imv_ans1option, R.id.ques_imv_ans2option,
			R.id.ques_imv_ans3option, R.id.ques_imv_ans4option, R.id.ques_imv_ans5option };

	/** Taps the option button of a right (or a wrong) answer of the question shown. */
	protected void answer(boolean right) {
		// The second word of "Question n of m" is n, used as a 1-based index into the fragment's
		// question list.
		String shown = text(R.id.ques_tv_currentquestion).split(" ")[1];
		ArrayList<AnswerBean> answers = ((QuestionsFragment) current()).getQuestionList()
				.get(Integer.parseInt(shown) - 1).getAnswers();
		for (int i = 0; i < answers.size(); i++) {
			// Clicks the first answer whose correctness matches; if none matches, nothing is
			// clicked.
			if (answers.get(i).isCorrect() == right) {
				click(OPTIONS[i]);
				return;
			}
		}
	}

	protected void click(int id) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// view that would ignore the tap.
		assertTrue(view(id).performClick());
		idle();
	}

	/** Clicks a view of the latest dialog. */
	protected void clickInDialog(int id) {
		// Uses the dialog Robolectric saw shown last, so a newer dialog hides an older one from
		// this helper.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		idle();
	}
}
