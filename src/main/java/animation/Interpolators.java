/*
 * Shared TimeInterpolator instances plus linear interpolation helpers for floats and ints.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Interpolator utility class.
 */
public class Interpolators {
    public static final TimeInterpolator linear = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowIn = new FastOutSlowInInterpolator();
    public static final TimeInterpolator linearOutSlowIn = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();
    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    public static float lerp(float startValue, float endValue, float t) {
        // A t of 0 gives startValue and 1 gives endValue. t is not clamped, so values outside 0 to
        // 1 extrapolate; for example lerp(10, 20, 0.25) is 12.5.
        return startValue + t * (endValue - startValue);
    }

    public static float lerpClamped(float startValue, float endValue, float start, float end, float delta) {
        if (delta < start) return startValue;
        if (delta > end) return endValue;
        // delta is clamped to start..end above and then rescaled to 0..1; for example start 0.2,
        // end 0.6 and delta 0.4 give t 0.5, halfway between the values.
        float t = (delta - start) / (end - start);
        return lerp(startValue, endValue, t);
    }

    public static int lerpInt(int startValue, int endValue, float t) {
        // Only the offset is rounded, with Math.round, so lerpInt(0, 10, 0.25) rounds 2.5 up to 3.
        return startValue + Math.round(t * (endValue - startValue));
    }
}
