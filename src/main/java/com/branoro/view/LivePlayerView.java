/*
 * Exposes Tencent Cloud live playback to Weex script as a component that renders into a
 * TXCloudVideoView. The script-callable methods drive one TXLivePlayer. startPlay creates the
 * player lazily, attaches it to the host view and starts the stream. stop releases the player so
 * that the next startPlay builds a fresh one. pause and resume do nothing while no player exists.
 * When the activity is destroyed, playback is stopped before the host view is destroyed.
 */
package com.branoro.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * @Description：腾讯云直播
 */
public class LivePlayerView extends WXComponent<TXCloudVideoView> {
    /**
     * Null before the first startPlay and again after stop.
     */
    private TXLivePlayer livePlayer;
    public LivePlayerView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @NonNull
    @Override
    protected TXCloudVideoView initComponentHostView(@NonNull Context context) {
        return new TXCloudVideoView(context);
    }

    @JSMethod
    public void startPlay(String url, int playType) {
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(getContext());
        }
        // The host view is bound again on every call, so repeated startPlay calls on a live player
        // keep rendering into the same view.
        livePlayer.setPlayerView(getHostView());
        livePlayer.startPlay(url, playType);

    }

    @JSMethod
    public void stop() {
        if (livePlayer != null) {
            livePlayer.stopPlay(true); // true 代表清除最后一帧画面
            // Clearing the field makes the next startPlay allocate a new player, since the stopped
            // one is dropped.
            livePlayer = null;
        }
    }


    @JSMethod
    public void pause() {
        if (livePlayer != null) {
            livePlayer.pause(); // 暂停
        }
    }

    @JSMethod
    public void resume() {
        if (livePlayer != null) {
            livePlayer.resume(); // 恢复
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Stopping first detaches playback before the view it renders into is torn down.
        stop();
        if (getHostView() != null) {
            getHostView().onDestroy();
        }

    }
}
