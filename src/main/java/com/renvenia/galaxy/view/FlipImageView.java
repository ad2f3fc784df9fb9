/*
 * Image view that swaps between two drawables with a two-part rotation animation. The setters
 * store a face or flag and redraw at once. toggleFlip flips the flag immediately and animates to
 * 90 degrees, or -90 when reversed, on each enabled axis. The end action then draws the new face,
 * jumps to the opposite angle and animates back to 0. Only the Y axis is enabled by default.
 */
package com.renvenia.galaxy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An image with two faces. toggleFlip turns it half way round the enabled axes, shows the other
 * face and turns it the rest of the way.
 */
public class FlipImageView extends ImageView {

	/**
	 * Each half lasts 150 milliseconds, so a full flip takes 300.
	 */
	private static final int HALF_FLIP_TIME = 150;

	private Drawable drawable;
	private Drawable flippedDrawable;
	/**
	 * Chooses which drawable showFace draws; toggleFlip changes it before the animation starts.
	 */
	private boolean flipped;
	private Interpolator interpolator;
	private boolean rotationXEnabled;
	private boolean rotationYEnabled = true;
	private boolean rotationZEnabled;
	private boolean rotationReversed;

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		showFace();
	}

	public void setFlippedDrawable(Drawable flippedDrawable) {
		this.flippedDrawable = flippedDrawable;
		showFace();
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
		showFace();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setRotationXEnabled(boolean enabled) {
		rotationXEnabled = enabled;
	}

	public void setRotationYEnabled(boolean enabled) {
		rotationYEnabled = enabled;
	}

	public void setRotationZEnabled(boolean enabled) {
		rotationZEnabled = enabled;
	}

	public void setRotationReversed(boolean reversed) {
		rotationReversed = reversed;
	}

	public boolean isRotationReversed() {
		return rotationReversed;
	}

	public void toggleFlip() {
		flipped = !flipped;
		final float half = rotationReversed ? -90f : 90f;
		// Any running animation is cancelled first, so a quick second tap starts from the current
		// angle.
		animate().cancel();
		animate().rotationX(rotationXEnabled ? half : 0).rotationY(rotationYEnabled ? half : 0)
				.rotation(rotationZEnabled ? half : 0).setDuration(HALF_FLIP_TIME)
				.setInterpolator(interpolator).withEndAction(new Runnable() {
					@Override
					public void run() {
						showFace();
						// Starting the second half at the opposite angle keeps the turn going the
						// same way to 0, so the new face seems to come round from behind; a
						// disabled axis is set to 0.
						setRotationX(rotationXEnabled ? -half : 0);
						setRotationY(rotationYEnabled ? -half : 0);
						setRotation(rotationZEnabled ? -half : 0);
						animate().rotationX(0).rotationY(0).rotation(0).setDuration(HALF_FLIP_TIME);
					}
				});
	}

	private void showFace() {
		setImageDrawable(flipped ? flippedDrawable : drawable);
	}
}
