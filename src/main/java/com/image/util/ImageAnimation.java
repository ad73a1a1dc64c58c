/*
 * Briefly scales a view as visual feedback.
 */
package com.image.util;

import android.view.View;
import android.view.animation.ScaleAnimation;

public class ImageAnimation {

	/**
	 * 勾选时的放大回弹效果
	 */
	public static void addScaleAnimation
(View v) {
		// Grows the view to 1.2 times around its centre over 150 ms, then the reversed repeat
		// shrinks it back, 300 ms in all.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(ScaleAnimation.REVERSE);
		v.startAnimation(animation);
	}
}
