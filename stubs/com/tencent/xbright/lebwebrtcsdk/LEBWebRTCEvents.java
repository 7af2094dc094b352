/* Stand-in for the events of Tencent's LEB WebRTC player (a native player, not to be had here). */
package com.tencent.xbright.lebwebrtcsdk;

import java.nio.ByteBuffer;

public interface LEBWebRTCEvents {
    enum ConnectionState { ANSWER_REJECTED }

    void onEventOfferCreated(String sdp);

    void onEventConnected();

    void onEventConnectFailed(ConnectionState state);

    void onEventDisconnect();

    void onEventFirstPacketReceived(int index);

    void onEventFirstFrameRendered();

    void onEventResolutionChanged(int width, int height);

    void onEventStatsReport(LEBWebRTCStatsReport statsReport);

    void onEventSEIReceived(ByteBuffer payload);

    void onEventVideoDecoderStart();

    void onEventVideoDecoderFailed();

    void onEventVideoDecoderFallback();
}
