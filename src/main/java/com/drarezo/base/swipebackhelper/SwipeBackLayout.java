/*
 * Lets the user close an activity by dragging its window content to the right. attachToActivity
 * moves the decor view's first child into this layout, and a ViewDragHelper then moves that child.
 * The helper's callbacks keep contentLeft and scrollPercent, which onLayout, drawChild and the
 * swipe listeners read. The activity finishes once the content reaches the full width, either by
 * dragging or when the helper settles it there after release or scrollToFinishActivity.
 */
package com.drarezo.base.swipebackhelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarezo.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's whole window content; a drag that starts within the left edge moves the
 * content to the right, and a drag released past the threshold (or flung) finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    /**
     * Replaced by setSensitivity, so callers must not keep a reference to it.
     */
    private ViewDragHelper dragHelper;
    private View contentView;
    private boolean enable = true;
    private boolean disallowIntercept;
    /**
     * Set on each ACTION_DOWN and read by tryCaptureView, so a drag is captured only if its
     * gesture began inside the edge.
     */
    private boolean edgeTouched;
    private int edgeSize;
    private int scrimColor = 0x99000000;
    private float scrollThreshold = 0.3f;
    /**
     * Fraction of the width the content has moved, from 0 to 1.
     */
    private float scrollPercent;
    /**
     * Last reported left of the content, kept so that a relayout does not snap it back.
     */
    private int contentLeft;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        setId(R.id.swipe_back_layout);
        // 20dp in pixels: at density 3 this gives 60px.
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void attachToActivity(Activity activity) {
        // Already wrapped, so a second call does not nest the content twice.
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child must leave the decor before addView, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void removeFromActivity(Activity activity) {
        if (getParent() == null || contentView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Reverses attachToActivity: the layout leaves the decor first so its child can go back
        // there.
        decor.removeView(this);
        removeView(contentView);
        decor.addView(contentView);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public boolean isSliding() {
        // Sliding while the helper is dragging or settling, or while the content is still off its
        // place.
        return dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE
                || (contentView != null && contentView.getLeft() != 0);
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEdgeSizePercent(float percent) {
        // For example, a 1080px wide screen and 0.1 give a 108px edge.
        edgeSize = (int) (getResources().getDisplayMetrics().widthPixels * percent);
    }

    public void setSensitivity(Context context, float sensitivity) {
        // ViewDragHelper takes its sensitivity only when created, and a higher value gives a
        // smaller touch slop.
        dragHelper = ViewDragHelper.create(this, sensitivity, new DragCallback());
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void setScrollThreshold(float threshold) {
        // A release beyond this fraction closes the page: 0.3 on a 1080px width means past 324px.
        scrollThreshold = threshold;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When true, touches are not intercepted, but touches that reach this layout are still
        // processed.
        this.disallowIntercept = disallowIntercept;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setPageTranslucent(boolean translucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(translucent);
        }
    }

    public void scrollToFinishActivity() {
        // With no content or no width there is nothing to animate, so the activity finishes at
        // once.
        if (contentView == null || getWidth() == 0) {
            activity.finish();
            return;
        }
        // Listeners are iterated over a copy so that one can remove itself during the callback.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onScrollToClose();
        }
        // onViewPositionChanged finishes the activity when the slide reaches the full width.
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        invalidate();
    }

    public void resetContentViewPosition() {
        // Stops any settling first, so computeScroll does not move the content again afterwards.
        dragHelper.abort();
        if (contentView != null) {
            ViewCompat.offsetLeftAndRight(contentView, -contentView.getLeft());
        }
        contentLeft = 0;
        scrollPercent = 0;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || disallowIntercept) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Example: with a 60px edge, a down at x=40 allows capture and a down at x=200 does
            // not.
            edgeTouched = ev.getX() <= edgeSize;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            // A RuntimeException from the helper is treated as not intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returns true to keep receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null && contentLeft != 0) {
            // Layout puts the child back at 0; offsetting by contentLeft restores it, e.g. 300 - 0
            // moves it 300px right.
            ViewCompat.offsetLeftAndRight(contentView, contentLeft - contentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Settling goes on each frame until continueSettling reports the view at rest.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && child.getLeft() > 0) {
            // The scrim fades as the page leaves: alpha 0x99 (153) at 40% gives 153 * 0.6, or 91.
            int alpha = (int) (((scrimColor >>> 24) & 0xff) * (1 - scrollPercent));
            canvas.save();
            // Only the uncovered strip left of the content is darkened.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor((alpha << 24) | (scrimColor & 0xffffff));
            canvas.restore();
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view, and only for a gesture that began in the edge.
            boolean capture = child == contentView && edgeTouched;
            if (capture) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onEdgeTouch();
                }
            }
            return capture;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement as a drag when deciding
            // to intercept.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the width: -20 becomes 0, and 1200 on a 1080px
            // layout becomes 1080.
            return Math.min(getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // For example, left 540 on a 1080px width gives 0.5.
            scrollPercent = getWidth() == 0 ? 0 : Math.abs((float) left / getWidth());
            invalidate();
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onSwipeLayoutScroll(scrollPercent, ViewDragHelper.EDGE_LEFT);
            }
            // isFinishing keeps finish from running again, since settling may report the full
            // width more than once; no exit animation is played.
            if (scrollPercent >= 1 && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling closes, and so does a slow release past the threshold; a release
            // at 0.25 with no velocity settles back to 0.
            boolean close = xvel > 0 || scrollPercent > scrollThreshold;
            if (close) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollToClose();
                }
            }
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
