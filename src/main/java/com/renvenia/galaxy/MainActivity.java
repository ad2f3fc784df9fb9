/*
 * Hosts a single fragment container, shows a MainFragment when the container is empty, and swaps
 * screens through loadFragment with back-stack entries. Back presses and loadPreviousFragment pop
 * that stack, except that a QuestionsFragment handles Back itself. Before each transition the
 * activity sets the static flags GalaxyFragment.instanceSaved and GalaxyFragment.isBackTransition,
 * which fragments can read. It also drives the games sign-in inherited from BaseGameActivity:
 * showGameCenterSelection opens a dialog whose buttons reach onClick, and the update methods
 * unlock per-subject achievements and submit scores only while signed in.
 */
package com.renvenia.galaxy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvenia.galaxy.fragments.GalaxyFragment;
import com.renvenia.galaxy.fragments.MainFragment;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;

public class MainActivity extends BaseGameActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	/**
	 * Assigned only in loadFragment, so it holds the last fragment loaded forward and is not
	 * changed by Back or a stack pop.
	 */
	Fragment curentFragment;
	/**
	 * The dialog most recently built by showGameCenterSelection; onSignInSucceeded refreshes it
	 * while it is showing, and onClick passes it to setSignInOutLayout.
	 */
	private Dialog alertGameCentre;

	/**
	 * The subject passed when the dialog was opened; onClick compares it with "Maths", "Language"
	 * and "Reading" to pick a leaderboard.
	 */
	String subjectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After recreation the fragment manager restores the previous fragment into the container,
		// so a MainFragment is added only when nothing is found, which keeps two from stacking.
		Fragment frg = getSupportFragmentManager().findFragmentById(
				R.id.fragmentcontainer);
		if (frg == null) {
			Elog.d("fragment stack", "not found");
			MainFragment mainFragment = new MainFragment();
			Bundle data = new Bundle();
			data.putString("hello", "hello");
			mainFragment.setArguments(data);

			// The first fragment is added without addToBackStack, so with no later entries Back
			// falls through to the default handling and leaves the activity.
			getSupportFragmentManager().beginTransaction()
					.setTransition(10101001)
					.add(R.id.fragmentcontainer, mainFragment).commit();

		} else if (frg != null) {
			Elog.d("fragment stack", "found");
		}
		
		Elog.d("density",getResources().getDisplayMetrics().density+"");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	static final String LOG_TAG = "iabv3";

	/**
	 * Clears instanceSaved, replaces the container's fragment and records the change on the back
	 * stack so Back brings the previous fragment back; the two-argument setCustomAnimations gives
	 * only enter and exit animations, not pop ones.
	 */
	public void loadFragment(Fragment fragmentToLoad) {
		GalaxyFragment.instanceSaved = false;
		this.curentFragment = fragmentToLoad;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction.setCustomAnimations(R.anim.card_flip_left_in,
				R.anim.card_flip_left_out);
		fragmentTransaction.setTransition(10101002);
		fragmentTransaction.replace(R.id.fragmentcontainer, fragmentToLoad);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		GalaxyFragment.instanceSaved = false;
		Fragment frg = getSupportFragmentManager().findFragmentById(
				R.id.fragmentcontainer);
		// A questions screen consumes Back by showing its summary instead of popping the stack.
		if (frg != null && frg instanceof QuestionsFragment) {
			Elog.d("back press", "Topic Listing");
			((QuestionsFragment) frg).showSummary(true);

		} else {
			// isBackTransition is raised only when there is an entry to pop; with zero entries
			// super.onBackPressed leaves the activity.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				GalaxyFragment.isBackTransition = true;
			}
			super.onBackPressed();
		}

	}

	/**
	 * Same flags as a Back press, but pops the top back-stack entry directly; popBackStack runs
	 * asynchronously.
	 */
	public void loadPreviousFragment() {
		GalaxyFragment.instanceSaved = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		GalaxyFragment.isBackTransition = true;
		fragmentManager.popBackStack();
		fragmentTransaction.commit();
	}

	@Override
	public void onSignInFailed() {
		Elog.d(TAG, "signInFailed" + getSignInError());

	}

	@Override
	public void onSignInSucceeded() {
		Elog.d(TAG, "signInSuceeded");
		if (alertGameCentre != null) {
			if (alertGameCentre.isShowing()) {
				setSignInOutLayout(alertGameCentre, true);
			}
		}

		Utils.sharedPreferenceContains(this, "gamecenterscore");

	}

	public boolean userSignedIn() {
		return isSignedIn();
	}
	
	/**
	 * Builds a new dialog on each call and replaces the alertGameCentre reference; the sign-in
	 * state is read once here, and all three buttons report to this activity's onClick.
	 */
	public void showGameCenterSelection(String sub){
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.altd_gamecentre, null);
		alertGameCentre=new Dialog(this);
		alertGameCentre.setContentView(layout);
		alertGameCentre.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertGameCentre.show();
		
		boolean userSignedIn = userSignedIn();
		Button btSignINOut=(Button) layout.findViewById(R.id.gam_bt_signinout);
		Button btLeaderBoard=(Button) layout.findViewById(R.id.gam_bt_lead);
		Button btAchievments=(Button) layout.findViewById(R.id.gam_bt_achieve);
		
		subjectName=sub;
		setSignInOutLayout(alertGameCentre, userSignedIn);
		
		btAchievments.setOnClickListener(this);
		btSignINOut.setOnClickListener(this);
		btLeaderBoard.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gam_bt_signinout:

			// Signing out updates the dialog at once, while the sign-in path leaves the update to
			// onSignInSucceeded when sign-in completes.
			if (userSignedIn()) {
				setSignInOutLayout(alertGameCentre, false);
				signOut();
			} else {
				beginUserInitiatedSignIn();
			}
			break;
		case R.id.gam_bt_achieve:
			if(userSignedIn()){
				// Results from these screens come back through onActivityResult, which forwards
				// them to the current fragment.
				startActivityForResult(getGamesClient().getAchievementsIntent(),1);
			}
			else {
				//User not signed in
				showAlert("Please sign in to view Achievements");
			}
			break;
		case R.id.gam_bt_lead:
			if(userSignedIn()){
				// A subject other than these three opens no leaderboard.
				if(subjectName.equals("Maths")){
					startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_math)),1);
				}else if(subjectName.equals("Language")){
					startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_language_arts)),2);
				}
				else if(subjectName.equals("Reading")){
					startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_reading)),3);
				}
			}
			else {
				//User not signed in
				showAlert("Please sign in to view LeaderBoards");
			}
			
			break;
		
		}
		
	}

	/**
	 * A null dialog is ignored; when signed in it shows the current player's name, or just
	 * "Welcome " if the name is null.
	 */
	public void setSignInOutLayout(Dialog view,boolean isSignedIN) {
		if (view != null) {
			Button btSignINOut=(Button) view.findViewById(R.id.gam_bt_signinout);
			TextView tvSignInMess=(TextView) view.findViewById(R.id.altgamecen_title);
			TextView tvUsername=(TextView) view.findViewById(R.id.altgamecen_username);
			if (isSignedIN) {
				Player p = getGamesClient().getCurrentPlayer();
				btSignINOut.setText(R.string.gamec_bt_txt_signout);
				tvSignInMess.setVisibility(View.GONE);
				tvUsername.setVisibility(View.VISIBLE);
				String displayName = p.getDisplayName();
				if (displayName != null) {
					tvUsername.setText("Welcome " + displayName);
				} else {
					tvUsername.setText("Welcome ");
				}
			} else {
				btSignINOut.setText(R.string.gamec_bt_txt_signin);
				tvSignInMess.setVisibility(View.VISIBLE);
				tvUsername.setVisibility(View.GONE);
			}
		}

	}

	public void updateScoreInGameCentre(int score, String subject) {

		// Each tier test also passes the lower ones, so a Maths score of 8500 unlocks copper (over
		// 6999) and silver (over 7999) but not gold. The score is submitted for a matching subject
		// at any value; an unknown subject or a signed-out user changes nothing.
		if (userSignedIn()) {
			if (score > 6999 && subject.equals("Maths"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_math_copper_medallion));
			if (score > 7999 && subject.equals("Maths"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_math_silver_medallion));
			if (score > 8999 && subject.equals("Maths"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_math_gold_medallion));
			if (subject.equals("Maths"))
				getGamesClient().submitScore(getString(R.string.leaderboard_math),
						score);

			if (score > 6999 && subject.equals("Reading"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_reading_copper_medallion));
			if (score > 7999 && subject.equals("Reading"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_reading_silver_medallion));
			if (score > 8999 && subject.equals("Reading"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_reading_gold_medallion));
			if (subject.equals("Reading"))
				getGamesClient().submitScore(getString(R.string.leaderboard_reading),
						score);

			if (score > 6999 && subject.equals("Language"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_language_arts_copper_medallion));
			if (score > 7999 && subject.equals("Language"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_language_arts_silver_medallion));
			if (score > 8999 && subject.equals("Language"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_language_arts_gold_medallion));
			if (subject.equals("Language"))
				getGamesClient().submitScore(getString(R.string.leaderboard_language_arts),
						score);

		}
		
	}

	public void updateGalaxyStarInGameCentre(int noOfStars, int maxStars,
			String subject) {
		if (userSignedIn()) {
			// Integer division: with maxStars 5, halfStars is 2, so 2 stars unlock the star
			// achievement and 5 the super star; with maxStars 0 or 1, halfStars is 0 and any
			// non-negative count qualifies.
			int halfStars = maxStars / 2;
			if (noOfStars >= halfStars && subject.equals("Maths"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_math_star));
			if (noOfStars >= maxStars && subject.equals("Maths"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_math_super_star));

			if (noOfStars >= halfStars && subject.equals("Language"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_language_arts_star));
			if (noOfStars >= maxStars && subject.equals("Language"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_language_arts_super_star));

			if (noOfStars >= halfStars && subject.equals("Reading"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_reading_star));
			if (noOfStars >= maxStars && subject.equals("Reading"))
				getGamesClient().unlockAchievement(
						getString(R.string.achievement_reading_super_star));
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only MainFragment and TopicsListingFragment receive results from here; super is still
		// called for every result so the base game activity sees it too.
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
		if(frg instanceof MainFragment)
			((MainFragment)frg).onActivityResult(requestCode, resultCode, data);
		else if(frg instanceof TopicsListingFragment)
			((TopicsListingFragment)frg).onActivityResult(requestCode, resultCode, data);
		
		Elog.d("Main Activitie's on Activte result working", true+"");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Elog.d("instance save", "activity");
		// Set so fragments can tell that state has been saved; loadFragment, loadPreviousFragment
		// and onBackPressed clear it again. The current fragment is stored under "mContent".
		GalaxyFragment.instanceSaved = true;
		Fragment fragment =	this.getSupportFragmentManager().
				findFragmentById(R.id.fragmentcontainer);
		Elog.d("saved fragment","saved fragment");
		getSupportFragmentManager().putFragment(outState, "mContent", fragment);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Elog.d("instance state restored", "activity");
		super.onRestoreInstanceState(savedInstanceState);
	}

}
