/*
 * Shows one subject's topics for one user in an expandable list and routes taps to the session,
 * competition and alien card screens, passing subject id, user id and user name along as
 * arguments. onCreateView reads those arguments, asks GalaxyDB for the subject name and topic
 * tree, and asks Billing whether the subject was bought. Mailing a study plan is a two-step chain.
 * EmailDataUpdateAsync records the addresses and calls back onEmailDataUpdateAsyncCompleted, which
 * builds the mail and starts EmailStudyPlanAsync. That task in turn calls back
 * onEmailSendAsyncCompleted.
 */
package com.renvenia.galaxy.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.appstore.billing.Billing;
import com.ideamine.smtpclient.SmtpClient;
import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.ExpandableTopicsAdapter;
import com.renvenia.galaxy.asynctasks.EmailDataUpdateAsync;
import com.renvenia.galaxy.asynctasks.EmailStudyPlanAsync;
import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

/**
 * One subject's main topics and their sub topics. A sub topic opens its details; a locked one asks
 * to buy the subject.
 */
public class TopicsListingFragment extends GalaxyFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Filled in onCreateView and read by the click handlers and mail callbacks, which therefore
	 * depend on the view having been created.
	 */
	String subjectID;
	String subjectName;
	String userID;
	ExpandableTopicsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topics_listing, null);
		Bundle bundle = getArguments();
		subjectID = bundle.getString("subjectid");
		userID = bundle.getString("userid");

		GalaxyDB galaxyDB = new GalaxyDB(getActivity());
		galaxyDB.open();
		subjectName = galaxyDB.subjectNameForID(subjectID);
		// The purchase state is read once here; after a purchase the adapter is told to refresh
		// rather than being rebuilt.
		adapter = new ExpandableTopicsAdapter(getActivity(), galaxyDB.getTopicsAndSubTopics(userID,
				subjectID), subjectName, Billing.isPurchased(subjectName));
		galaxyDB.close();

		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.topics_elv_list);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);

		getTextView(view, R.id.headertitle).setText(subjectName);
		// The user name is shown only in school mode; INVISIBLE rather than GONE keeps its space
		// in the layout.
		if (Utils.getValueFromSharedPreference(getActivity(), "homeorschool").equals("school")) {
			getTextView(view, R.id.topics_tv_username).setText(bundle.getString("username"));
		} else {
			getTextView(view, R.id.topics_tv_username).setVisibility(View.INVISIBLE);
		}
		getImageView(view, R.id.gal_img_backarrow).setOnClickListener(this);
		getButton(view, R.id.topics_bt_competition).setOnClickListener(this);
		getButton(view, R.id.topics_bt_aliencard).setOnClickListener(this);
		getButton(view, R.id.topics_bt_emailplan).setOnClickListener(this);
		setBGForButtonAccordTheme(getButton(view, R.id.topics_bt_competition));
		setBGForButtonAccordTheme(getButton(view, R.id.topics_bt_aliencard));
		setBGForButtonAccordTheme(getButton(view, R.id.topics_bt_emailplan));
		return view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Returning false for the first child of a group leaves that click to the list's default
		// handling.
		if (childPosition == 0) {
			return false;
		}
		// The adapter shows the lock on rows past the free ones of an unpaid subject.
		if (v.findViewById(R.id.subtopic_header_lisrow_locker).getVisibility() == View.VISIBLE) {
			// A successful purchase refreshes the rows; whether or not it succeeds, the click
			// counts as handled and no screen opens.
			if (Billing.purchase(subjectName)) {
				adapter.datasetchanged();
			}
			return true;
		}
		Bundle bundle = subjectBundle();
		// The adapter maps the clicked group and child positions to the sub topic's id and name.
		bundle.putString("topicid", adapter.getTopicID(groupPosition, childPosition));
		bundle.putString("topicname", adapter.getTopicName(groupPosition, childPosition));
		load(new SessionDetailsFragment(), bundle);
		return true;
	}

	/**
	 * Every screen opened from here gets the same three values, with the user name taken again
	 * from this fragment's own arguments.
	 */
	private Bundle subjectBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("subjectid", subjectID);
		bundle.putString("userid", userID);
		bundle.putString("username", getArguments().getString("username"));
		return bundle;
	}

	private void load(Fragment fragmentToLoad, Bundle bundle) {
		fragmentToLoad.setArguments(bundle);
		((MainActivity) getActivity()).loadFragment(fragmentToLoad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gal_img_backarrow:
				((MainActivity) getActivity()).loadPreviousFragment();
				break;
			case R.id.topics_bt_competition:
				load(new CompetitionMain(), subjectBundle());
				break;
			case R.id.topics_bt_aliencard:
				load(new AlienCard(), subjectBundle());
				break;
			case R.id.topics_bt_emailplan:
				// The presence of registerid, not its value, decides whether registration has
				// happened.
				if (!Utils.sharedPreferenceContains(getActivity(), "registerid")) {
					showAlertDialog("Please register first, so that the study plan can be mailed "
							+ "to the parent and teacher.", "Not Registered");
				} else {
					// The addresses go under the service's field names; the mail itself is built
					// only after this update reports back.
					ContentValues emails = new ContentValues();
					emails.put("ParentEmail", Utils.getValueFromSharedPreference(getActivity(), "parentemail"));
					emails.put("TeacherEmail", Utils.getValueFromSharedPreference(getActivity(), "teacheremail"));
					new EmailDataUpdateAsync(this, emails).execute();
				}
				break;
		}
	}

	/**
	 * Once the addresses are recorded, the study plan is mailed to them.
	 */
	public void onEmailDataUpdateAsyncCompleted(GalaxyHttpResponse<String> result) {
		// On failure no mail is built, and handleError gets either the HTTP status or the
		// no-connection code.
		if (result.isHasError()) {
			handleError(result.getErrorType());
			return;
		}
		StringBuilder plan = new StringBuilder("Study plan for " + subjectName + "\n\n");
		// One line per sub topic; for example, a sub topic with a previous score of 80 and no
		// overall score gives "name: last session 80%, overall -".
		for (SubTopicBean subTopic : adapter.getTopicsAndSubTopics().getSubTopicBeanList()) {
			plan.append(subTopic.getSubTopicName()).append(": last session ")
					.append(scoreText(subTopic.getPreviousScore())).append(", overall ")
					.append(scoreText(subTopic.getOverallScore())).append("\n");
		}
		SmtpClient email = new SmtpClient();
		email.setFromAddress("app@quizmail.example", "Quiz App");
		// Each non-empty saved address becomes a recipient, with the address as its display name;
		// an unset key reads as "" and is skipped.
		for (String key : new String[] { "parentemail", "teacheremail" }) {
			String address = Utils.getValueFromSharedPreference(getActivity(), key);
			if (!address.isEmpty()) {
				email.setToAddress(address, address);
			}
		}
		email.setSubject("Study Plan : " + subjectName);
		email.setContent(plan.toString());
		new EmailStudyPlanAsync(this, email).execute();
	}

	private String scoreText(String score) {
		// Null or empty shows "-", and anything else gets a percent sign, so "75" becomes "75%".
		return score == null || score.isEmpty() ? "-" : score + "%";
	}

	/**
	 * Last step of the mail chain; only a success here tells the user that the plan was sent.
	 */
	public void onEmailSendAsyncCompleted(GalaxyHttpResponse<String> result) {
		if (result.isHasError()) {
			handleError(result.getErrorType());
		} else {
			showAlertDialog("The study plan has been mailed.", "Study Plan Sent");
		}
	}
}
