/*
 * Stand-in for Tencent's live video view (a native renderer, not to be had here): instead of
 * video it shows one line of text naming what the player plays.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TXCloudVideoView extends FrameLayout {
    private final TextView frame;

    public TXCloudVideoView(Context context) {
        super(context);
        frame = new TextView(context);
        addView(frame);
    }

    /** Called by the stand-in player: the text shown in place of the picture, null for none. */
    public void showFrame(CharSequence text) {
        frame.setText(text);
    }

    public void onDestroy() {
        removeAllViews();
    }
}
