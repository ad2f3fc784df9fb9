/*
 * Fetches the list of other apps from the more-apps URL in the background and gives the parsed
 * list, or an error code, to the more-apps fragment. Unlike the question fetches, the body is read
 * as one string, logged, and then parsed by Parser.getMoreApps. Jackson and I/O failures set error
 * type 1002, and a GalaxyHttpException sets its HTTP status code. A non-cancelable progress dialog
 * covers the screen until the callback.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;

import com.renvenia.galaxy.beans.MoreAppBean;
import com.renvenia.galaxy.fragments.MoreAppsFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpException;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.httprequests.Parser;
import com.renvenia.galaxy.httprequests.RestClientTemp;
import com.renvenia.galaxy.httprequests.RestClientTemp.RequestMethod;
import com.renvenia.galaxy.httprequests.URLS;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.view.ECustomProgressDailogue;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;

public class MoreAppsAsync extends AsyncTask<String, Void, GalaxyHttpResponse<ArrayList<MoreAppBean>>> {
	
	public static final String TAG = "fetch ques async";
	private MoreAppsFragment fragment;
    private ECustomProgressDailogue progDialog;
	
	public MoreAppsAsync(MoreAppsFragment fragment)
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
	protected GalaxyHttpResponse<ArrayList<MoreAppBean>> doInBackground(String... topicName) {
		
		GalaxyHttpResponse<ArrayList<MoreAppBean>> questionsResponse = new GalaxyHttpResponse<ArrayList<MoreAppBean>>();
		String url = URLS.getMoreAppsURL();
		RestClientTemp rClient = new RestClientTemp(url, false);
		try
		{
			// No stream mode is requested, so the body is read back with getResponseString, once
			// for the log and once for the parser.
			rClient.execute(RequestMethod.GET);
			Elog.d("more apps response", rClient.getResponseString());
			questionsResponse.setContent(Parser.getMoreApps(rClient.getResponseString()));
		}
		catch(JsonParseException pExc)
		{
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			Elog.d(TAG, "parse exception");
			pExc.printStackTrace();
		}catch (JsonMappingException jsonExc) {
			Elog.d(TAG, "mapping exception");
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			jsonExc.printStackTrace();
		}catch (IOException ioExc) {
			Elog.d(TAG, "io exception");
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1002);
			ioExc.printStackTrace();
		}
		catch (GalaxyHttpException e) {
			e.printStackTrace();
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(e.getHttpStatusCode());
		}
		return questionsResponse;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<ArrayList<MoreAppBean>> result) {
		// Closes the dialog on the UI thread before the fragment's callback runs.
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		fragment.onMoreAppAsyncCompleted(result);
	}
}
