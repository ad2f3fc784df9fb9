/*
 * Checks the more-apps screen against the local test server that is started before each test. With
 * the server up, the list fills in the background with three apps, and then their icons load. With
 * the server stopped, the no-connection alert appears and the list never gets an adapter.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.fragments.MoreAppsFragment;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		// Each test begins with a running server; the no-server test stops it itself.
		startServer();
	}

	private ListView list() {
		return (ListView) view(R.id.moreapp_lisv);
	}

	@Test
	public void listsTheServersAppsWithTheirIcons() throws Exception {
		startMain();
		click(R.id.home_bt_moreapps);
		assertTrue(current() instanceof MoreAppsFragment);
		// The list is filled off the main thread, so the test polls until the adapter is set and
		// all three rows are laid out before it reads them.
		waitFor(() -> list().getAdapter() != null && list().getChildCount() == 3);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("Galaxy Math Grade 3", ((TextView) list().getChildAt(0)
				.findViewById(R.id.morapp_lis_row_tv_appname)).getText().toString());
		assertEquals("Spelling practice with word lists.", ((TextView) list().getChildAt(2)
				.findViewById(R.id.morapp_lis_row_tv_appdesc)).getText().toString());
		// Icons arrive after the row texts, so each row is polled until its ImageView has a
		// drawable.
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) list().getChildAt(i).findViewById(R.id.morapp_lis_row_appimage);
			waitFor(() -> icon.getDrawable() != null);
		}
		click(R.id.gal_img_backarrow);
		assertTrue(current() instanceof MainFragment);
	}

	@Test
	public void noServerGivesTheNoConnectionAlert() throws Exception {
		// The proxy now points at a closed port.
		server.stop();
		server = null;
		startMain();
		click(R.id.home_bt_moreapps);
		String expected = activity.getString(R.string.alert_error_mess_noserverconnection);
		// The failure is reported asynchronously, so the latest dialog is polled until it is
		// showing with the no-connection text.
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView message = (TextView) dialog.findViewById(R.id.alrtcom_message);
			return message != null && dialog.isShowing() && expected.equals(message.getText().toString());
		});
		// A failed load leaves the list without an adapter.
		assertEquals(null, list().getAdapter());
	}
}
