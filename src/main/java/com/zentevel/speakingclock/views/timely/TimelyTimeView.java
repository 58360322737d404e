/*
 * Splits a Date into six digit values and hands each one to its own TimelyView to morph. The view
 * remembers in shown what each digit last displayed, so each setTime morphs from the previous
 * call's values, and the first call morphs every digit out of the blank shape. shown is updated
 * for every digit, whether it animated or not. setTimeFormat has no effect until the next setTime.
 */
package com.zentevel.speakingclock.views.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A row of TimelyView digits for hours, minutes and seconds, with ":" separators between the
 * pairs. It builds its own children; each digit morphs from the value it shows to the new one.
 */
public class TimelyTimeView extends LinearLayout {

    private final TimelyView[] digits = new TimelyView[6];
    private final TextView[] separators = new TextView[2];

    /**
     * The value each digit shows, -1 (the blank shape) before the first setTime.
     */
    private final int[] shown = { -1, -1, -1, -1, -1, -1 };

    /**
     * 0 for the 24-hour clock (0 to 23), 1 for the 12-hour clock (1 to 12).
     */
    private int timeFormat = 0;

    public TimelyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Children end up in the order d0 d1 : d2 d3 : d4 d5. The separator index i / 2 - 1 maps i
        // = 2 to slot 0 and i = 4 to slot 1, so both slots are filled before setTextColor or
        // setSeperatorsTextSize loops over them.
        for ( int i = 0; i < digits.length; i++ ) {
            if( i == 2 || i == 4 ) {
                TextView separator = new TextView(context);
                separator.setText(":");
                separators[ i / 2 - 1 ] = separator;
                addView(separator);
            }
            digits[ i ] = new TimelyView(context, null);
            addView(digits[ i ], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Starts an animation for each digit whose value changed; animateFromToIfChanged gives null
     * for one that did not.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if( timeFormat == 1 ) {
            // Any format other than 1 keeps the 24-hour value. On the 12-hour clock, 0 and 12 both
            // become 12 and 13 becomes 1.
            hour = ( hour % 12 == 0 ) ? 12 : hour % 12;
        }
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Tens, then units, of each field: 09:05:37 gives {0, 9, 0, 5, 3, 7}, and a 12-hour 9
        // o'clock keeps its leading 0 digit.
        int[] values = { hour / 10, hour % 10, minute / 10, minute % 10, second / 10, second % 10 };

        for ( int i = 0; i < digits.length; i++ ) {
            ObjectAnimator animator = digits[ i ].animateFromToIfChanged( shown[ i ], values[ i ] );
            if( animator != null ) {
                animator.start();
            }
            shown[ i ] = values[ i ];
        }
    }

    public void setTextColor(int color) {
        for ( TimelyView digit : digits ) {
            digit.setTextColor( color );
        }
        for ( TextView separator : separators ) {
            separator.setTextColor( color );
        }
    }

    /**
     * The separators' text size in sp.
     */
    public void setSeperatorsTextSize(int size) {
        for ( TextView separator : separators ) {
            separator.setTextSize( TypedValue.COMPLEX_UNIT_SP, size );
        }
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }
}
