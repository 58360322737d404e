/*
 * Serves fixed shape tables indexed as [digit][point][coordinate], each point an x, y pair. Point
 * 0 starts the path, and curve k, for k from 1 to 4, uses points 3k - 2 and 3k - 1 as its controls
 * and point 3k as its end, so the second curve is points 4, 5 and 6. The tables are shared, and
 * ControlPointsEvaluator writes its blends into fresh arrays rather than into them.
 */
package shapes;

/**
 * Cubic Bezier control points of the digits 0 to 9 inside the unit square, and of the blank shape
 * (-1) that TimelyView starts from. Every shape has 13 points: a start, then four curves of two
 * controls and an end, so any two shapes morph into each other. A straight piece has its controls
 * on its own ends.
 */
public final class ControlPointsFactory {

    /**
     * Digits with fewer than four strokes, such as 1, 4 and 7, repeat their last point until all
     * 13 slots are used, so the leftover curves collapse onto one spot. The 0 and 8 end on their
     * start point, which closes the outline. The order of points sets the morph: point n of one
     * digit moves to point n of the next.
     */
    private static final float[][][] DIGITS = {
            // 0: an ellipse in four arcs
            {{0.5f, 0.1f}, {0.666f, 0.1f}, {0.8f, 0.279f}, {0.8f, 0.5f},
                    {0.8f, 0.721f}, {0.666f, 0.9f}, {0.5f, 0.9f},
                    {0.334f, 0.9f}, {0.2f, 0.721f}, {0.2f, 0.5f},
                    {0.2f, 0.279f}, {0.334f, 0.1f}, {0.5f, 0.1f}},
            // 1: a flag, then the stem
            {{0.3f, 0.28f}, {0.3f, 0.28f}, {0.55f, 0.1f}, {0.55f, 0.1f},
                    {0.55f, 0.1f}, {0.55f, 0.9f}, {0.55f, 0.9f},
                    {0.55f, 0.9f}, {0.55f, 0.9f}, {0.55f, 0.9f},
                    {0.55f, 0.9f}, {0.55f, 0.9f}, {0.55f, 0.9f}},
            // 2: the hook, the diagonal and the base
            {{0.22f, 0.3f}, {0.22f, 0.18f}, {0.35f, 0.1f}, {0.5f, 0.1f},
                    {0.65f, 0.1f}, {0.78f, 0.18f}, {0.78f, 0.32f},
                    {0.78f, 0.5f}, {0.4f, 0.65f}, {0.22f, 0.9f},
                    {0.22f, 0.9f}, {0.8f, 0.9f}, {0.8f, 0.9f}},
            // 3: two bowls open to the left
            {{0.22f, 0.22f}, {0.28f, 0.14f}, {0.38f, 0.1f}, {0.5f, 0.1f},
                    {0.85f, 0.1f}, {0.85f, 0.48f}, {0.48f, 0.48f},
                    {0.9f, 0.48f}, {0.9f, 0.9f}, {0.5f, 0.9f},
                    {0.35f, 0.9f}, {0.24f, 0.85f}, {0.2f, 0.78f}},
            // 4: the stem, the diagonal and the bar
            {{0.65f, 0.9f}, {0.65f, 0.9f}, {0.65f, 0.1f}, {0.65f, 0.1f},
                    {0.65f, 0.1f}, {0.2f, 0.65f}, {0.2f, 0.65f},
                    {0.2f, 0.65f}, {0.8f, 0.65f}, {0.8f, 0.65f},
                    {0.8f, 0.65f}, {0.8f, 0.65f}, {0.8f, 0.65f}},
            // 5: the top bar, the left stroke and the bowl
            {{0.75f, 0.1f}, {0.75f, 0.1f}, {0.3f, 0.1f}, {0.3f, 0.1f},
                    {0.3f, 0.1f}, {0.26f, 0.45f}, {0.26f, 0.45f},
                    {0.45f, 0.33f}, {0.78f, 0.38f}, {0.78f, 0.65f},
                    {0.78f, 0.95f}, {0.35f, 0.95f}, {0.22f, 0.82f}},
            // 6: the falling stroke closing into a loop
            {{0.72f, 0.15f}, {0.45f, 0.05f}, {0.22f, 0.3f}, {0.22f, 0.6f},
                    {0.22f, 0.8f}, {0.35f, 0.9f}, {0.5f, 0.9f},
                    {0.7f, 0.9f}, {0.78f, 0.78f}, {0.78f, 0.62f},
                    {0.78f, 0.35f}, {0.35f, 0.35f}, {0.24f, 0.58f}},
            // 7: the bar and the diagonal
            {{0.2f, 0.1f}, {0.2f, 0.1f}, {0.8f, 0.1f}, {0.8f, 0.1f},
                    {0.8f, 0.1f}, {0.4f, 0.9f}, {0.4f, 0.9f},
                    {0.4f, 0.9f}, {0.4f, 0.9f}, {0.4f, 0.9f},
                    {0.4f, 0.9f}, {0.4f, 0.9f}, {0.4f, 0.9f}},
            // 8: two loops meeting in the middle
            {{0.5f, 0.48f}, {0.22f, 0.45f}, {0.22f, 0.1f}, {0.5f, 0.1f},
                    {0.78f, 0.1f}, {0.78f, 0.45f}, {0.5f, 0.48f},
                    {0.18f, 0.52f}, {0.18f, 0.9f}, {0.5f, 0.9f},
                    {0.82f, 0.9f}, {0.82f, 0.52f}, {0.5f, 0.48f}},
            // 9: the 6 turned half a turn
            {{0.28f, 0.85f}, {0.55f, 0.95f}, {0.78f, 0.7f}, {0.78f, 0.4f},
                    {0.78f, 0.2f}, {0.65f, 0.1f}, {0.5f, 0.1f},
                    {0.3f, 0.1f}, {0.22f, 0.22f}, {0.22f, 0.38f},
                    {0.22f, 0.65f}, {0.65f, 0.65f}, {0.76f, 0.42f}},
    };

    /** Blank: every point on one spot in the middle. */
    private static final float[][] BLANK = {
            {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f},
            {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f},
            {0.5f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.5f}
    };

    private ControlPointsFactory() {
    }

    /**
     * The points of digit 0 to 9, or of the blank shape for -1.
     */
    public static float[][] pointsFor(final int digit) {
        // Returns the shared table itself, so a caller must not write into it. Any digit outside
        // -1 to 9, such as 10 or -2, indexes outside DIGITS and throws
        // ArrayIndexOutOfBoundsException. ClockFaceTest reads a settled digit by exact equality
        // with these tables.
        return digit == -1 ? BLANK : DIGITS[digit];
    }
}
