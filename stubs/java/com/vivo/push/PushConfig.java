/*
 * Stand-in for the vivo push SDK, which no registry serves: an unconfigured service; the device
 * counts as unsupported, so no registration id or message ever arrives.
 */
package com.vivo.push;

public class PushConfig {
    public boolean agreePrivacyStatement;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder agreePrivacyStatement(boolean agree) {
            config.agreePrivacyStatement = agree;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
