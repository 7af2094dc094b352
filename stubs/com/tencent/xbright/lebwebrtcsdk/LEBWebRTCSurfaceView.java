/*
 * Stand-in for the view of Tencent's LEB WebRTC player (a native player, not to be had here):
 * startPlay creates a receive-only offer SDP and hands it to the events; setRemoteSDP takes an
 * answer with the offer's media sections and reports the connection. No media flows.
 */
package com.tencent.xbright.lebwebrtcsdk;

import android.content.Context;
import android.view.SurfaceView;

import java.util.UUID;

public class LEBWebRTCSurfaceView extends SurfaceView {
    private enum State { IDLE, OFFERED, CONNECTED }

    private LEBWebRTCParameters parameters;
    private LEBWebRTCEvents events;
    private int scaleType;
    private State state = State.IDLE;
    private boolean paused;
    private String offer;

    public LEBWebRTCSurfaceView(Context context) {
        super(context);
    }

    public void initilize(LEBWebRTCParameters parameters, LEBWebRTCEvents events) {
        this.parameters = parameters;
        this.events = events;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public synchronized void startPlay() {
        paused = false;
        if (state != State.IDLE || events == null) return;
        offer = "v=0\r\no=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=recvonly\r\na=rtpmap:111 opus/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\na=recvonly\r\na=rtpmap:96 H264/90000\r\n";
        state = State.OFFERED;
        events.onEventOfferCreated(offer);
    }

    public synchronized void setRemoteSDP(String sdp) {
        if (state != State.OFFERED) return;
        if (sdp.startsWith("v=0") && mediaCount(sdp) == mediaCount(offer) && !sdp.contains("a=recvonly")) {
            state = State.CONNECTED;
            events.onEventConnected();
        } else {
            state = State.IDLE;
            events.onEventConnectFailed(LEBWebRTCEvents.ConnectionState.ANSWER_REJECTED);
        }
    }

    public synchronized void pausePlay() {
        paused = true;
    }

    public synchronized void stopPlay() {
        State was = state;
        state = State.IDLE;
        if (was == State.CONNECTED && events != null) events.onEventDisconnect();
    }

    public synchronized void release() {
        stopPlay();
        events = null;
    }

    private static int mediaCount(String sdp) {
        return sdp.split("\nm=", -1).length - 1;
    }
}
