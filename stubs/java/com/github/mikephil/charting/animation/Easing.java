// Stand-in for MPAndroidChart's easing functions (used as the interpolator of animateY).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input < 0.5f ? 2 * input * input : -1 + (4 - 2 * input) * input;
        }
    };
}
