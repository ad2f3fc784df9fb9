package com.renvenia.galaxy.animations;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renvenia.galaxy.utils.Elog;

/**
 * Rotates a view 180 degrees about its vertical center line. At the halfway point the view is
 * hidden (isFromView true) or shown (false), so a pair of instances on two stacked views gives a
 * card flip.
 */
public class FlipAnimation extends Animation{
	// Made here, not only in initialize: a host may step the animation without initializing it.
	private Camera camera = new Camera();

    private View fromView;

    private float centerX;
    private float centerY;

    private boolean forward = true;
    private boolean isFromView = false;
    
    static public int animationTime = 700;

    /**
     * Creates a 3D flip animation for one side of a view transition.
     * 
     * @param view
     *            The view being flipped.
     * @param isFromView
     *            True if the view is hidden at the midpoint, false if it is
     *            shown at the midpoint.
     */
    @SuppressLint("NewApi")
	public FlipAnimation(View view, boolean isFromView) {
        this.fromView = view;
        this.isFromView = isFromView;
        fromView.invalidate();

        // Hide the destination view until the midpoint of the animation.
        if(!isFromView)
        {
        	// View.setAlpha exists only from API 11, so older devices toggle visibility instead.
        	// The checks in applyTransformation use the same split.
        	if(android.os.Build.VERSION.SDK_INT > 10)
        	{
        		fromView.setAlpha(0);
        		Elog.d("alpha cons", "gone");
        	}
        	else
        	{
        		fromView.setVisibility(View.GONE);
        	}
        }

        // Set the default animation length to 700 ms.
        setDuration(animationTime);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());

        // The constructor always leaves forward false. Only reverse() sets it true, which mirrors
        // the rotation direction.
        forward = false;
    }

    /**
     * Reverse the direction of the animation.
     */
    public void reverse() {
        forward = true;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division before widening, so odd sizes round down, e.g. width 101 gives centerX
        // 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();

        Elog.d("flip", centerX + "," + centerY);
    }

    @SuppressLint("NewApi")
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the y-axis of the rotation at the given time
        // calculated both in radians and degrees.
        final double radians = Math.PI * interpolatedTime;
        // The radians round trip reduces to degrees = 180 * interpolatedTime, e.g. 0.25 gives 45.
        float degrees = (float) (180.0 * radians / Math.PI);

        // Once we reach the midpoint in the animation, we need to hide the
        // source view and show the destination view. We also need to change
        // the angle by 180 degrees, so that the destination does not come in
        // flipped around
        if (interpolatedTime >= 0.5f) {
        	// From the midpoint the angle runs -90 to 0 instead of 90 to 180, e.g. time 0.75 gives
        	// 135 - 180 = -45, so the second face is never drawn mirrored.
        	degrees -= 180.f;
        	if(isFromView)
            {
            	// Applied only when the state still differs, so later frames past the midpoint do
            	// not set it again.
            	if((android.os.Build.VERSION.SDK_INT > 10)?fromView.getAlpha() != 0: fromView.getVisibility() == View.VISIBLE )
            	{
            		if(android.os.Build.VERSION.SDK_INT > 10)
                	{
	            		fromView.setAlpha(0);
	                	Elog.d("alpha", "0");
                	}
	            	else
	            	{
	            		fromView.setVisibility(View.GONE);
	                	Elog.d("alpha", "gone");
	            	}
            	}
            }
            else if(!isFromView)
            {
            	if((android.os.Build.VERSION.SDK_INT > 10)?fromView.getAlpha() != 1: fromView.getVisibility() == View.GONE )
            	{
            		if(android.os.Build.VERSION.SDK_INT > 10)
                	{
	        			fromView.setAlpha(1);
	                	Elog.d("alpha", "1");
                	}
            		else
            		{
            			Elog.d("alpha", "visible");
            			fromView.setVisibility(View.VISIBLE);
            		}
            	}
            }
        }

        if (forward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Pushes the view away in proportion to the angle, up to 90 * 5 = 450 at the midpoint, so
        // it shrinks while edge-on.
        camera.translate(0, 0, Math.abs(degrees) * 5);
        camera.getMatrix(matrix);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot from the top-left corner to the view center. The pre and post
        // translations must stay paired.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
