/*
 * Plays a WebRTC stream in a Weex component, using an LEBWebRTCSurfaceView as the host view and
 * doing signaling over HTTP. Creating the host view builds the SDK parameters and registers this
 * component as the event listener. startPlay stores the session id, client info and stream URL for
 * later signaling. When the SDK reports its local offer, signalingStart posts that offer as JSON
 * to the pull endpoint on an IO thread. If the reply holds a valid answer, its SDP is passed back
 * to the surface view. Activity stop, pause and resume map to stopping, pausing and restarting
 * playback, and activity stop also disposes any pending signaling request.
 */
package com.branoro.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.drarezo.log.MLog;
import com.branoro.connect.BuildConfig;
import com.branoro.rest.WebRTCConnect;
import com.branoro.rest.WebRTCResult;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCEvents;
import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCParameters;
import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCStatsReport;
import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCSurfaceView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing LEBWebRTCEvents lets init pass this component itself as the listener for every SDK
 * callback below.
 */
public class WebRTCView extends WXComponent<LEBWebRTCSurfaceView> implements LEBWebRTCEvents {
    private LEBWebRTCParameters mLEBWebRTCParameters;
    private LEBWebRTCSurfaceView mWebRTCView;
    /**
     * Applied only inside init, so a change after the host view exists has no effect until init
     * runs again.
     */
    private int mScaleType = 0;
    private String streamUrl; // 播放流的地址
    private String clientInfo;
    /**
     * sessionId, clientInfo and streamUrl are null until startPlay runs. With org.json, putting a
     * null value removes the key, so unset fields are simply absent from the signaling body.
     */
    private String sessionId;
    /**
     * Base address handed to WebRTCConnect.client for the pull-stream request.
     */
    private String pullUrl = BuildConfig.WEBRTC_URL; // webrtc 拉流地址
    /**
     * Holds the last signaling subscription so that onActivityStop can cancel it; each new offer
     * overwrites it.
     */
    private Disposable disposable;


    public WebRTCView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @NonNull
    @Override
    protected LEBWebRTCSurfaceView initComponentHostView(@NonNull Context context) {
        // The surface view is reused if it already exists, but init still runs below and replaces
        // the parameter object each time.
        if (mWebRTCView == null) {
            mWebRTCView = new LEBWebRTCSurfaceView(context);
        }
        init(mWebRTCView);
        return mWebRTCView;
    }

    private void init(LEBWebRTCSurfaceView surfaceView) {
        mLEBWebRTCParameters = new LEBWebRTCParameters();

        // 1.设置播放流的URL
        mLEBWebRTCParameters.setStreamUrl(streamUrl);

        // 2.设置日志级别
        mLEBWebRTCParameters.setLoggingSeverity(0);

        // 3.禁用UDP通道的加密
        mLEBWebRTCParameters.disableEncryption(true);

        // 4.启用硬件解码
        mLEBWebRTCParameters.enableHwDecode(true);

        // 5.设置WebRTC内部的连接超时时间，单位毫秒
        mLEBWebRTCParameters.setConnectionTimeOutInMs(5000);

        // 6.设置获取QoS统计信息的回调周期，单位毫秒
        mLEBWebRTCParameters.setStatsReportPeriodInMs(1000);

        // 7.开启音频jitter buffer的快加速
        mLEBWebRTCParameters.enableAudioJitterBufferFastAccelerate(true);

        // 8.初始化SurfaceView并设置监听器
        surfaceView.initilize(mLEBWebRTCParameters, this);
        surfaceView.setScaleType(mScaleType);
    }


    /**
     * Signaling starts only from this callback, so no request is sent until the SDK has produced a
     * local offer.
     */
    @Override
    public void onEventOfferCreated(final String sdp) {
        //获得offer信息,开始信令交互
        signalingStart(sdp);
    }

    /**
     * These connection, frame, decoder and stats callbacks only log; none of them changes playback
     * state.
     */
    @Override
    public void onEventConnected() {
        MLog.i("onEventConnected");
    }

    @Override
    public void onEventConnectFailed(LEBWebRTCEvents.ConnectionState state) {
        MLog.i("onEventConnectFailed");
    }

    @Override
    public void onEventDisconnect() {
        MLog.i("onEventDisconnect");
    }

    @Override
    public void onEventFirstPacketReceived(int index) {
        MLog.i("onEventFirstPacketReceived");
    }

    @Override
    public void onEventFirstFrameRendered() {
        MLog.i("onEventFirstFrameRendered");
    }

    @Override
    public void onEventResolutionChanged(int width, int height) {
        MLog.i("onEventResolutionChanged");
    }

    @Override
    public void onEventStatsReport(LEBWebRTCStatsReport statsReport) {
        MLog.i("onEventStatsReport");
    }

    @Override
    public void onEventSEIReceived(ByteBuffer payload) {
        MLog.i("onEventSEIReceived");
    }

    @Override
    public void onEventVideoDecoderStart() {
        MLog.i("onEventVideoDecoderStart");
    }

    @Override
    public void onEventVideoDecoderFailed() {
        MLog.i("onEventVideoDecoderFailed");
    }

    @Override
    public void onEventVideoDecoderFallback() {
        MLog.i("onEventVideoDecoderFallback");
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWebRTCView != null) {
            // Releases the SDK resources held by the surface view; after this it should not be
            // started again.
            mWebRTCView.release();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (mWebRTCView != null) {
            mWebRTCView.stopPlay();
        }
        // Disposing cancels an in-flight signaling request, so an answer arriving after stop is
        // not applied. Nulling the field keeps a second stop from disposing it again.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mWebRTCView != null) {
            mWebRTCView.pausePlay();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mWebRTCView != null) {
            // Resume restarts playback through startPlay, the same call used by the script-facing
            // resume.
            mWebRTCView.startPlay();
        }
    }




    /**
     * Rethrows the checked JSONException as unchecked, so signalingStart can build its body
     * without try blocks.
     */
    private void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With every field set, the body looks like
     * {"localsdp":{"sdp":<offer>,"type":"offer"},"sessionid":…,"clientinfo":…,"streamurl":…}.
     */
    private void signalingStart(String sdp) {
        JSONObject jsonLocalSdp = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        jsonPut(jsonLocalSdp, "sdp", sdp);
        jsonPut(jsonLocalSdp, "type", "offer");
        jsonPut(jsonBody, "localsdp", jsonLocalSdp);
        jsonPut(jsonBody, "sessionid", sessionId);
        jsonPut(jsonBody, "clientinfo", clientInfo);
        jsonPut(jsonBody, "streamurl", streamUrl);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        // requireNonNull throws at once if no client is returned. There is no observeOn, so both
        // callbacks run on an IO scheduler thread.
        disposable = Objects.requireNonNull(WebRTCConnect.Companion.client(pullUrl)).pullStream(body)
                .subscribeOn(Schedulers.io())
                .subscribe((WebRTCResult webRTCResult) -> {
                    WebRTCResult.RemoteSdp remoteSdp = webRTCResult.getRemotesdp();
                    // The answer is applied only when errcode is 0, the type is "answer" and the
                    // SDP is non-empty. Any other reply is dropped without logging.
                    if (webRTCResult.getErrcode() == 0 && remoteSdp.getType().equals("answer") && remoteSdp.getSdp().length() > 0) {
                        mWebRTCView.setRemoteSDP(remoteSdp.getSdp());
                    }
                }, (e) -> {
                    // Network or parse errors are only logged; no retry is made and playback state
                    // is left as it is.
                    MLog.e(e.getMessage());
                });
    }

    @JSMethod
    public void startPlay(String sessionId, String clientInfo, String streamUrl) {
        this.sessionId = sessionId;
        this.clientInfo = clientInfo;
        this.streamUrl = streamUrl;
        if (mWebRTCView != null) {
            mWebRTCView.startPlay();
        }
    }

    @JSMethod
    public void stop() {
        // Unlike onActivityStop, this leaves any pending signaling subscription in place.
        if (mWebRTCView != null) {
            mWebRTCView.stopPlay();
        }
    }

    @JSMethod
    public void pause() {
        if (mWebRTCView != null) {
            mWebRTCView.pausePlay();
        }
    }

    @JSMethod
    public void resume() {
        if (mWebRTCView != null) {
            mWebRTCView.startPlay();
        }
    }
}
