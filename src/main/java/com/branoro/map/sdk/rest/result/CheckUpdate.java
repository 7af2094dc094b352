/*
 * Wrapper of the update-check answer, holding the newest VersionInfo, or null when absent.
 */
package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

public class CheckUpdate {
    private VersionInfo latestVersion;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
