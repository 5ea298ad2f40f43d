package com.ralvodor.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/** Ready-made view animations. */
public class AnimUtils {

	/** A fade from one alpha to another; interpolator and listener may be null. */
	public static Animation createAlpha(float from, float to, long duration, boolean fillAfter,
			Interpolator interpolator, Animation.AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		return animation;
	}
}
