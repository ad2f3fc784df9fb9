/*
 * Shows a list of apps loaded in the background. onCreateView inflates the layout, sends
 * back-arrow clicks to this fragment's onClick, sets the font on four labels and starts
 * MoreAppsAsync with this fragment. onMoreAppAsyncCompleted takes the response and either shows
 * the inherited error dialog or fills the list view.
 */
package com.renvenia.galaxy.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.MoreAppAdapter;
import com.renvenia.galaxy.asynctasks.MoreAppsAsync;
import com.renvenia.galaxy.beans.MoreAppBean;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.iicciap.R;

import java.util.ArrayList;

/**
 * Display the list of more apps.
 * 
 */
public class MoreAppsFragment extends GalaxyFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_apps, null);
		getImageView(view, R.id.gal_img_backarrow).setOnClickListener(this);
		setFonts(view);
		// onMoreAppAsyncCompleted finds the list through getView(), so this fragment's view must
		// still be attached when the result arrives.
		new MoreAppsAsync(this).execute();
		return view;
	}

	public void setFonts(View view) {
		Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getTextView(view, R.id.headertitle).setTypeface(typeFaceNormal);
		getTextView(view, R.id.set_tv_copyright).setTypeface(typeFaceNormal);
		getTextView(view, R.id.textView1).setTypeface(typeFaceNormal);
		getTextView(view, R.id.textView2).setTypeface(typeFaceNormal);
	}
	
	public void onMoreAppAsyncCompleted(GalaxyHttpResponse<ArrayList<MoreAppBean>> result) {
		// On an error, handleError turns the error type into a title and message for a dialog, and
		// the list is left without an adapter.
		if (result.isHasError()) {
			handleError(result.getErrorType());
		} else {
			ListView listView = (ListView) getView().findViewById(R.id.moreapp_lisv);
			MoreAppAdapter moreAppAdapter = new MoreAppAdapter(result.getContent(), getActivity());
			listView.setAdapter(moreAppAdapter);
		}
	}

	/**
	 * Only the back arrow is registered, so every click goes back. The cast requires the host
	 * activity to be MainActivity.
	 */
	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).loadPreviousFragment();
	}
}
