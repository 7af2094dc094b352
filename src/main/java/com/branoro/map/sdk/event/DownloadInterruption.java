package com.branoro.map.sdk.event;

/**
 * The app update download was interrupted.
 */
public class DownloadInterruption {
}
