package common;

import com.zentevel.talkingclock.R;

/**
 * The attributes TimelyView reads: index 0 the rounded-corner boolean, index 2 the colour.
 */
public final class TimelyStyleable {

    public static final int[] ATTRS = {
            R.attr.roundedCorner, R.attr.strokeWidth, R.attr.textColor
    };

    private TimelyStyleable() {
    }
}
