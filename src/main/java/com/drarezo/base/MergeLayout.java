package com.drarezo.base;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * A layout root that BaseActivity reuses as the container of a generated toolbar.
 */
public class MergeLayout extends CoordinatorLayout {

    public MergeLayout(Context context) {
        super(context);
    }

    public MergeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MergeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
