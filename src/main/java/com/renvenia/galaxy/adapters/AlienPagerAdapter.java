/*
 * Pages through ten alien cards, one per level, and keeps each card locked until the player has
 * earned enough Galaxy Stars. A page's threshold is position × 10 percent of the total stars,
 * rounded up. The constructor works it out only to log it, and instantiateItem works it out to
 * choose the page content. Unlocked pages show a two-sided FlipImageView that turns about its Y
 * axis on tap. Locked pages show only a text with the number of stars still missing.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;
import com.renvenia.galaxy.view.FlipImageView;

public class AlienPagerAdapter extends PagerAdapter {
	Context context;
	int noOfGalaxyStarsEarned;
	/**
	 * The constructor argument replaces this value, so 23 applies only until construction
	 * finishes.
	 */
	int totlaNoOfGalaxyStars = 23;

	// Keep all Images in array
	int[] imageList = { R.drawable.alien1, R.drawable.alien2, R.drawable.alien3,
			R.drawable.alien4, R.drawable.alien5, R.drawable.alien6,
			R.drawable.alien7, R.drawable.alien8, R.drawable.alien9,
			R.drawable.alien10 };

	/**
	 * Back faces are read at the same position as imageList, so both arrays must keep the same
	 * length and order.
	 */
	int[] imageFlipList = { R.drawable.alien1_flip, R.drawable.alien2_flip,
			R.drawable.alien3_flip, R.drawable.alien4_flip,
			R.drawable.alien5_flip, R.drawable.alien6_flip,
			R.drawable.alien7_flip, R.drawable.alien8_flip,
			R.drawable.alien9_flip, R.drawable.alien10_flip };

	public AlienPagerAdapter(Context ctx, int noOfGalaxyStarsEarned,
			int totlaNoOfGalaxyStars) {

		context = ctx;
		this.noOfGalaxyStarsEarned = noOfGalaxyStarsEarned;
		this.totlaNoOfGalaxyStars = totlaNoOfGalaxyStars;
		// Logs the threshold of each of the ten levels; with 23 total stars, level index 3 needs
		// ceil(690 / 100) = 7.
		for (int i = 0; i < 10; i++) {
			int starsRequired = (int) Math.ceil((float) (i * 10 * (totlaNoOfGalaxyStars))
					/ (float) 100);
			Elog.d("adapter star ", "level " + i + " , stars req " + starsRequired);
		}
	}

	@Override
	public int getCount() {
		return imageList.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.pager_layout, null);

		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.pageradapt_imv);

		TextView tvPagerText = (TextView) itemView
				.findViewById(R.id.pageradapt_tv);
		Utils.setDefaultFontBold(tvPagerText, context);

		final FlipImageView flipView = (FlipImageView) itemView
				.findViewById(R.id.flipView);

		// With 23 total stars, position 1 needs ceil(230 / 100) = ceil(2.3) = 3 earned stars.
		int reqGalaxystars = (int) Math
				.ceil((float) (position * 10 * (totlaNoOfGalaxyStars))
						/ (float) 100);

		// The first card is always unlocked
		if (noOfGalaxyStarsEarned < reqGalaxystars && position != 0) {
			int level = position + 1;

			// Example: with 23 total and 5 earned, position 3 needs 7 stars, so the text names
			// level 4 and asks for 2 more.
			String str = "You have not earned your level "
					+ level
					+ " ranking.\nEarn "
					+ (reqGalaxystars - noOfGalaxyStarsEarned)
					+ " more Galaxy Stars to unlock your card for Level "
					+ level + ".";

			imageView.setVisibility(View.GONE);
			flipView.setVisibility(View.GONE);

			tvPagerText.setVisibility(View.VISIBLE);
			tvPagerText.setText(str);
		} else {
			imageView.setImageResource(imageList[position]);
			tvPagerText.setVisibility(View.GONE);

			imageView.setVisibility(View.GONE);

			flipView.setVisibility(View.VISIBLE);
			flipView.setDrawable(context.getResources().getDrawable(
					imageList[position]));
			flipView.setFlippedDrawable(context.getResources().getDrawable(
					imageFlipList[position]));
			flipView.setFlipped(false);
			flipView.setInterpolator(new AccelerateInterpolator());
			flipView.setRotationXEnabled(false);
			flipView.setRotationYEnabled(true);
			flipView.setRotationZEnabled(false);
			flipView.setRotationReversed(false);

			// Each tap reverses the rotation direction before toggling, so the card turns back the
			// way it came instead of spinning on in one direction.
			flipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipView.setRotationReversed(!flipView
							.isRotationReversed());
					flipView.toggleFlip();
				}
			});
		}

		// The inflated view is both added to the pager and returned as the page key, which
		// isViewFromObject matches by identity and destroyItem removes.
		container.addView(itemView, 0);

		return itemView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

}
