package com.renvenia.galaxy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.galaxy.animations.FlipAnimation;
import com.renvenia.galaxy.httprequests.GalaxyHttpException;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

/**
 * Generic and common fragment which holds all the common action or activities.
 * All the fragments should be inherited from this.
 * 
 */
public class GalaxyFragment extends Fragment {

	private Dialog					alertFeedback;

	/**
	 * Static, so shared by every fragment. It stays true until a reversed flip finishes, so every
	 * animation created before then runs reversed.
	 */
	public static boolean			isBackTransition	= false;
	/**
	 * Static one-shot flag. The next animation not already skipped by the transit check below
	 * clears it and skips the flip once.
	 */
	public static boolean			instanceSaved		= false;

	public static String			TAG					= "GalaxyFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;
		// Every subclass layout must contain a RelativeLayout with id rlmain. The theme background
		// is reapplied here on every transition.
		RelativeLayout rlv = (RelativeLayout) this.getView().findViewById(R.id.rlmain);
		if (Utils.sharedPreferenceContains(getActivity(), "themecolor")) {
			Elog.d(TAG,
					"Theme set : " + Utils.getValueFromSharedPreference(getActivity(), "themecolor"));
			rlv.setBackgroundColor(getColorForKey(Utils.getValueFromSharedPreference(getActivity(),
					"themecolor")));
		} else {
			Elog.d(TAG, "THEME : not se tdefault to green");
			rlv.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_alien_green));
		}

		Elog.d(TAG, "transit " + transit);
		// This transit value gets the default animation unless a back transition is pending.
		if (10101001 == transit && !isBackTransition) {
			Elog.d(TAG, "no Animation");
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		} else {
			if (instanceSaved) {
				Elog.d(TAG, " instance saved no Animation");
				// Cleared before returning, so only this one transition skips the flip.
				instanceSaved = false;
				animation = super.onCreateAnimation(transit, enter, nextAnim);
			} else {
				// The second argument is true for the exiting fragment and false for the entering
				// one.
				FlipAnimation flipAnimation = new FlipAnimation(this.getView(), !enter);
				if (isBackTransition) {
					flipAnimation.reverse();
					// Only the reversed flip resets the flag, so forward flips leave it as it is.
					flipAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							isBackTransition = false;
						}
					});
				}
				// true makes the fade and the flip both use the set's accelerate interpolator.
				AnimationSet set = new AnimationSet(true);
				set.setInterpolator(new AccelerateInterpolator());

				AlphaAnimation alphaAnimation;
				if (enter) {
					alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				} else {
					alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				}
				// Same duration as the flip, so the fade and the flip end together.
				alphaAnimation.setDuration(FlipAnimation.animationTime);
				set.addAnimation(alphaAnimation);
				set.addAnimation(flipAnimation);
				animation = set;
				Elog.d(TAG, "Animation with flip transit ");
			}
		}
		return animation;
	}

	/**
	 * Get relative layout with given id under the given view.
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	public RelativeLayout getRelativeLayout(View view, int id) {
		return (RelativeLayout) view.findViewById(id);
	}

	/**
	 * Get button with given id under the given view.
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	public Button getButton(View view, int id) {
		return (Button) view.findViewById(id);
	}

	/**
	 * Get edittext with given id under the given view.
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	public EditText getEditText(View view, int id) {
		return (EditText) view.findViewById(id);
	}

	/**
	 * Get textview with give id under the given view.
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	public TextView getTextView(View view, int id) {
		return (TextView) view.findViewById(id);
	}

	/**
	 * Get imageview with given id under the givemn view.
	 * 
	 * @param view
	 * @param id
	 * @return
	 */
	public ImageView getImageView(View view, int id) {
		return (ImageView) view.findViewById(id);
	}

	/**
	 * Get color code for given key.
	 * 
	 * @param key
	 * @return
	 */
	public int getColorForKey(String key) {
		// Any key other than blue, orange or purple falls back to green. A null key throws,
		// because equals is called on it.
		int color;
		if (key.equals("blue")) {
			color = getActivity().getResources().getColor(R.color.theme_color_blue);
		} else if (key.equals("orange")) {
			color = getActivity().getResources().getColor(R.color.theme_color_orange);
		} else if (key.equals("purple")) {
			color = getActivity().getResources().getColor(R.color.theme_color_purple);
		} else {
			color = getActivity().getResources().getColor(R.color.theme_color_green);
		}
		return color;
	}

	/**
	 * Show alert dialog with given message and title.
	 * 
	 * @param message
	 * @param title
	 */
	public void showAlertDialog(String message, String title) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the dialog's content view supplies the layout.
		final View view = inflater.inflate(R.layout.altd_common, null);
		setBackGroundOfAlertDialog(view);
		getTextView(view, R.id.alrtcom_message).setText(message);
		getTextView(view, R.id.altcom_title).setText(title);
		// Each alert's OK closes that alert, even when another one was shown after it.
		final Dialog alerDialog = new Dialog(getActivity());
		getTextView(view, R.id.alrtcom_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alerDialog.isShowing()) {
					alerDialog.cancel();
				}
			}
		});
		alerDialog.setContentView(view);
		// A transparent window background leaves only the themed layout drawable visible.
		alerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back and outside taps do not close it; only OK does.
		alerDialog.setCancelable(false);
		alerDialog.show();
	}

	/**
	 * Set background resource for the alert dialog
	 * 
	 * @param view
	 */
	public void setBackGroundOfAlertDialog(View view) {
		// Expects dialmain to be a LinearLayout. setBackGroundOfDialog expects a RelativeLayout
		// with that id, so each suits a different layout.
		LinearLayout linLay = (LinearLayout) view.findViewById(R.id.dialmain);
		if (Utils.sharedPreferenceContains(getActivity(), "themecolor")) {
			linLay.setBackgroundResource(getBGDrawableForColor(Utils.getValueFromSharedPreference(
					getActivity(), "themecolor")));
		} else {
			linLay.setBackgroundResource(R.drawable.back_rect_summary_green);
		}
	}

	/**
	 * Handle all the type of error messages from server and display the
	 * corresponding error messages in the user understandable language.
	 * 
	 * @param errorCode
	 */
	public void handleError(int errorCode) {
		String message = "";
		String title = "";
		// Codes 1, NO_CONNECTION (1000), 1001 and 1002 share the no-connection message. Code 2 and
		// any unmatched code share the unknown-error message. Every code ends in a dialog.
		if ((errorCode == 1) || (errorCode == GalaxyHttpException.NO_CONNECTION) || (errorCode == 1001)
				|| (errorCode == 1002)) {
			message = getString(R.string.alert_error_mess_noserverconnection);
			title = getString(R.string.alert_error_title_noserverconnection);
		} else if (errorCode == 2) {
			message = getString(R.string.alert_error_mess_unknownerror);
			title = getString(R.string.alert_error_title_unknownerror);

		} else if (errorCode == 1003) {
			message = getString(R.string.alert_error_mess_emailerror);
			title = getString(R.string.alert_error_title_emailerror);
		} else if (errorCode == 1004) {
			message = getString(R.string.alert_error_mess_emailcontuperror);
			title = getString(R.string.alert_error_title_emailcontuperror);
		} else {
			// Unknown error
			message = getString(R.string.alert_error_mess_unknownerror);
			title = getString(R.string.alert_error_title_unknownerror);
		}
		showAlertDialog(message, title);
	}

	/**
	 * Set font for button with given id in given view.
	 * 
	 * @param view
	 * @param id
	 */
	public void setFontForButton(View view, int id) {
		// The typeface is loaded from assets again on each call.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getButton(view, id).setTypeface(tf);
	}

	/**
	 * Set font for textview with given id in given view.
	 * 
	 * @param view
	 * @param id
	 */
	public void setFontForTV(View view, int id) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GIL_____.TTF");
		getTextView(view, id).setTypeface(tf);
	}

	/**
	 * To handle back pressed event from the mainactivity.
	 * 
	 * @return
	 */
	public boolean fragmentBackPressed() {
		// The base class always returns true. Subclasses override this to change it.
		return true;
	}

	/**
	 * Set background for the alert dialog
	 * 
	 * @param view
	 */
	public void setBackGroundOfDialog(View view) {
		// The layout needs RelativeLayouts with ids dialmain, rlvsquareback and rlvfadback.
		RelativeLayout rlv = (RelativeLayout) view.findViewById(R.id.dialmain);
		RelativeLayout rlvSquare = (RelativeLayout) view.findViewById(R.id.rlvsquareback);
		RelativeLayout rlvFadBack = (RelativeLayout) view.findViewById(R.id.rlvfadback);

		if (Utils.sharedPreferenceContains(getActivity(), "themecolor")) {
			rlv.setBackgroundResource(getBGDrawableForColor(Utils.getValueFromSharedPreference(
					getActivity(), "themecolor")));
			rlvFadBack.setBackgroundResource(getFadedBGDrawableForColor(Utils
					.getValueFromSharedPreference(getActivity(), "themecolor")));
			rlvSquare.setBackgroundColor(getFadedBGColor(Utils.getValueFromSharedPreference(
					getActivity(), "themecolor")));
		} else {
			rlv.setBackgroundResource(R.drawable.back_rect_summary_green);
			rlvFadBack.setBackgroundResource(R.drawable.back_rect_summarylight_green);
			rlvSquare.setBackgroundColor(getActivity().getResources().getColor(
					R.color.altdial_fadedgreen));
		}
	}

	/**
	 * get default background for Alert dialogs corresponding to the color.
	 * 
	 * @param key
	 * @return
	 */
	public int getBGDrawableForColor(String key) {
		// Same colour keys and green fallback as getColorForKey.
		int id = 0;
		if (key.equals("blue")) {
			id = R.drawable.back_rect_summary_blue;
		} else if (key.equals("orange")) {
			id = R.drawable.back_rect_summary_orange;
		} else if (key.equals("purple")) {
			id = R.drawable.back_rect_summary_purple;
		} else {
			id = R.drawable.back_rect_summary_green;
		}
		return id;
	}

	/**
	 * get faded default background for alert dialog with given color.
	 * 
	 * @param key
	 * @return
	 */
	public int getFadedBGDrawableForColor(String key) {
		int id = 0;
		if (key.equals("blue")) {
			id = R.drawable.back_rect_summarylight_blue;
		} else if (key.equals("orange")) {
			id = R.drawable.back_rect_summarylight_orange;
		} else if (key.equals("purple")) {
			id = R.drawable.back_rect_summarylight_purple;
		} else {
			id = R.drawable.back_rect_summarylight_green;
		}
		return id;
	}

	/**
	 * get faded default background color for given color.
	 * 
	 * @param key
	 * @return
	 */
	public int getFadedBGColor(String key) {
		int color;
		if (key.equals("blue")) {
			color = getActivity().getResources().getColor(R.color.altdial_fadedblue);
		} else if (key.equals("orange")) {
			color = getActivity().getResources().getColor(R.color.altdial_fadedorange);
		} else if (key.equals("purple")) {
			color = getActivity().getResources().getColor(R.color.altdial_fadedpurple);
		} else {
			color = getActivity().getResources().getColor(R.color.altdial_fadedgreen);
		}
		return color;
	}

	/**
	 * get background for custom button for given color.
	 * 
	 * @param key
	 * @return
	 */
	public int getCustomBGDrawableForColor(String key) {
		int id = 0;
		if (key.equals("blue")) {
			id = R.drawable.cus_bluebt;
		} else if (key.equals("orange")) {
			id = R.drawable.cus_orangebt;
		} else if (key.equals("purple")) {
			id = R.drawable.cus_purplebt;
		} else {
			id = R.drawable.cus_greenbt;
		}
		return id;
	}

	/**
	 * Set background for the button according to the color selected.
	 * 
	 * @param button
	 */
	public void setBGForButtonAccordTheme(Button button) {
		if (Utils.sharedPreferenceContains(getActivity(), "themecolor")) {
			button.setBackgroundResource(getCustomBGDrawableForColor(Utils
					.getValueFromSharedPreference(getActivity(), "themecolor")));
		} else {
			button.setBackgroundResource(R.drawable.cus_greenbt);
		}
	}

	/**
	 * Show the rate dialog, if the app is not yet rated by the user.
	 */
	public void showRateDialog() {
		// showrate is removed in both branches, so it is consumed whether or not the dialog
		// appears. Only the presence of userrated is checked, never its value.
		if (Utils.sharedPreferenceContains(getActivity(), "userrated")) {
			Utils.removesharedPreferenceKey(getActivity(), "showrate");
		} else {
			Utils.removesharedPreferenceKey(getActivity(), "showrate");
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View feeView = inflater.inflate(R.layout.altd_rate, null);
			setBackGroundOfAlertDialog(feeView);
			feeView.findViewById(R.id.alt_fedd_notnw).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertFeedback != null && alertFeedback.isShowing()) {
						alertFeedback.dismiss();
					}
				}
			});
			feeView.findViewById(R.id.alt_feed_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertFeedback != null && alertFeedback.isShowing()) {
						alertFeedback.dismiss();
					}
					final String appPackageName = getActivity().getApplicationContext()
							.getPackageName();
					try {
						// Recorded before any launch, so the user counts as rated even if neither
						// store nor web page opens.
						Utils.setValueInSharedPreference(getActivity(), "userrated", "");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + appPackageName));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						// If the store URI cannot be opened, the web page is tried next. A dialog
						// appears only if that also fails.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ appPackageName)));
						} catch (Exception exception) {
							showAlertDialog(
									"Cannot find Google Play Store App. Please install Google Play Store to rate app.",
									"Google Play Store not found");
							exception.printStackTrace();
						}
					}
				}
			});
			// Unlike the generic alert, this dialog keeps the default cancelable setting.
			alertFeedback = new Dialog(getActivity());
			alertFeedback.setContentView(feeView);
			alertFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertFeedback.show();
		}
	}
}
