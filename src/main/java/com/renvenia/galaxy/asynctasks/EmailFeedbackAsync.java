/*
 * Sends a feedback email through a prepared SmtpClient on a background thread. A non-cancelable
 * progress dialog stays up until the send ends, and then the outcome goes to the questions
 * fragment.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;

import com.renvenia.galaxy.fragments.QuestionsFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.view.ECustomProgressDailogue;
import com.ideamine.smtpclient.MessagingException;
import com.ideamine.smtpclient.SmtpClient;

public class EmailFeedbackAsync extends AsyncTask<String, Void, GalaxyHttpResponse<String>> {
	
	public static final String TAG = "email";
	private QuestionsFragment fragment;
    private ECustomProgressDailogue progDialog;
    private SmtpClient smtpClient;
	
	public EmailFeedbackAsync(QuestionsFragment fragment, SmtpClient client)
	{
		this.fragment = fragment;
		this.smtpClient = client;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDialog = new ECustomProgressDailogue(fragment.getActivity());
        progDialog.setCancelable(false);
        progDialog.show();
        
	}

	@Override
	protected GalaxyHttpResponse<String> doInBackground(String... topicName) {
		
		GalaxyHttpResponse<String> response = new GalaxyHttpResponse<String>();
		try {
			// Everything about the message comes from the client passed to the constructor; this
			// task only calls sendMail.
			smtpClient.sendMail();
			response.setHasError(false);
		} catch (MessagingException e) {
			response.setHasError(true);
			response.setErrorType(1003);
			e.printStackTrace();
		}
		
		return response;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<String> result) {
		// Runs on the UI thread: the dialog is closed before the fragment is told, so the callback
		// never sees it showing.
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		fragment.onFeedBackAsyncCompleted(result);
	}
}
