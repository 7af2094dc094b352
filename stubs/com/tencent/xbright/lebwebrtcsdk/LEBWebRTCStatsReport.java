/* Stand-in for the QoS report of Tencent's LEB WebRTC player (a native player, not to be had here). */
package com.tencent.xbright.lebwebrtcsdk;

public class LEBWebRTCStatsReport {
}
