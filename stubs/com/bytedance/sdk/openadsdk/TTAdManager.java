/*
 * Stand-in for Pangle (Toutiao) ad SDK 3.x, com.bytedance.sdk.openadsdk.TTAdManager (the SDK is
 * not served). Only the members main.com.advertisement.uniad.toutiao calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
