/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.SdkConfig (the SDK is not served). Only the
 * members main.com.advertisement.uniad.kuaishou calls.
 */
package com.kwad.sdk.api;

public class SdkConfig {
    private String mAppId;
    private String mAppName;

    private SdkConfig() {
    }

    /** Builds a config; values that only tune the real SDK are accepted and dropped. */
    public static class Builder {
        private final SdkConfig mConfig = new SdkConfig();

        public Builder appId(String appId) {
            mConfig.mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mConfig.mAppName = appName;
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return mConfig;
        }
    }
}
