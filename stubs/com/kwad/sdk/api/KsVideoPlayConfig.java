/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsVideoPlayConfig (the SDK is not served).
 * Only the members main.com.advertisement.uniad.kuaishou calls.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private KsVideoPlayConfig() {
    }

    public static class Builder {
        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
