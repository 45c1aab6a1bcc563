package app.dialog;

import android.view.animation.Interpolator;

/**
 * Step interpolator: stays at 0 until 40% of the animation, then jumps to 1.
 */
public final class ThresholdInterpolator implements Interpolator {

    public static final ThresholdInterpolator INSTANCE = new ThresholdInterpolator();

    @Override
    public final float getInterpolation(float input) {
        float threshold = 0.4F;

        if (input > threshold) {
            return 1.0F;
        }
        return 0.0F;
    }
}
