/*
 * Emails a study plan through a prepared SmtpClient on a background thread. A non-cancelable
 * progress dialog is shown from before the send until the result reaches the topics fragment. The
 * response carries only success or error type 1003 from a MessagingException. Two private helpers
 * turn an exception's stack trace, or recent log lines, into strings.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;

import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.httprequests.RestClientTemp;
import com.renvenia.galaxy.httprequests.URLS;
import com.renvenia.galaxy.view.ECustomProgressDailogue;
import com.ideamine.smtpclient.MessagingException;
import com.ideamine.smtpclient.SmtpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class EmailStudyPlanAsync extends AsyncTask<String, Void, GalaxyHttpResponse<String>> {
	
	public static final String TAG = "email";
	private TopicsListingFragment fragment;
    private ECustomProgressDailogue progDialog;
    private SmtpClient smtpClient;
	
	public EmailStudyPlanAsync(TopicsListingFragment fragment, SmtpClient client)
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
		
		GalaxyHttpResponse<String> questionsResponse = new GalaxyHttpResponse<String>();
		String url = URLS.getMoreAppsURL();
		RestClientTemp rClient = new RestClientTemp(url, false);
		try
		{
			smtpClient.sendMail();
			questionsResponse.setHasError(false);
		}
		catch (MessagingException e){
			e.printStackTrace();
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1003);
		}
		return questionsResponse;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<String> result) {
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		// Closes the dialog first, then reports to the fragment through its email-send callback.
		fragment.onEmailSendAsyncCompleted(result);
	}
	
	/**
	 * Prints the exception's full stack trace through a PrintWriter into an in-memory StringWriter
	 * and returns the collected text.
	 */
	private String getErrorReport(MessagingException e)
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}
	
	private String getSysLog() {
	    StringBuilder log = new StringBuilder();
	    try {
	        // Runs logcat once to dump the last 100 entries. The filter specs keep tag "smtp" at
	        // debug level and above and silence every other tag.
	        Process process = Runtime.getRuntime().exec("logcat -t 100 smtp:D *:S");
	        BufferedReader bufferedReader = new BufferedReader(
	        new InputStreamReader(process.getInputStream()));

	        String line = "";
	        // readLine strips line terminators and the lines are appended with no separator, so
	        // the result is one run of text. An IOException keeps whatever was read before it.
	        while ((line = bufferedReader.readLine()) != null) {
	            log.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return log.toString();
	}
}
