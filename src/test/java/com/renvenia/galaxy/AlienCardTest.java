/*
 * Robolectric tests of the alien card screen, reached from the home screen through Maths and the
 * topics screen. They check the rank title, the pager's current page and the rating dots picture
 * against the stars a student has earned. They also check that an unlocked card flips between its
 * two faces on tap. Sessions are written straight into the database through
 * DatabaseTest.saveSession before the screen opens, and the screen is reopened after more are
 * saved.
 */
package com.renvenia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.AlienCard;
import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlienCardTest extends AppTestSupport {

	private ViewPager pager() {
		return (ViewPager) view(R.id.pager);
	}

	private String rank() {
		return ((TextView) view(R.id.alien_tv_currentrank)).getText().toString();
	}

	/**
	 * Robolectric's shadow records the resource a drawable was made from, which is how the tests
	 * compare pictures.
	 */
	private int resId(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The unlocked card showing the given face, or the locked card whose text holds the given words. */
	private View card(int face, String words) {
		for (int i = 0; i < pager().getChildCount(); i++) {
			View page = pager().getChildAt(i);
			ImageView flip = (ImageView) page.findViewById(R.id.flipView);
			String text = ((TextView) page.findViewById(R.id.pageradapt_tv)).getText().toString();
			// A shown flip image is matched by picture and a hidden one by the card text, so
			// callers pass 0 for face when looking for a locked card and null for words when
			// looking for an unlocked one.
			if (flip.isShown() ? flip.getDrawable() != null && resId(flip) == face
					: words != null && text.contains(words)) {
				return page;
			}
		}
		throw new AssertionError("no card " + face + " " + words);
	}

	private void openAlienCard() {
		startMain();
		click(R.id.home_bt_maths);
		click(R.id.topics_bt_aliencard);
		assertTrue(current() instanceof AlienCard);
	}

	@Test
	public void newStudentIsASpaceCadetAndFlipsTheFirstCard() {
		openAlienCard();
		assertEquals("Level 1 : SPACE CADET", rank());
		assertEquals(0, pager().getCurrentItem());
		assertEquals(R.drawable.dots1, resId((ImageView) view(R.id.alien_imv_rating)));
		// The level 2 card needs a tenth of the nine Maths stars, rounded up: one.
		View locked = card(0, "You have not earned your level 2 ranking.\nEarn 1 more Galaxy Stars to unlock"
				+ " your card for Level 2.");
		// A locked card hides its flip image entirely.
		assertEquals(View.GONE, locked.findViewById(R.id.flipView).getVisibility());

		click(R.id.alien_bt_next);
		assertEquals(1, pager().getCurrentItem());
		assertEquals(R.drawable.dots2, resId((ImageView) view(R.id.alien_imv_rating)));
		// Two taps back from page 1 show that prev stops at page 0.
		click(R.id.alien_bt_prev);
		click(R.id.alien_bt_prev);
		assertEquals(0, pager().getCurrentItem());
		assertEquals(R.drawable.dots1, resId((ImageView) view(R.id.alien_imv_rating)));

		ImageView flip = (ImageView) card(R.drawable.alien1, null).findViewById(R.id.flipView);
		// Each tap flips the card; idle lets both halves of the animation run, so the end action
		// has swapped the face before the check.
		assertTrue(flip.performClick());
		idle();
		assertEquals(R.drawable.alien1_flip, resId(flip));
		assertTrue(flip.performClick());
		idle();
		assertEquals(R.drawable.alien1, resId(flip));
	}

	@Test
	public void rankFollowsTheShareOfTheSubjectsStarsAndStopsAtTheTenthLevel() {
		GalaxyDB db = new GalaxyDB(RuntimeEnvironment.getApplication()).open();
		for (int topic = 1; topic <= 5; topic++) {
			DatabaseTest.saveSession(db, String.valueOf(topic), "1", topic, 10, 8);
		}
		DatabaseTest.saveSession(db, "6", "1", 6, 9, 9);
		DatabaseTest.saveSession(db, "6", "2", 6, 10, 10);
		DatabaseTest.saveSession(db, "10", "1", 10, 10, 10);
		db.close();

		// Five of nine stars are 5.6 tenths: level 6.
		openAlienCard();
		assertEquals("Level 6 : SPACE ROCK STAR", rank());
		assertEquals(5, pager().getCurrentItem());
		assertEquals(R.drawable.dots6, resId((ImageView) view(R.id.alien_imv_rating)));
		card(R.drawable.alien6, null);
		card(0, "Earn 1 more Galaxy Stars to unlock your card for Level 7.");

		db = new GalaxyDB(RuntimeEnvironment.getApplication()).open();
		for (int topic = 6; topic <= 9; topic++) {
			DatabaseTest.saveSession(db, String.valueOf(topic), "1", 100 + topic, 10, 10);
		}
		db.close();
		// Going back and reopening the card builds the screen again, so it reads the newly saved
		// sessions.
		click(R.id.gal_img_backarrow);
		assertTrue(current() instanceof TopicsListingFragment);
		click(R.id.topics_bt_aliencard);
		assertEquals("Level 10 : ALIEN SUPER HERO", rank());
		assertEquals(9, pager().getCurrentItem());
		card(R.drawable.alien10, null);
		// Next on the last page leaves the pager at index 9.
		click(R.id.alien_bt_next);
		assertEquals(9, pager().getCurrentItem());
		assertEquals(R.drawable.dots10, resId((ImageView) view(R.id.alien_imv_rating)));
	}
}
