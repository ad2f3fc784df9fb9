/*
 * Builds the details screen for one sub-topic. It reads the sub-topic, the subject's star totals
 * and the user's previous sessions from GalaxyDB, fills up to three fixed history rows plus an
 * overall score, and sends clicks to navigation or a summary dialog. onCreateView must set
 * topicID, userID and subjectID before setSessionDetails runs, because that method queries
 * sessions with them. Tapping a filled history row calls showSummary, which records
 * currentSelectedIndex so the dialog's review button can pass that session's id to
 * QuestionsFragment (quiztype 1); starting a new study passes quiztype 0 and no session id.
 */
package com.renvenia.galaxy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SessionDetailsFragment extends GalaxyFragment implements
		View.OnClickListener {

	/**
	 * Summary dialog from the most recent showSummary call; the review and back-to-topic clicks
	 * dismiss it only if it is currently showing.
	 */
	private Dialog alertSummary;

	/**
	 * Filled by setSessionDetails; entries 0 to 2 back the three history rows, and showSummary and
	 * the review click index into it.
	 */
	ArrayList<SessionBean> sessionList;

	String topicID;
	String userID, subjectID;

	/**
	 * Set by showSummary and read by the review click, so a review always refers to the row last
	 * opened.
	 */
	int currentSelectedIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.session_details, null);
		// The arguments bundle must be present; if "topicid" is missing, topicID stays null and
		// that null goes to getSubTopic and getPreviousSessions.
		Bundle b = getArguments();
		GalaxyDB galDB = new GalaxyDB(getActivity());
		if (b.containsKey("topicid"))
			topicID = b.getString("topicid");

		galDB.open();
		SubTopicBean subTopic = galDB.getSubTopic(topicID);
		galDB.close();

		// userID and subjectID have to be assigned here, before setSessionDetails at the end of
		// this setup, which queries sessions by topicID and userID.
		userID = b.getString("userid");
		subjectID = b.getString("subjectid");

		galDB.open();

		// Pushes current and maximum galaxy stars for the subject into the host's game-centre
		// header; the cast requires the host activity to be MainActivity.
		int maxGalStar = galDB.getMaxGalaxyStarsForSubject(subjectID);
		String subjectName = galDB.subjectNameForID(subjectID);
		((MainActivity) getActivity()).updateGalaxyStarInGameCentre(
				galDB.getGalaxyStars(userID, subjectID),
				maxGalStar, subjectName);

		galDB.close();
		// Runs only after the database is closed and the IDs above are set.
		setSessionDetails(view);
		getButton(view, R.id.sess_bt_startstudy).setOnClickListener(this);
		getImageView(view, R.id.gal_img_backarrow).setOnClickListener(this);

		getTextView(view, R.id.sess_tv_topicid).setText(
				subTopic.getSubTopicCodeName());
		getTextView(view, R.id.sess_tv_topicdet).setText(
				subTopic.getSubTopicDescription());
		getTextView(view, R.id.sess_title).setText(subTopic.getSubTopicName());

		// The username shows only when the "homeorschool" preference exists and is not "home"; in
		// every other case the header label is made INVISIBLE, which keeps its layout space.
		if (Utils.sharedPreferenceContains(getActivity(), "homeorschool")) {
			if (!Utils.getValueFromSharedPreference(getActivity(),
					"homeorschool").equals("home")) {
				// Display the student name

				getTextView(view, R.id.header_tv_username).setText(
						getArguments().getString("username"));
			} else {
				getTextView(view, R.id.header_tv_username).setVisibility(
						View.INVISIBLE);
			}

		} else {
			getTextView(view, R.id.header_tv_username).setVisibility(
					View.INVISIBLE);
		}

		setFonts(view);

		// Only the presence of the "showrate" key is checked, not its value.
		if (Utils.sharedPreferenceContains(getActivity(), "showrate")) {
			showRateDialog();
		}

		return view;
	}

	public void setFonts(View view) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/GIL_____.TTF");
		getTextView(view, R.id.sess_title).setTypeface(tf);
		getTextView(view, R.id.header_tv_username).setTypeface(tf);
		getTextView(view, R.id.set_tv_copyright).setTypeface(tf);
		getButton(view, R.id.sess_bt_startstudy).setTypeface(tf);

		Context context = getActivity();

		Utils.setDefaultFontBold(getTextView(view, R.id.plhd_tvover), context);
		Utils.setDefaultFontBold(getTextView(view, R.id.plhd_tvlast), context);
		Utils.setDefaultFontBold(getTextView(view, R.id.plhd_galstar), context);

		Utils.setDefaultFontBold(getTextView(view, R.id.plsub_date), context);
		Utils.setDefaultFontBold(getTextView(view, R.id.plsub_sessscor),
				context);
		Utils.setDefaultFontBold(getTextView(view, R.id.plsub_galstar), context);

		Utils.setDefaultFont(getTextView(view, R.id.sess_tv_ov_overscore),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.sess_tv_ov_lasssesscore),
				context);

		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_datecomp1),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_numcorrect1),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_sesscore1),
				context);

		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_datecomp2),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_numcorrect2),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_sesscore2),
				context);

		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_datecomp3),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_numcorrect3),
				context);
		Utils.setDefaultFont(getTextView(view, R.id.ses_tv_prev_sesscore3),
				context);

		Utils.setDefaultFont(getTextView(view, R.id.sess_tv_topicdet), context);
		Utils.setDefaultFont(getTextView(view, R.id.textView1), context);
		Utils.setDefaultFont(getTextView(view, R.id.textViewhead2), context);
		Utils.setDefaultFont(getTextView(view, R.id.sess_tv_topicid), context);

	}

	/**
	 * Fills three unrolled blocks for indexes 0, 1 and 2, each guarded by the list size, so a row
	 * is filled and made clickable only when a session exists for it. tot_corr sums correct
	 * answers and tot_score sums total questions over those rows, and sessScore takes the index 0
	 * entry's score. Example: 8 of 10 and 6 of 10 give 14 and 20, so the overall value is
	 * 14*100/20 = 70 and "70%" is shown.
	 */
	private void setSessionDetails(View view) {
		FragmentActivity activity = getActivity();
		GalaxyDB galDB = new GalaxyDB(activity);
		int index = 0;
		String sessScore = "";
		float tot_score = 0, tot_corr = 0;
		boolean isGalaxyStarInAll = false;

		galDB.open();
		sessionList = galDB.getPreviousSessions(topicID, userID);
		galDB.close();

		if (sessionList.size() > index) {
			// set the first session details
			SessionBean session = sessionList.get(index);
			getTextView(view, R.id.ses_tv_prev_datecomp1).setText(
					getFormatedDate(session.getSesionDate()));
			getTextView(view, R.id.ses_tv_prev_numcorrect1).setText(
					session.getSessionCorrectQuestions() + " of "
							+ session.getSessionTotalQuestions());
			getTextView(view, R.id.ses_tv_prev_sesscore1).setText(
					session.getSessionScore() + "%");

			// isGalaxyStarInAll becomes true if any one of the shown sessions earned a star.
			if (session.isGalaxyStarAwarded()) {
				isGalaxyStarInAll = true;
				getImageView(view, R.id.ses_imv_prev_galstar1).setVisibility(
						View.VISIBLE);
			} else {
				getImageView(view, R.id.ses_imv_prev_galstar1).setVisibility(
						View.INVISIBLE);
			}

			// Attaching the listener only inside this block means an empty row never calls
			// showSummary with an index past the list end.
			view.findViewById(R.id.lin_prevliscont1).setOnClickListener(this);

			// Integer.parseInt throws NumberFormatException if a stored count is not a plain
			// integer.
			tot_corr += Integer.parseInt(session.getSessionCorrectQuestions());
			sessScore = session.getSessionScore();
			tot_score += Integer.parseInt(session.getSessionTotalQuestions());
		}
		index++;
		if (sessionList.size() > index) {
			// set the second session details
			SessionBean session = sessionList.get(index);
			getTextView(view, R.id.ses_tv_prev_datecomp2).setText(
					getFormatedDate(session.getSesionDate()));
			getTextView(view, R.id.ses_tv_prev_numcorrect2).setText(
					session.getSessionCorrectQuestions() + " of "
							+ session.getSessionTotalQuestions());
			getTextView(view, R.id.ses_tv_prev_sesscore2).setText(
					session.getSessionScore() + "%");
			view.findViewById(R.id.lin_prevliscont2).setOnClickListener(this);

			if (session.isGalaxyStarAwarded()) {
				isGalaxyStarInAll = true;
				getImageView(view, R.id.ses_imv_prev_galstar2).setVisibility(
						View.VISIBLE);
			} else {
				getImageView(view, R.id.ses_imv_prev_galstar2).setVisibility(
						View.INVISIBLE);
			}
			tot_corr += Integer.parseInt(session.getSessionCorrectQuestions());
			tot_score += Integer.parseInt(session.getSessionTotalQuestions());
		}
		index++;
		if (sessionList.size() > index) {
			// set the third session details
			SessionBean session = sessionList.get(index);
			getTextView(view, R.id.ses_tv_prev_datecomp3).setText(
					getFormatedDate(session.getSesionDate()));
			getTextView(view, R.id.ses_tv_prev_numcorrect3).setText(
					session.getSessionCorrectQuestions() + " of "
							+ session.getSessionTotalQuestions());
			getTextView(view, R.id.ses_tv_prev_sesscore3).setText(
					session.getSessionScore() + "%");
			view.findViewById(R.id.lin_prevliscont3).setOnClickListener(this);

			if (session.isGalaxyStarAwarded()) {
				isGalaxyStarInAll = true;
				getImageView(view, R.id.ses_imv_prev_galstar3).setVisibility(
						View.VISIBLE);
			} else {
				getImageView(view, R.id.ses_imv_prev_galstar3).setVisibility(
						View.INVISIBLE);
			}
			tot_corr += Integer.parseInt(session.getSessionCorrectQuestions());
			tot_score += Integer.parseInt(session.getSessionTotalQuestions());
		}
		// An empty sessScore means no first session was loaded, so the overall score, last score
		// and star keep their layout defaults.
		if (!sessScore.isEmpty()) {

			// Float division: if the summed totals are 0 and correct is 0, the result is NaN,
			// which Math.round turns into 0.
			float avg = (tot_corr * 100) / tot_score;

			getTextView(view, R.id.sess_tv_ov_lasssesscore).setText(
					sessScore + "%");
			getTextView(view, R.id.sess_tv_ov_overscore).setText(
					String.valueOf(Math.round(avg)) + "%");
			if (isGalaxyStarInAll) {
				getImageView(view, R.id.sess_tv_ov_imgalstar).setVisibility(
						View.VISIBLE);
			} else {
				getImageView(view, R.id.sess_tv_ov_imgalstar).setVisibility(
						View.INVISIBLE);
			}
		}
	}

	/**
	 * Treats dateTime as epoch milliseconds in a string, formatted with the default locale and
	 * time zone as month name, two-digit day and year; a non-numeric string throws
	 * NumberFormatException.
	 */
	private String getFormatedDate(String dateTime) {
		SimpleDateFormat timeformat = new SimpleDateFormat("MMMM dd, yyyy");
		return timeformat.format(new Date(Long.parseLong(dateTime)));
	}

	@Override
	public void onClick(View v) {
		Bundle b;

		switch (v.getId()) {
		case R.id.gal_img_backarrow:
			((MainActivity) getActivity()).loadPreviousFragment();
			break;
		// Closes the summary dialog, then opens QuestionsFragment in review mode (quiztype 1) for
		// the session at currentSelectedIndex, along with the topic and user arguments.
		case R.id.alt_bt_review: {
			if (alertSummary != null) {
				if (alertSummary.isShowing()) {
					alertSummary.dismiss();
				}
			}

			// loading the quiz Question Fragment
			QuestionsFragment questFragForReview = new QuestionsFragment();
			Bundle bundleForReview = new Bundle();
			bundleForReview.putString("sessionid", sessionList.get(
					currentSelectedIndex).getSessionId());
			bundleForReview.putInt("quiztype", 1);
			bundleForReview.putString("topicname",
					getArguments().getString("topicname"));
			bundleForReview.putString("topicid",
					getArguments().getString("topicid"));
			bundleForReview.putString("userid", userID);
			bundleForReview.putString("subjectid", subjectID);

			questFragForReview.setArguments(bundleForReview);
			((MainActivity) getActivity()).loadFragment(questFragForReview);
		}
			break;
		case R.id.alt_bt_backtostudy:
			if (alertSummary != null) {
				if (alertSummary.isShowing()) {
					alertSummary.dismiss();
				}
			}
			break;
		// A new quiz gets quiztype 0 and no "sessionid", unlike the review path.
		case R.id.sess_bt_startstudy: {
			// loading the quiz Question Fragment
			QuestionsFragment questFrag = new QuestionsFragment();
			b = new Bundle();
			b.putInt("quiztype", 0);
			b.putString("topicname", getArguments().getString("topicname"));
			b.putString("topicid", getArguments().getString("topicid"));
			b.putString("userid", userID);
			b.putString("subjectid", subjectID);
			questFrag.setArguments(b);
			((MainActivity) getActivity()).loadFragment(questFrag);
		}
			break;

		// Row containers map to list indexes 0, 1 and 2 in display order.
		case R.id.lin_prevliscont1:
			showSummary(0);
			break;
		case R.id.lin_prevliscont2:
			showSummary(1);
			break;
		case R.id.lin_prevliscont3:
			showSummary(2);
			break;
		}
	}

	/**
	 * Builds and shows a modal summary of the session at index: total, correct, missed and score,
	 * with a button to review answers and one to return to the topic.
	 */
	private void showSummary(final int index) {
		SessionBean session;
		Button backToStudyPlan;
		Button review;
		View view;
		TextView tvTotalQues;
		TextView tvMissed;
		TextView tvScore;
		TextView tvCorrect;
		int missed;

		session = sessionList.get(index);

		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflaterAndroid.inflate(R.layout.alt_review, null);
		tvTotalQues = getTextView(view, R.id.alt_review_totalques);
		tvMissed = getTextView(view, R.id.alt_review_missed);
		tvScore = getTextView(view, R.id.alt_review_score);
		tvCorrect = getTextView(view, R.id.alt_review_correct);
		backToStudyPlan = getButton(view, R.id.alt_bt_backtostudy);
		review = getButton(view, R.id.alt_bt_review);

		// missed is total minus correct, e.g. "10" and "7" give 3.
		missed = (Integer.parseInt(session.getSessionTotalQuestions()) - Integer
				.parseInt(session.getSessionCorrectQuestions()));
		// This label is set in code, so it replaces any text the layout defines.
		backToStudyPlan.setText("Back to Topic");

		setBackGroundOfDialog(view);
		setBGForButtonAccordTheme(review);
		setFontForButton(view, R.id.alt_bt_backtostudy);
		setFontForButton(view, R.id.alt_bt_review);
		setFontForTV(view, R.id.alt_review_totalques);
		setFontForTV(view, R.id.alt_review_missed);
		setFontForTV(view, R.id.alt_review_score);
		setFontForTV(view, R.id.alt_review_correct);
		setFontForTV(view, R.id.textView2);
		setFontForTV(view, R.id.textView3);
		setFontForTV(view, R.id.textView4);
		setFontForTV(view, R.id.alt_tv_reviewscoreplace);
		setFontForTV(view, R.id.textView5);
		setFontForTV(view, R.id.textView1);

		// Stored before the dialog shows so a later review click reads the same session.
		currentSelectedIndex = index;

		tvTotalQues.setText(session.getSessionTotalQuestions());
		tvCorrect.setText(session.getSessionCorrectQuestions());
		tvMissed.setText(String.valueOf(missed));
		tvScore.setText(session.getSessionScore() + "%");

		backToStudyPlan.setOnClickListener(this);
		review.setOnClickListener(this);
		// The review button is hidden when the two count strings are equal, for example "10" and
		// "10", since a perfect session has nothing missed to review.
		if (session.getSessionCorrectQuestions().equals(
				session.getSessionTotalQuestions()))
			review.setVisibility(View.INVISIBLE);
		// A new Dialog is created on each call and replaces the earlier reference in alertSummary.
		alertSummary = new Dialog(getActivity());
		alertSummary.setContentView(view);
		// A transparent window background lets the layout's own background, set by
		// setBackGroundOfDialog, show without the default frame.
		alertSummary.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertSummary.show();

		// With cancel disabled, the back key and outside touches do not close the dialog; only the
		// two buttons dismiss it through onClick.
		alertSummary.setCancelable(false);
	}
}
