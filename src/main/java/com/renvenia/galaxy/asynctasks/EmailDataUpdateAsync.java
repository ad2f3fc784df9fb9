/*
 * Sends the fields of a ContentValues set to the email-update URL on a background thread, behind a
 * non-cancelable progress dialog, then hands the result to the topics fragment. The
 * shared-preference key "emailupdateid" picks the request. When it is absent, the task POSTs and
 * stores the id taken from the response's Location header. When it is present, the task PUTs to
 * the base URL plus that id. The returned response only ever carries error state; its content is
 * never set.
 */
package com.renvenia.galaxy.asynctasks;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.renvenia.galaxy.fragments.TopicsListingFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpException;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.httprequests.RestClientTemp;
import com.renvenia.galaxy.httprequests.RestClientTemp.RequestMethod;
import com.renvenia.galaxy.httprequests.URLS;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;
import com.renvenia.galaxy.view.ECustomProgressDailogue;

import org.apache.http.Header;

import java.util.Map;

public class EmailDataUpdateAsync extends AsyncTask<String, Void, GalaxyHttpResponse<String>> {
	
	public static final String TAG = "fetch ques async";
	/**
	 * Supplies the Activity for the dialog and the shared preferences, and receives the completion
	 * callback.
	 */
	private TopicsListingFragment fragment;
    private ECustomProgressDailogue progDialog;
    private ContentValues postContents;
	
	public EmailDataUpdateAsync(TopicsListingFragment fragment, ContentValues postContents)
	{
		this.fragment = fragment;
		this.postContents = postContents;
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
		String url = URLS.getEmailUpdateURL();
		
		RestClientTemp rClient;
		try
		{
			// With a stored id such as "57", the request goes to the base URL with "57" appended
			// directly; no separator is added here.
			if(Utils.sharedPreferenceContains(fragment.getActivity(), "emailupdateid"))
			{
				rClient = new RestClientTemp(url + Utils.getValueFromSharedPreference(fragment.getActivity(), "emailupdateid"), true);
			}
			else
			{
				rClient = new RestClientTemp(url, true);
			}

			String paramKey;
			String paramValue;
			for(Map.Entry<String, Object> entry : postContents.valueSet())
			{
				paramKey = entry.getKey();
				// Each value is cast to String, so postContents must hold only String values; any
				// other type throws ClassCastException, which this method does not catch.
				paramValue = (String)entry.getValue();
				rClient.addParam(paramKey, paramValue);
			}
			
			
			if(Utils.sharedPreferenceContains(fragment.getActivity(), "emailupdateid"))
			{
				rClient.addParam("Id", Utils.getValueFromSharedPreference(fragment.getActivity(), "emailupdateid"));
				rClient.execute(RequestMethod.PUT);
			}
			else
			{
				rClient.execute(RequestMethod.POST);
			}
			
			// Remember the id of the newly created record from the Location header
			if(!Utils.sharedPreferenceContains(fragment.getActivity(), "emailupdateid"))
			{
				Header header = rClient.getResponse().getFirstHeader("Location");
				String IdUrl = header.getValue();
				Elog.d("ID URl", IdUrl);
				String id = IdUrl.substring(IdUrl.lastIndexOf("/")+1);
				Utils.setValueInSharedPreference(fragment.getActivity(), "emailupdateid", id);
			}
			
		}
		catch (GalaxyHttpException e){
			e.printStackTrace();
			questionsResponse.setHasError(true);
			questionsResponse.setErrorType(1004);
		}
		return questionsResponse;
	}
	@Override
	protected void onPostExecute(GalaxyHttpResponse<String> result) {
		if(progDialog != null && progDialog.isShowing())
    	{
    		progDialog.cancel();
    	}
		fragment.onEmailDataUpdateAsyncCompleted(result);
	}
}
