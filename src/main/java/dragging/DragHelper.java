package dragging;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Drags one child of a parent ViewGroup with a single pointer and can then settle it at a given
 * position. The parent hands it its touch events and drives the settling from computeScroll.
 */
public class DragHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private final ViewGroup parent;
    private final Callback callback;
    private final Scroller scroller;
    private final int touchSlop;
    private final float maxVelocity;
    private float minVelocity;

    private int dragState = STATE_IDLE;
    private View capturedView;
    private View touchedView;
    private int activePointerId;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    private DragHelper(ViewGroup parent, float sensitivity, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        final ViewConfiguration configuration = ViewConfiguration.get(parent.getContext());
        touchSlop = (int) (configuration.getScaledTouchSlop() / sensitivity);
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(parent.getContext());
    }

    /**
     * A higher sensitivity makes a shorter move start the drag.
     */
    public static DragHelper create(ViewGroup parent, float sensitivity, Callback callback) {
        return new DragHelper(parent, sensitivity, callback);
    }

    /**
     * A release slower than this, in pixels per second, reports velocity 0.
     */
    public void setMinVelocity(float minVelocity) {
        this.minVelocity = minVelocity;
    }

    /**
     * True once a drag has started, so the parent takes the rest of the gesture from its children.
     */
    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        processTouchEvent(event);
        return dragState == STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                touchedView = findTopChildUnder((int) downX, (int) downY);
                break;

            case MotionEvent.ACTION_MOVE:
                final int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                final float x = event.getX(index);
                final float y = event.getY(index);
                if (dragState != STATE_DRAGGING && pastTouchSlop(x - downX, y - downY)
                        && callback.tryCaptureView(touchedView, activePointerId)) {
                    capturedView = touchedView;
                    callback.onViewCaptured(capturedView, activePointerId);
                    setDragState(STATE_DRAGGING);
                }
                if (dragState == STATE_DRAGGING) {
                    final int dx = (int) (x - lastX);
                    final int dy = (int) (y - lastY);
                    moveTo(capturedView.getLeft() + dx, capturedView.getTop() + dy, dx, dy);
                    // Only the whole pixels moved are used up, so slow moves still add up.
                    lastX += dx;
                    lastY += dy;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragState == STATE_DRAGGING) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    callback.onViewReleased(capturedView,
                            clampVelocity(velocityTracker.getXVelocity(activePointerId)),
                            clampVelocity(velocityTracker.getYVelocity(activePointerId)));
                    // The callback may have started settling; otherwise the drag ends here.
                    if (dragState == STATE_DRAGGING) {
                        setDragState(STATE_IDLE);
                    }
                }
                touchedView = null;
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            default:
                break;
        }
    }

    /**
     * Slides the captured view to (left, top) with the scroller. True while it has to move.
     */
    public boolean settleCapturedViewAt(int left, int top) {
        final int startLeft = capturedView.getLeft();
        final int startTop = capturedView.getTop();
        if (left == startLeft && top == startTop) {
            scroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        scroller.startScroll(startLeft, startTop, left - startLeft, top - startTop);
        setDragState(STATE_SETTLING);
        return true;
    }

    /**
     * Moves the settling view one step on. With deferCallbacks the return to idle is posted to the
     * parent rather than reported during the draw pass. True while there is more to move.
     */
    public boolean continueSettling(boolean deferCallbacks) {
        if (dragState != STATE_SETTLING) {
            return false;
        }
        boolean more = scroller.computeScrollOffset();
        final int x = scroller.getCurrX();
        final int y = scroller.getCurrY();
        final int dx = x - capturedView.getLeft();
        final int dy = y - capturedView.getTop();
        capturedView.offsetLeftAndRight(dx);
        capturedView.offsetTopAndBottom(dy);
        if (dx != 0 || dy != 0) {
            callback.onViewPositionChanged(capturedView, x, y, dx, dy);
        }
        if (more && x == scroller.getFinalX() && y == scroller.getFinalY()) {
            scroller.abortAnimation();
            more = false;
        }
        if (!more) {
            if (deferCallbacks) {
                parent.post(() -> setDragState(STATE_IDLE));
            } else {
                setDragState(STATE_IDLE);
            }
        }
        return more;
    }

    /**
     * An axis whose drag range is 0 does not move; the other is clamped by the callback.
     */
    private void moveTo(int left, int top, int dx, int dy) {
        final int oldLeft = capturedView.getLeft();
        final int oldTop = capturedView.getTop();
        final int newLeft = callback.getViewHorizontalDragRange(capturedView) > 0
                ? callback.clampViewPositionHorizontal(capturedView, left, dx) : oldLeft;
        final int newTop = callback.getViewVerticalDragRange(capturedView) > 0
                ? callback.clampViewPositionVertical(capturedView, top, dy) : oldTop;
        capturedView.offsetLeftAndRight(newLeft - oldLeft);
        capturedView.offsetTopAndBottom(newTop - oldTop);
        if (newLeft != oldLeft || newTop != oldTop) {
            callback.onViewPositionChanged(capturedView, newLeft, newTop,
                    newLeft - oldLeft, newTop - oldTop);
        }
    }

    private boolean pastTouchSlop(float dx, float dy) {
        if (touchedView == null) {
            return false;
        }
        return (callback.getViewHorizontalDragRange(touchedView) > 0 && Math.abs(dx) > touchSlop)
                || (callback.getViewVerticalDragRange(touchedView) > 0 && Math.abs(dy) > touchSlop);
    }

    private float clampVelocity(float velocity) {
        if (Math.abs(velocity) < minVelocity) {
            return 0;
        }
        return Math.max(-maxVelocity, Math.min(maxVelocity, velocity));
    }

    private View findTopChildUnder(int x, int y) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void setDragState(int state) {
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
        }
    }

    /**
     * What the owner decides: which view may be captured, how far and where it may move, and what
     * happens on release.
     */
    public abstract static class Callback {

        public abstract boolean tryCaptureView(View child, int pointerId);

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }
}
