/* Stand-in for the settings of Tencent's LEB WebRTC player (a native player, not to be had here): it keeps them. */
package com.tencent.xbright.lebwebrtcsdk;

public class LEBWebRTCParameters {
    String streamUrl;
    int loggingSeverity;
    boolean encryptionDisabled;
    boolean hwDecode;
    int connectionTimeOutInMs;
    int statsReportPeriodInMs;
    boolean audioJitterBufferFastAccelerate;

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setLoggingSeverity(int severity) {
        loggingSeverity = severity;
    }

    public void disableEncryption(boolean disable) {
        encryptionDisabled = disable;
    }

    public void enableHwDecode(boolean enable) {
        hwDecode = enable;
    }

    public void setConnectionTimeOutInMs(int timeOutInMs) {
        connectionTimeOutInMs = timeOutInMs;
    }

    public void setStatsReportPeriodInMs(int periodInMs) {
        statsReportPeriodInMs = periodInMs;
    }

    public void enableAudioJitterBufferFastAccelerate(boolean enable) {
        audioJitterBufferFastAccelerate = enable;
    }
}
