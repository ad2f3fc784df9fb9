/*
 * Shows the help screen. It inflates the help layout, applies two asset fonts to the header and
 * text views, and wires the back arrow so a tap returns to the previous fragment through
 * MainActivity.
 */
package com.renvenia.galaxy.beans;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.fragments.GalaxyFragment;
import com.renvenia.galaxy.iicciap.R;

public class HelpFragment extends GalaxyFragment implements View.OnClickListener {

	public HelpFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the view is not attached here and the container's layout
		// params are not applied; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.help, null);
		getImageView(view, R.id.gal_img_backarrow).setOnClickListener(this);
		
		setFonts(view);
		
		return view;
	}

	/**
	 * Every listed id must exist in R.layout.help, or getTextView's result will not hold the
	 * expected view for setTypeface.
	 */
	public void setFonts(View view){
		
	    // createFromAsset reads the font file on each call, so both typefaces are built anew every
	    // time the view is created; getActivity() must be non-null.
	    Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/GILB____.TTF");
	    getTextView(view,R.id.headertitle).setTypeface(typeFaceBold);
	    
	    
	    Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(),"fonts/GIL_____.TTF");
	    getTextView(view,R.id.headertitle).setTypeface(typeFaceNormal);
	    
	    getTextView(view,R.id.textView1).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textView2).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textView3).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textView4).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textView6).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textView7).setTypeface(typeFaceNormal);
	    
	    getTextView(view,R.id.textViewRegister).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textViewAlienRank).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.textViewSkills).setTypeface(typeFaceNormal);
	    getTextView(view,R.id.set_tv_copyright).setTypeface(typeFaceNormal);
		   
	    
	}

	/**
	 * The back arrow is the only view given this listener, so every click goes back; the host
	 * activity must be a MainActivity for the cast to succeed.
	 */
	@Override
	public void onClick(View v) {

			((MainActivity) getActivity()).loadPreviousFragment();
		
	}
}
