/*
 * Stand-in for the Google Mobile Ads banner: no network; a requested banner shows as a grey bar
 * with the word AD.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, whereas the library's AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF555555);
        setText("AD");
    }
}
