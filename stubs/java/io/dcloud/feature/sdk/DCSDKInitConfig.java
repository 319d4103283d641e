/*
 * Stand-in for the DCloud uni-app mini-program SDK (a host program that is not rebuilt here): it
 * keeps what the app asks of it (which mini-program page was opened, which activity started in
 * its task, which package was released) so that the app code runs and tests can read it.
 */
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    public boolean capsule = true;
    public boolean enableBackground = true;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            config.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
