package com.dortedex.lib.piemenu.nineoldandroids.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the calculated in-between value for a color
     * interpolation animation.
     *
     * @param fraction The fraction from the starting to the ending values
     * @param startValue A 32-bit int value representing colors in the separate
     * bytes of the parameter
     * @param endValue A 32-bit int value representing colors in the separate
     * bytes of the parameter
     * @return A value that is calculated to be the linearly interpolated result,
     * derived by separating the start and end values into separate color
     * channels and interpolating each one separately, recombining the resulting
     * values in the same way.
     */
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = ((Integer)startValue).intValue();
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = ((Integer)endValue).intValue();
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is interpolated on its own and then truncated, not rounded. For example,
        // red from 0 to 255 at fraction 0.5 gives 127.
        return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                (int)((startR + (int)(fraction * (endR - startR))) << 16) |
                (int)((startG + (int)(fraction * (endG - startG))) << 8) |
                (int)((startB + (int)(fraction * (endB - startB))));
    }
}
