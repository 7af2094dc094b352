/*
 * Stand-in for Tencent's live player (a native player, not to be had here): it keeps the play
 * state and shows it on the video view instead of decoding a stream.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private TXCloudVideoView view;
    private String url;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** Returns 0 when playing starts, -1 without a URL or a view. */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url) || view == null) return -1;
        this.url = url;
        paused = false;
        show();
        return 0;
    }

    public void pause() {
        paused = url != null;
        show();
    }

    public void resume() {
        paused = false;
        show();
    }

    public int stopPlay(boolean clearLastFrame) {
        url = null;
        paused = false;
        if (clearLastFrame && view != null) view.showFrame(null);
        return 0;
    }

    private void show() {
        if (view != null && url != null) view.showFrame((paused ? "paused " : "playing ") + url);
    }
}
