/*
 * Sends a student-profile register or update request off the UI thread and hands the response back
 * to the owning fragment. onPreExecute shows a progress dialog on the UI thread. doInBackground
 * picks the request from the flag given to the constructor. onPostExecute dismisses the dialog and
 * calls the matching completion method. The fragment must be a RegisterFragment, because the
 * result is delivered through a cast to that type.
 */
package com.renvenia.galaxy.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.renvenia.galaxy.fragments.RegisterFragment;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.httprequests.HttpUtils;
import com.renvenia.galaxy.view.ECustomProgressDailogue;

public class RegisterOrUpdateAsyncTask extends AsyncTask<String, Void , GalaxyHttpResponse<String>>{

	public static final String TAG = "RegisterAsync";
	ECustomProgressDailogue progressDialog;
	Fragment fragment;
	/**
	 * Set once in the constructor; it picks both the request that is sent and the fragment
	 * callback that gets the result.
	 */
	boolean isregisterRequest;
	
	
	public RegisterOrUpdateAsyncTask(Fragment fragment, boolean isregisterRequest){
		this.fragment = fragment;
		this.isregisterRequest = isregisterRequest;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// getActivity() must be non-null here, so the task has to be executed while the fragment
		// is attached.
		progressDialog = new ECustomProgressDailogue(fragment.getActivity());
		progressDialog.show();
		
	}
	
	@Override
	protected GalaxyHttpResponse<String> doInBackground(String... params) {
		GalaxyHttpResponse<String> registrationResponse;
		// params[0] is the request body, params[1] the profile id for updates
		if(isregisterRequest)
			registrationResponse = HttpUtils.sendRequest("http://service.example/EGService/api/studentprofile/",params[0]);
		
	
		else
			registrationResponse = HttpUtils.sendUpdateRequest("http://service.example/EGService/api/studentprofile/"+params[1], params[0]);
		
		// Whatever sendRequest or sendUpdateRequest returns, null included, is passed unchanged to
		// onPostExecute.
		return registrationResponse;
	}
	
	@Override
	protected void onPostExecute(GalaxyHttpResponse<String> result) {
		super.onPostExecute(result);
		//dismiss progress dialog
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// If the fragment is not a RegisterFragment, this cast throws ClassCastException after the
		// dialog is already gone.
		if(isregisterRequest)		
			((RegisterFragment)fragment).onRegisterAsyncTaskComplete(result);
		else
			((RegisterFragment)fragment).onUpdateAsyncTaskComplete(result);
	}

	
}
