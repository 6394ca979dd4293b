/*
 * Stand-in for MPAndroidChart's Easing (the library is not served by Maven Central): only the
 * easing option the charts ask for, with its curve.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart;

        /** Progress 0..1 of an animation mapped onto the curve. */
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 8f * t * t * t * t;
            }
            float u = t - 1f;
            return 1f - 8f * u * u * u * u;
        }
    }
}
