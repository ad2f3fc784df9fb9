/*
 * Runs the app's start for a person to watch rather than to assert on. Both servers listen on free
 * local ports, and the standard HTTP proxy and SMTP system properties are pointed at them. The
 * splash screen is built, then polled until it starts its next activity. MainActivity is built
 * from that intent, and the visible text of each screen is printed.
 */
package com.renvenia.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import egservice.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric (README: mvn test -Dtest=StartApp): the replacement
 * web service and a local mail server on this machine, SplashScreen, then after its two seconds
 * MainActivity, whose home screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which getPort() then reports.
		ReplacementServer server = ReplacementServer.start(0);
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		mail.start();
		// Java's HTTP connections honour these standard proxy properties, so the app's web
		// requests reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		System.out.println("web service replacement on 127.0.0.1:" + server.getPort()
				+ ", mail server on 127.0.0.1:" + mail.getSmtp().getPort());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		print("Splash screen", splash.getWindow().getDecorView());
		Intent next = null;
		// The splash starts MainActivity on a timer, so it is polled every 100 ms; there is no
		// time limit.
		while (next == null) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// Building MainActivity from the splash's own intent passes on anything the splash put
		// into it.
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		idle();
		print("Home screen (" + current().getClass().getSimpleName() + ")", current().getView());
		mail.stop();
		server.stop();
	}

	private void print(String title, View root) {
		System.out.println("== " + title);
		printTexts(root);
	}

	private void printTexts(View view) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
