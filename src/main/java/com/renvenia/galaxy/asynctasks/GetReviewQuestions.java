/*
 * Loads the questions stored for a saved session from the local GalaxyDB in the background. It
 * delivers them to the questions fragment through the same callback the network fetches use. The
 * database is opened and closed within the one call, and a non-cancelable progress dialog is shown
 * until delivery.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;

import com.renvenia.galaxy.beans.QuestionArrayBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.view.ECustomProgressDailogue;

public class GetReviewQuestions extends AsyncTask<String, Void, GalaxyHttpResponse<QuestionArrayBean>> {
	
	public static final String TAG = "fetch ques async";
	private QuestionsFragment fragment;
    private ECustomProgressDailogue progDialog;
	
	public GetReviewQuestions(QuestionsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDialog = new ECustomProgressDailogue(fragment.getActivity());
        progDialog.setCancelable(false);
        progDialog.show();
        
	}

	@Override
	protected GalaxyHttpResponse<QuestionArrayBean> doInBackground(String... sessionID) {
		
		GalaxyHttpResponse<QuestionArrayBean> questionsResponse = new GalaxyHttpResponse<QuestionArrayBean>();
		QuestionArrayBean quesArray = new QuestionArrayBean(); 
		GalaxyDB galaxyDB = new GalaxyDB(fragment.getActivity());
		galaxyDB.open();
		questionsResponse.setHasError(false);
		// Only the first argument is read, as the session id, so the task must be executed with at
		// least one.
		quesArray.setQuestion(galaxyDB.getQuestionsForSavedSession(sessionID[0]));
		galaxyDB.close();
		questionsResponse.setContent(quesArray);
		try {
			// Adds a 200 ms pause before returning; an interruption is printed and the result is
			// still returned.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return questionsResponse;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<QuestionArrayBean> result) {
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		fragment.onQuestionFetchAsyncComplete(result);
	}
}
