/*
 * Dialog whose whole content is a ProgressBar. The no-title feature is requested before
 * setContentView, since Android requires window features to be set before any content is added.
 */
package com.renvenia.galaxy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain dialog with a spinning progress bar, shown while a request runs.
 */
public class ECustomProgressDailogue extends Dialog {

	public ECustomProgressDailogue(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
