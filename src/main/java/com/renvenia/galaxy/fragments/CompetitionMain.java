/*
 * Competition screen for one subject. It lists the user's earlier competitions and offers two
 * choices: start a new one, or open a game-center picker. onCreateView takes "userid" and
 * "subjectid" from the arguments and reads three things from GalaxyDB: the earlier competitions,
 * the subject name and the top score. The start button later passes those ids and the stored top
 * score, under "prevtop", to a new QuestionsFragment that MainActivity loads.
 */
package com.renvenia.galaxy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.CompetitionDetalAdapter;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

public class CompetitionMain extends GalaxyFragment implements View.OnClickListener {

	String subjectName;
	String subjectID;
	/**
	 * The default "1" is overwritten by the "userid" argument in onCreateView.
	 */
	String userID = "1";
	/**
	 * Read once in onCreateView and forwarded unchanged as "prevtop" when a competition starts.
	 */
	String compTopScore;
	Dialog alertGameCentre;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View currentView = inflater.inflate(R.layout.prev_comp_details, null);

		ListView listView = (ListView) currentView.findViewById(R.id.compmain_lisv);
		GalaxyDB galaxyDB = new GalaxyDB(getActivity());
		ImageButton gameCenter = (ImageButton) currentView.findViewById(R.id.comp_imbut_gamecenter);

		Bundle bundle = getArguments();
		userID = bundle.getString("userid");
		subjectID = bundle.getString("subjectid");

		// All three reads share one open connection, which is closed before any click handlers are
		// set.
		galaxyDB.open();
		CompetitionDetalAdapter competitionAdapter = new CompetitionDetalAdapter(
				galaxyDB.getPreviousCompetitions(userID, subjectID), getActivity());
		subjectName = galaxyDB.subjectNameForID(subjectID);
		compTopScore = galaxyDB.getTopScoreInCompetition(userID, subjectID);
		Elog.d("subjectName", subjectName);
		galaxyDB.close();

		listView.setAdapter(competitionAdapter);
		gameCenter.setOnClickListener(this);

		getButton(currentView, R.id.compmain_bt_startcomp).setOnClickListener(this);
		getImageView(currentView, R.id.gal_img_backarrow).setOnClickListener(this);

		// The user name is shown only when a stored mode exists and is not "home"; otherwise the
		// field is hidden.
		if (Utils.sharedPreferenceContains(getActivity(), "homeorschool")) {
			if (Utils.getValueFromSharedPreference(getActivity(), "homeorschool").equals("home")) {
				getTextView(currentView, R.id.compmain_tv_username).setVisibility(View.INVISIBLE);
			} else {
				getTextView(currentView, R.id.compmain_tv_username).setText(
						getArguments().getString("username"));
			}
		} else {
			getTextView(currentView, R.id.compmain_tv_username).setVisibility(View.INVISIBLE);
		}

		setFonts(currentView);
		return currentView;
	}

	public void setFonts(View currentView) {
		Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getTextView(currentView, R.id.headertitle).setTypeface(typeFaceNormal);
		getButton(currentView, R.id.compmain_bt_startcomp).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.set_tv_copyright).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.compmain_tv_desc).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.compmain_tv_username).setTypeface(typeFaceNormal);
		getTextView(currentView, R.id.compmain_tv_gamecent).setTypeface(typeFaceNormal);

		Context context = getActivity();
		// The list's column headings are styled through the Utils font helpers, and the three data
		// headings are bold.
		Utils.setDefaultFont(getTextView(currentView, R.id.comp_head), context);
		Utils.setDefaultFontBold(getTextView(currentView, R.id.pl_compdat), context);
		Utils.setDefaultFontBold(getTextView(currentView, R.id.pl_comptime), context);
		Utils.setDefaultFontBold(getTextView(currentView, R.id.pl_compscore), context);
	}

	@Override
	public void onClick(View v) {
		// Only three views register this listener: the back arrow, the start button and the
		// game-center button.
		switch (v.getId()) {
			case R.id.gal_img_backarrow:
				((MainActivity) getActivity()).loadPreviousFragment();
				break;

			case R.id.compmain_bt_startcomp: {
				// A fresh bundle is built on each click from the values captured in onCreateView,
				// so a later score change is not picked up until the view is recreated.
				Bundle bundle = new Bundle();
				bundle.putInt("quiztype", 2);
				bundle.putString("userid", userID);
				bundle.putString("subjectid", subjectID);
				bundle.putString("prevtop", compTopScore);
				Fragment fragmentToLoad = new QuestionsFragment();
				fragmentToLoad.setArguments(bundle);
				((MainActivity) getActivity()).loadFragment(fragmentToLoad);
			}
				break;

			case R.id.comp_imbut_gamecenter:
				((MainActivity) getActivity()).showGameCenterSelection(subjectName);
				break;
		}

	}
}
