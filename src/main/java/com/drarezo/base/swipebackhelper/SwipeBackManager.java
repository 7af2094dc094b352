/*
 * Per-activity controller that owns a SwipeBackLayout and a SwipeEdgeController, both created in
 * onCreate, so methods that reach them need onCreate to have run first. The layout is attached to
 * or removed from the activity only in updateAttachment, which setEnableGesture and
 * refreshAttachment reach and which depends on two flags. Most setters pass straight to the layout
 * or the controller and return this for chaining.
 */
package com.drarezo.base.swipebackhelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

public class SwipeBackManager {

    /**
     * Package-visible so SwipeBackHelper can match managers by identity and clear the reference on
     * destroy.
     */
    Activity mActivity;
    SwipeBackLayout swipeBackLayout;

    private boolean mEnable = true;
    private boolean alwaysEnabled = false;

    SwipeBackManager(Activity activity) {
        mActivity = activity;
    }

    void onCreate() {
        // Both the window background and the decor view are made transparent, so the window paints
        // nothing behind the content.
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mActivity.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        swipeBackLayout = new SwipeBackLayout(mActivity);
        swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        edgeController = new SwipeEdgeController(this);
    }

    void refreshAttachment() {
        updateAttachment();
    }

    public void onResume() {
        // Only when alwaysEnabled is set, any horizontal shift left on the layout is undone by
        // setting its X back to 0.
        if (alwaysEnabled) {
            final float x = swipeBackLayout.getX();
            if (x != 0.0f) {
                swipeBackLayout.setX(0f);
            }
        }
    }

    SwipeEdgeController edgeController;

    @TargetApi(11)
    public SwipeBackManager setAlwaysEnabled(boolean alwaysEnabled) {
        // Does not call updateAttachment, so attachment changes only at the next setEnableGesture
        // or refresh.
        this.alwaysEnabled = alwaysEnabled;
        edgeController.setEnable(alwaysEnabled);
        return this;
    }

    public SwipeBackManager setOffset(int offset) {
        edgeController.setOffset(offset);
        return this;
    }

    public SwipeBackManager setEnableGesture(boolean enable) {
        this.mEnable = enable;
        swipeBackLayout.setEnableGesture(enable);
        // The flag is set before updateAttachment so that the new value decides attachment.
        updateAttachment();
        return this;
    }

    public boolean isSliding() {
        return this.swipeBackLayout.isSliding();
    }

    private void updateAttachment() {
        // The layout is removed only when both flags are false; mEnable false with alwaysEnabled
        // true still attaches it.
        if (!mEnable && !alwaysEnabled) {
            swipeBackLayout.removeFromActivity(mActivity);
        } else {
            swipeBackLayout.attachToActivity(mActivity);
        }
    }

    public SwipeBackManager setEdgeSize(int edgeSize) {
        swipeBackLayout.setEdgeSize(edgeSize);
        return this;
    }

    public SwipeBackManager setEdgeSizePercent(float percent) {
        swipeBackLayout.setEdgeSizePercent(percent);
        return this;
    }

    public SwipeBackManager setSensitivity(float sensitivity) {
        swipeBackLayout.setSensitivity(mActivity, sensitivity);
        return this;
    }

    public SwipeBackManager setScrimColor(int color) {
        swipeBackLayout.setScrimColor(color);
        return this;
    }

    public SwipeBackManager setScrollThreshold(float threshold) {
        swipeBackLayout.setScrollThreshold(threshold);
        return this;
    }

    public SwipeBackManager setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        swipeBackLayout.setDisallowInterceptTouchEvent(disallowIntercept);
        return this;
    }

    public SwipeBackManager addSwipeListener(SwipeListener listener) {
        swipeBackLayout.addSwipeListener(listener);
        return this;
    }

    public SwipeBackManager removeSwipeListener(SwipeListener listener) {
        swipeBackLayout.removeSwipeListener(listener);
        return this;
    }

    public SwipeBackManager setPageTranslucent(boolean translucent) {
        swipeBackLayout.setPageTranslucent(translucent);
        return this;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }

    public void resetContentViewPosition() {
        swipeBackLayout.resetContentViewPosition();
    }
}
