/*
 * Shows the user's rank for one subject as a ten-page pager. onCreateView reads earned and maximum
 * galaxy stars from GalaxyDB and turns the earned share into a level from 0 to 9. That level sets
 * the opening page and the rank title. onPageSelected keeps the rating image in step with the
 * current page, and the prev and next buttons move one page within 0 to 9. The arguments must hold
 * "subjectid" and "userid", and also "username" when the stored "homeorschool" value is not
 * "home".
 */
package com.renvenia.galaxy.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.AlienPagerAdapter;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

public class AlienCard extends GalaxyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private String subjectID;
	/**
	 * Updated only in onPageSelected; the prev and next buttons step from this value.
	 */
	private int viewPagerPosition = 0;
	private String userId;
	/**
	 * Clamped to 0..9 so it can index galaxyRanks.
	 */
	int userlevel;
	/**
	 * Starts at 24, but onCreateView replaces it with the subject's maximum from the database.
	 */
	int totlaNoOfGalaxyStars = 24;
	boolean firstTime = true;

	/**
	 * Ten images indexed by the selected page, covering pages 0 to 9.
	 */
	private static final int[] ratingList = new int[] { R.drawable.dots1, R.drawable.dots2,
			R.drawable.dots3, R.drawable.dots4, R.drawable.dots5, R.drawable.dots6, R.drawable.dots7,
			R.drawable.dots8, R.drawable.dots9, R.drawable.dots10 };

	/**
	 * Ten titles indexed by userlevel and shown as "Level n" where n is userlevel + 1.
	 */
	private static final String[] galaxyRanks = new String[] { "SPACE CADET", "SPACESHIP ENGINEER",
			"SPACE SCIENTIST", "ALIEN COWBOY", "STAR RACER", "SPACE ROCK STAR", "ALIEN MVP",
			"SPACE RANGER", "GALAXY PROTECTOR", "ALIEN SUPER HERO" };

	ImageView imvRating;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alien_score, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		Bundle bundle = getArguments();
		imvRating = getImageView(view, R.id.alien_imv_rating);
		subjectID = bundle.getString("subjectid");

		GalaxyDB galaxyDB = new GalaxyDB(getActivity());
		galaxyDB.open();

		int noOfGalaxyStarsEarned = galaxyDB.getGalaxyStars(bundle.getString("userid"), subjectID);
		totlaNoOfGalaxyStars = galaxyDB.getMaxGalaxyStarsForSubject(subjectID);

		// This loop only logs the level each star count would give; it changes no state.
		for (int i = 0; i < totlaNoOfGalaxyStars; i++) {
			Elog.d(
					"alien card txt",
					"star " + i + ", userlevel "
							+ (int) Math.floor(((float) i / (float) totlaNoOfGalaxyStars) * 10));
		}
		// level is the earned share of stars in tenths, clamped to 0..9
		userlevel = (int) Math.floor(((float) noOfGalaxyStarsEarned / (float) totlaNoOfGalaxyStars) * 10);

		// Example: 7 of 24 stars gives 7/24 × 10 ≈ 2.92, which floors to 2 and shows "Level 3 :
		// SPACE SCIENTIST". With a maximum of 0 and 0 earned, the float result is NaN and casts to
		// 0.
		if (userlevel < 1) {
			userlevel = 0;
		}

		// 24 of 24 stars gives 10, which is cut to 9. With a maximum of 0 and some stars earned,
		// the float result is infinity, which casts to Integer.MAX_VALUE and ends here as 9.
		if (userlevel > 9) {
			userlevel = 9;
		}

		userId = bundle.getString("userid");
		// The adapter gets the raw star counts, not the clamped level.
		viewPager.setAdapter(new AlienPagerAdapter(getActivity(), noOfGalaxyStarsEarned,
				totlaNoOfGalaxyStars));
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(userlevel);
		getButton(view, R.id.alien_bt_next).setOnClickListener(this);
		getButton(view, R.id.alien_bt_prev).setOnClickListener(this);
		getImageView(view, R.id.gal_img_backarrow).setOnClickListener(this);

		// The user name is shown only when a stored mode exists and is not "home"; otherwise the
		// field is hidden.
		if (Utils.sharedPreferenceContains(getActivity(), "homeorschool")) {
			if (Utils.getValueFromSharedPreference(getActivity(), "homeorschool").equals("home")) {
				getTextView(view, R.id.header_tv_username).setVisibility(View.INVISIBLE);
			} else {
				getTextView(view, R.id.header_tv_username).setText(
						getArguments().getString("username"));
			}
		} else {
			getTextView(view, R.id.header_tv_username).setVisibility(View.INVISIBLE);
		}
		getTextView(view, R.id.alien_tv_currentrank).setText(
				"Level " + (userlevel + 1) + " : " + galaxyRanks[userlevel]);
		setFonts(view);
		// The database stays open through all reads and is closed only after the view is built.
		galaxyDB.close();
		return view;

	}

	public void setFonts(View currentView) {

		Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getTextView(currentView, R.id.headertitle).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.set_tv_copyright).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.compmain_tv_desc).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.header_tv_username).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.alien_tv_currentrank).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.currentrankplace).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.hint).setTypeface(typeFaceNormal);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int page) {

		Elog.d("page sel", "" + page);
		viewPagerPosition = page;
		imvRating.setImageResource(ratingList[page]);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gal_img_backarrow:
				((MainActivity) getActivity()).loadPreviousFragment();
				break;

			case R.id.alien_bt_prev:
				// At page 0 the click does nothing.
				if (viewPagerPosition > 0) {
					ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
					viewPager.setCurrentItem(viewPagerPosition - 1);
				}
				break;

			case R.id.alien_bt_next:
				// Page 9 is the last index of ratingList and galaxyRanks, so next stops there.
				if (viewPagerPosition < 9) {
					ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
					viewPager.setCurrentItem(viewPagerPosition + 1);
				}
				break;

			default:
				break;
		}
	}
}
