/*
 * Hosts one child larger than itself and scrolls it on both axes. Measurement lets the child keep
 * its own size, so each axis can scroll by the child's size minus the padded viewport.
 * onInterceptTouchEvent claims a gesture once it passes the touch slop or lands on a running
 * fling. onTouchEvent then drags by finger deltas and, on release, starts a fling that
 * computeScroll advances frame by frame. Both paths go through the clamping scrollTo, and each
 * real change reaches the listener.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its single child (the drawing view) both ways by drag and fling. Scroll positions are
 * kept inside [0, child size - viewport size] on each axis, and every change is reported to the
 * listener.
 */
public class TwoDScrollView extends FrameLayout {

    /**
     * The editor listens through onScrolled, the run screen through onScrollChanged; both are
     * called on every scroll change.
     */
    public interface ScrollCallbackListener {
        default void onScrolled(int scrollX, int scrollY) {
        }

        default void onScrollChanged(int l, int t) {
        }
    }

    private ScrollCallbackListener mScrollCallbackListener;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Pixels a finger must travel on one axis before a press becomes a drag.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Shared by intercept and touch handling, so each drag step is measured from where the
     * previous one ended.
     */
    private float lastMotionX;
    private float lastMotionY;
    private boolean isBeingDragged;

    public TwoDScrollView(Context context) {
        super(context);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        setFocusable(true);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setmScrollCallbackListener(ScrollCallbackListener listener) {
        this.mScrollCallbackListener = listener;
    }

    /**
     * The child keeps its own fixed size on both axes, however small the viewport is.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // A fixed size is given exactly, while MATCH_PARENT or WRAP_CONTENT (negative values)
        // become UNSPECIFIED, so the viewport never limits the child: lp.width 3000 in a
        // 1080-pixel view measures the child at 3000.
        int widthSpec = lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private int getScrollRangeX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Child width less the inner viewport width: a 2000-pixel child in a 1000-pixel view with
        // 20 padding per side gives 2000 - 960 = 1040. A narrower child gives 0, and no horizontal
        // scroll.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getScrollRangeY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps each axis into [0, range]: with range 1040, x -50 becomes 0 and x 5000 becomes
        // 1040. Calling super only on a real change keeps the listener from hearing no-op moves.
        int clampedX = Math.max(0, Math.min(x, getScrollRangeX()));
        int clampedY = Math.max(0, Math.min(y, getScrollRangeY()));
        if (clampedX != getScrollX() || clampedY != getScrollY()) {
            super.scrollTo(clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollCallbackListener != null) {
            mScrollCallbackListener.onScrolled(l, t);
            mScrollCallbackListener.onScrollChanged(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                // A press that lands on a running fling is claimed at once, so it stops the fling
                // instead of reaching the child.
                isBeingDragged = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Passing the slop on either axis starts a drag; resetting the position makes the
                // first step count from here, so content does not jump by the slop.
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop || Math.abs(ev.getY() - lastMotionY) > touchSlop) {
                    isBeingDragged = true;
                    lastMotionX = ev.getX();
                    lastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Last minus current, so content follows the finger: moving from x 300 to 280
                // gives deltaX 20 and scrolls 20 pixels right.
                int deltaX = (int) (lastMotionX - ev.getX());
                int deltaY = (int) (lastMotionY - ev.getY());
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Pixels per second, capped at the maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
                    // Velocities are negated because scrolling runs opposite to the finger, and
                    // the fling bounds equal the scroll range on each axis.
                    scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY,
                            0, getScrollRangeX(), 0, getScrollRangeY());
                    postInvalidateOnAnimation();
                }
                releaseVelocityTracker();
                isBeingDragged = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                isBeingDragged = false;
                break;
        }
        // Consumes every event, including ACTION_DOWN, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves through the clamping scrollTo and requests
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
