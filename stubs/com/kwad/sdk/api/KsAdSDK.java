/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsAdSDK (the SDK is not served). Only the
 * members main.com.advertisement.uniad.kuaishou calls.
 */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static SdkConfig sConfig;
    private static final KsLoadManager sLoadManager = new KsLoadManager();

    /** Keeps the config; the stand-in needs no set-up. */
    public static void init(Context context, SdkConfig config) {
        sConfig = config;
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
