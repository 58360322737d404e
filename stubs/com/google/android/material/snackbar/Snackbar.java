/*
 * Stand-in for Material's Snackbar: a bar with the message and one action, added at the bottom of
 * the given view, which must be a FrameLayout. It goes away on dismiss() or after its duration.
 */
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

    public static final int LENGTH_LONG = 0;

    private static final long LONG_DURATION_MS = 2750;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button action;

    private Snackbar(ViewGroup parent, int textId) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(parent.getContext());
        message.setText(textId);
        message.setTextColor(0xFFFFFFFF);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(parent.getContext());
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    /**
     * Every duration is taken as LENGTH_LONG.
     */
    public static Snackbar make(View view, int textId, int duration) {
        // The view itself becomes the parent, whereas Material's make walks up from it to a
        // CoordinatorLayout or the window's content frame.
        return new Snackbar((ViewGroup) view, textId);
    }

    public Snackbar setAction(int textId, View.OnClickListener listener) {
        action.setText(textId);
        // A click runs only the listener; Material's snackbar also dismisses itself after its
        // action.
        action.setOnClickListener(listener);
        action.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(this::dismiss, LONG_DURATION_MS);
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
