package com.drarezo.base.swipebackhelper;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarezo.base.LifecycleActivity;

/**
 * An activity that the user closes by dragging it from the left edge (SwipeBackHelper).
 */
public class SwipeBackActivity extends LifecycleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content view is set by now, so the swipe layout can wrap it.
        SwipeBackHelper.refresh(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SwipeBackHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    public boolean isSliding() {
        return SwipeBackHelper.getHelper(this).isSliding();
    }

    /**
     * Completes a swipe that is under way, which finishes the activity.
     */
    public void finishOnSliding() {
        SwipeBackHelper.scrollToFinishActivity(this);
    }
}
