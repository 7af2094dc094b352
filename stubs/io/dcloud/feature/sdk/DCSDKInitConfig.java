/* Stand-in for the mini-program host's (DCloud) start options (not to be had here): holds the capsule-button option, which the plain host screen has no use for. */
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    private final boolean capsule; // kept as given; the plain host screen shows no capsule button

    private DCSDKInitConfig(boolean capsule) {
        this.capsule = capsule;
    }

    public static class Builder {
        private boolean capsule = true;

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(capsule);
        }
    }
}
