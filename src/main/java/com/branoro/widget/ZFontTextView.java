package com.branoro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view whose typeface the screen sets from the bundled fonts.
 */
public class ZFontTextView extends AppCompatTextView {
    public ZFontTextView(Context context) {
        super(context);
    }

    public ZFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
