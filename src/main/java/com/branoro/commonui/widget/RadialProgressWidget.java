package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular percentage dial: an arc for the current value (0..100), the percentage in the middle
 * and a secondary text under it. When touch is enabled, touching the dial sets the value by angle.
 */
public class RadialProgressWidget extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int currentValue;
    private String secondaryText;
    private boolean touchEnabled = true;

    public RadialProgressWidget(Context context) {
        this(context, null);
    }

    public RadialProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setCurrentValue(int value) {
        currentValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, currentValue * 3.6f, false, arcPaint);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawText(currentValue + "%", cx, cy, textPaint);
        if (secondaryText != null) {
            canvas.drawText(secondaryText, cx, cy + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        setCurrentValue((int) Math.round((angle + 360) % 360 / 3.6));
        return true;
    }
}
