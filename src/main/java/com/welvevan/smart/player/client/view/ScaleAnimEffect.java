/*
 * Builds a ScaleAnimation from the stored scale factors and duration, pivoting at the view's
 * center (0.5 of its own width and height).
 */
package com.welvevan.smart.player.client.view;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按下时的缩放动画，以控件中心为基点
 */
public class ScaleAnimEffect {

	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	public void setAttributs(float fromXScale, float toXScale,
			float fromYScale, float toYScale, long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	/**
	 * Call setAttributs first; otherwise every factor and the duration stay 0, giving a
	 * zero-length animation at zero scale.
	 */
	public Animation createAnimation() {
		ScaleAnimation animation = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		return animation;
	}

}
