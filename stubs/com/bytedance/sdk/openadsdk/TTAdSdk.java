/*
 * Stand-in for Pangle (Toutiao) ad SDK 3.x, com.bytedance.sdk.openadsdk.TTAdSdk (the SDK is not
 * served). Only the members main.com.advertisement.uniad.toutiao calls. It records the config; it
 * loads placeholder ads, no real ones.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig sConfig;
    private static final TTAdManager sManager = new TTAdManager();

    /** Keeps the config; the stand-in needs no set-up. */
    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
