/*
 * Checks the subject topic lists. Main topics are groups that expand into a header row and sub
 * topic rows, which show last and overall scores and a star. Rows past a subject's free ones are
 * locked, and an allowed Billing purchase unlocks them. The static saveSession writes sessions
 * straight into GalaxyDB and is shared with TopicDetailsTest. The row helpers map flat list
 * positions to children on screen, and the h1000dp qualifier gives a tall screen for the rows
 * checked here.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.appstore.billing.Billing;
import com.renvenia.galaxy.adapters.ExpandableTopicsAdapter;
import com.renvenia.galaxy.beans.QuestionBean;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.SessionDetailsFragment;
import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TopicListTest extends AppTestSupport {

	/** Saves a session the way QuestionsFragment.saveSession does; time orders the sessions. */
	static void saveSession(String topicId, String userId, int correct, int total, long time) {
		SessionBean session = new SessionBean();
		session.setSesionDate(String.valueOf(time));
		// The score is correct over total rounded to a whole percent, e.g. 7 of 12 gives
		// round(58.33) = 58.
		session.setSessionScore(String.valueOf(Math.round(correct * 100f / total)));
		session.setSessionTopicID(topicId);
		session.setSessionCorrectQuestions(String.valueOf(correct));
		session.setSessionTotalQuestions(String.valueOf(total));
		session.setSessionUserID(userId);
		// Uses the application context, so sessions can be seeded before startMain. An empty
		// question list saves the session alone.
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication()).open();
		// The save must report success, so a failed insert fails the test here.
		assertTrue(db.saveQuestionsForReview(new ArrayList<QuestionBean>(), session));
		db.close();
	}

	private ExpandableListView list() {
		return (ExpandableListView) view(R.id.topics_elv_list);
	}

	/** Taps the row at the flat position, as a finger on the list does. */
	private void tap(int flat) {
		ExpandableListView list = list();
		list.performItemClick(row(flat), flat, 0);
		idle();
	}

	private View row(int flat) {
		// getChildAt indexes only the rows on screen, so the first visible position is subtracted.
		return list().getChildAt(flat - list().getFirstVisiblePosition());
	}

	private String text(int flat, int id) {
		return ((TextView) row(flat).findViewById(id)).getText().toString();
	}

	private int lock(int flat) {
		return row(flat).findViewById(R.id.subtopic_header_lisrow_locker).getVisibility();
	}

	@Test
	public void mainTopicsExpandToSubTopicsWithScoresAndOpenTheirDetails() {
		// Topic 1 is 90% then 40%, so last is 40% and overall is (9 + 4) of 20 = 65%. Topic 2 has
		// a single 9 of 9 session.
		saveSession("1", "1", 9, 10, 1000);
		saveSession("1", "1", 4, 10, 2000);
		saveSession("2", "1", 9, 9, 1000);
		startMain();
		click(R.id.home_bt_maths);
		assertEquals("Maths", ((TextView) view(R.id.headertitle)).getText().toString());
		assertEquals(3, list().getCount());
		tap(0);
		// Expanding the first group adds its header row plus three sub topics, flat rows 1 to 4.
		assertEquals(3 + 4, list().getCount());
		assertEquals("Topics", text(1, R.id.subtopic_header_lisrow_topicname));
		assertEquals("Add & Subtract", text(2, R.id.subtopic_header_lisrow_topicname));
		assertEquals("40%", text(2, R.id.subtopic_header_lisrow_lastsesscore));
		assertEquals("65%", text(2, R.id.subtopic_header_lisrow_overalscore));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.subtopic_header_lisrow_imgalstar).getVisibility());
		assertEquals("Mental Math", text(3, R.id.subtopic_header_lisrow_topicname));
		assertEquals("100%", text(3, R.id.subtopic_header_lisrow_lastsesscore));
		assertEquals(View.INVISIBLE, row(3).findViewById(R.id.subtopic_header_lisrow_imgalstar).getVisibility());
		// A sub topic with no session shows "-".
		assertEquals("-", text(4, R.id.subtopic_header_lisrow_lastsesscore));
		// The adapter names a tapped child as its row shows it.
		assertEquals("Mental Math", ((ExpandableTopicsAdapter) list().getExpandableListAdapter()).getTopicName(0, 2));

		tap(2);
		assertTrue(current() instanceof SessionDetailsFragment);
		assertEquals("1", current().getArguments().getString("topicid"));
		assertEquals("Add & Subtract", ((TextView) view(R.id.sess_title)).getText().toString());
	}

	@Test
	public void rowsPastTheFreeOnesStayLockedUntilAnAllowedPurchase() {
		startMain();
		click(R.id.home_bt_maths);
		tap(0);
		// Row 2 is free and row 3 is locked.
		assertEquals(View.GONE, lock(2));
		assertEquals(View.VISIBLE, lock(3));
		// With purchases refused, tapping a locked row leaves the list shown and the row still
		// locked.
		tap(3);
		assertTrue(current() instanceof TopicsListingFragment);
		assertEquals(View.VISIBLE, lock(3));

		Billing.allowPurchase("Maths");
		// With the purchase allowed, tapping another locked row buys Maths, and every Maths row
		// unlocks.
		tap(4);
		assertTrue(Billing.isPurchased("Maths"));
		assertEquals(View.GONE, lock(3));
		assertEquals(View.GONE, lock(4));
		tap(3);
		// The unlocked row 3 now opens the details of topic "2".
		assertEquals("2", current().getArguments().getString("topicid"));
		click(R.id.gal_img_backarrow);
		assertTrue(current() instanceof TopicsListingFragment);
		// The purchase is still in effect after coming back.
		assertEquals(View.GONE, lock(3));
	}

	@Test
	public void languageLeavesThreeRowsOpenAndReadingOne() {
		startMain();
		click(R.id.home_bt_language);
		tap(0);
		// Language has rows 2 to 4 free (three) and row 5 locked; Reading has only row 2 free.
		assertEquals(View.GONE, lock(4));
		assertEquals(View.VISIBLE, lock(5));
		activity.onBackPressed();
		idle();
		click(R.id.home_bt_reading);
		tap(0);
		assertEquals("Key Details", text(2, R.id.subtopic_header_lisrow_topicname));
		assertEquals(View.GONE, lock(2));
		assertEquals(View.VISIBLE, lock(3));
	}
}
