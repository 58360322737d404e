/*
 * Blends two control-point arrays for an animator, producing the in-between shape at a given
 * fraction while leaving both inputs unchanged.
 */
package animation;

import android.animation.TypeEvaluator;

/**
 * Morphs one set of control points into another of the same size, coordinate by coordinate.
 */
public class ControlPointsEvaluator implements TypeEvaluator<float[][]> {

    /**
     * Returns a new array each call, since TimelyView keeps the reference it is given. Fraction 0
     * gives exactly the start points and 1 exactly the end points.
     */
    @Override
    public float[][] evaluate(final float fraction, final float[][] startValue,
                              final float[][] endValue) {
        final float[][] points = new float[startValue.length][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[startValue[i].length];
            for (int j = 0; j < points[i].length; j++) {
                // Linear blend per coordinate: start 0.2, end 0.8 and fraction 0.25 give 0.2 *
                // 0.75 + 0.8 * 0.25 = 0.35. Row sizes come from startValue, so endValue must be at
                // least as large in both dimensions.
                points[i][j] = startValue[i][j] * (1 - fraction) + endValue[i][j] * fraction;
            }
        }
        return points;
    }
}
