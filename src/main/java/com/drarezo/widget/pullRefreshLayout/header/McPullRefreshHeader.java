/*
 * Provides a pull-to-refresh header for SmartRefreshLayout, drawn as an image view that shows a
 * MaterialProgressDrawable. While the user drags, onPulling turns the drag offset into arc length
 * and rotation. onReleased starts the spinner, and onFinish stops it and sets mFinished so that
 * later release callbacks stop redrawing the drag arc. onStateChanged clears mFinished when a new
 * pull begins, and stores the state that onPulling checks so a running spinner is not overwritten.
 */
package com.drarezo.widget.pullRefreshLayout.header;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.drarezo.drawable.MaterialProgressDrawable;
import com.drarezo.ui.R;
import com.drarezo.util.DisplayUtils;
import com.drarezo.util.ThemeUtils;
import com.scwang.smartrefresh.layout.api.h;
import com.scwang.smartrefresh.layout.api.i;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * @see MaterialProgressDrawable
 */

public class McPullRefreshHeader extends AppCompatImageView implements h, i {

    /**
     * Max progress arc length
     */
    private static final float MAX_PROGRESS_ANGLE = .8f;

    /**
     * Keeps the progress drawable fully opaque.
     */
    private static final int MAX_ALPHA = 255;

    private MaterialProgressDrawable mProgress;
    /**
     * Holds the last state received from onStateChanged; onPulling reads it to skip updates while
     * refreshing.
     */
    private RefreshState mState;
    /**
     * True from onFinish until the next PullDownToRefresh state, and blocks onReleasing from
     * redrawing the arc meanwhile.
     */
    private boolean mFinished;

    /**
     * Only this constructor adds 10dp of top and bottom padding; instances inflated from XML use
     * the other constructors and get none.
     */
    public McPullRefreshHeader(Context context) {
        this(context, null);
        int top = DisplayUtils.dp2px(getContext(), 10f);
        setPadding(0, top, 0, top);
    }

    public McPullRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McPullRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgress = new MaterialProgressDrawable(getContext(), this);
        mProgress.setAlpha(MAX_ALPHA);
        mProgress.updateSizes(-1);
        mProgress.setColorSchemeColors(ThemeUtils.getThemeInt(getContext(), R.attr.colorPrimary));
        setImageDrawable(mProgress);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {
        // A null array falls back to the theme's colorPrimary, the same color the constructor
        // sets.
        if (colors != null) {
            mProgress.setColorSchemeColors(colors);
        } else {
            mProgress.setColorSchemeColors(ThemeUtils.getThemeInt(getContext(), R.attr.colorPrimary));
        }
    }

    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {
        if (mState != RefreshState.Refreshing) {
            float height1 = height;
            float MAX_OFFSET_ANGLE = 2;
            float ACCELERATE_INTERPOLATE_FACTOR = 2;
            float ROTATION = 0.5f;
            // With height 100 and offset 80: originalDragPercent is 0.8, dragPercent is 0.4,
            // extraOS is 0, tensionSlingshotPercent is about 0.667, the arc end is about 0.533 and
            // rotation is about 0.008. Offsets up to 40 give an empty arc.
            float originalDragPercent = Math.min(1f, Math.abs(1f * offset / height1));
            float dragPercent = (float) Math.max(originalDragPercent - .4, 0);
            // Overshoot beyond the header height is capped at twice the height. For example,
            // height 100 and offset 200 give extraOS 1, tension 0.375, an arc end capped at 0.8,
            // and rotation 0.45.
            float extraOS = Math.max(0, Math.min(Math.abs(offset) - height, height1 * MAX_OFFSET_ANGLE) / height1);
            float tensionSlingshotPercent = dragPercent * 5 / 3;
            float tension = (float) (extraOS / 4 - Math.pow(extraOS / 4, ACCELERATE_INTERPOLATE_FACTOR)) * MAX_OFFSET_ANGLE;
            float rotation = (-0.25f + .4f * tensionSlingshotPercent + tension * 2) * ROTATION;
            mProgress.setStartEndTrim(0f, Math.min(MAX_PROGRESS_ANGLE, tensionSlingshotPercent * MAX_PROGRESS_ANGLE));
            mProgress.setProgressRotation(rotation);
        }
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {
        // While the header springs back before the spinner starts, drag tracking continues; once
        // the spinner is running or the refresh has finished, the arc is left alone.
        if (!mProgress.isRunning() && !mFinished) {
            onPulling(percent, offset, height, extendHeight);
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {
        mProgress.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgress.stop();
        mFinished = true;
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Entering PullDownToRefresh marks the start of a new gesture, so mFinished is cleared and
        // onReleasing may track the drag again.
        mState = newState;
        if (mState == RefreshState.PullDownToRefresh) {
            mFinished = false;
        }
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }
}
