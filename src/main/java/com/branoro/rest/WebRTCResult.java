package com.branoro.rest;

/**
 * The signalling server's reply to an offer: errcode 0 and the answer SDP, or an error code.
 */
public class WebRTCResult {
    private int errcode;
    private RemoteSdp remotesdp;

    public int getErrcode() {
        return errcode;
    }

    public RemoteSdp getRemotesdp() {
        return remotesdp;
    }

    public static class RemoteSdp {
        private String type;
        private String sdp;

        public String getType() {
            return type;
        }

        public String getSdp() {
            return sdp;
        }
    }
}
