/*
 * Lets the user drag the layout's child in any direction, reports how far it has been pulled, and
 * on release either dismisses it or springs it back. ViewDragHelper handles interception, dragging
 * and the return animation, and DragCallback turns its events into PullBackCallback calls:
 * onPullStart, then onPullProgress while moving, then onRestore or onDismiss. The helper is
 * created in onAttachedToWindow and used without null checks, so touch and scroll handling rely on
 * the view being attached first.
 */
package com.zentevel.speakingclock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class PullBackLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private PullBackCallback callback;
    /**
     * In pixels per second; onViewReleased also reads it to tell a fling from a slow release.
     */
    private int minFlingVelocity;

    public PullBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Advances the settle animation one step per frame and reposts until the child stops; without
     * this, settleCapturedViewAt would never move it.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(PullBackLayout.this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        // The scaled minimum fling velocity is already in pixels, so the helper gets it unchanged.
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        dragHelper.setMinVelocity(minFlingVelocity);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Returning true keeps the rest of the gesture coming to this view and its helper.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCallback(PullBackCallback callback) {
        this.callback = callback;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        /**
         * Both clamps return the proposed position unchanged, so the child follows the finger
         * without bounds.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        /**
         * Nonzero ranges on both axes let the helper begin a drag either horizontally or
         * vertically.
         */
        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }


        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        /**
         * Progress is the larger offset as a fraction of the layout size. For example, top -250 in
         * height 1000 gives 0.25 and left 50 in width 500 gives 0.1, so 0.25 is reported. It is
         * not capped at 1.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (callback != null) {

                float percentScrolledVertically = (float) top / (float) getHeight();
                float percentScrolledHorizontally = (float) left / (float) getWidth();
                float absPercent = Math.max(Math.abs(percentScrolledVertically), Math.abs(percentScrolledHorizontally));

                callback.onPullProgress(absPercent);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {

            // A fling needs half the distance: with height 1200 the vertical threshold is 400, or
            // 200 after a fling. Either axis past its threshold dismisses.
            int vThreshold = (Math.abs(yvel) > minFlingVelocity) ? getHeight()/6 : getHeight()/3;
            int hThreshold = (Math.abs(xvel) > minFlingVelocity) ? getWidth()/6 : getWidth()/3;

            boolean pastThreshold = Math.abs(releasedChild.getTop()) > vThreshold
                    || Math.abs(releasedChild.getLeft()) > hThreshold;

            if (pastThreshold) {
                // On dismiss the child stays where it was released.
                if (callback != null) {
                    callback.onDismiss();
                }
            }
            else {

                Log.d("PullBackLayout", "onViewReleased " + xvel +"x"+yvel);

                if (callback != null) {
                    callback.onRestore();
                }
                // Not pulled far enough: slide the view back into place
                dragHelper.settleCapturedViewAt(0, 0);
                // Invalidating triggers computeScroll, which drives the settle.
                invalidate();
            }
        }
    }


    public interface PullBackCallback {
        void onPullProgress(float percent);
        void onRestore();
        void onDismiss();
        void onPullStart();
    }

}
