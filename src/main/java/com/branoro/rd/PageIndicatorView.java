/*
 * Draws count dots in a centred row, the dot at selection in white and the others in grey. It
 * redraws when the attached ViewPager selects a new page. setCount also requests a new layout
 * because the measured width depends on the count, while a selection change only redraws.
 */
package com.branoro.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, the selected page's dot filled; follows the ViewPager it is given.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4dp in pixels. Each dot gets a slot three radii wide, so neighbouring dots
        // are one radius apart.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public void setViewPager(ViewPager pager) {
        // Takes the current page at once, because the listener only reports later changes.
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One 3-radius slot per dot plus one radius of margin. At density 2 the radius is 8, so 5
        // dots ask for 8 × 16 = 128 px wide and 32 px high.
        int width = (int) (radius * (3 * count + 1));
        int height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the slots and moves to the middle of the first one. For width 128, 5 dots and
        // radius 8, start is (128 − 120)/2 + 12 = 16.
        float start = (getWidth() - radius * 3 * count) / 2f + radius * 1.5f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
