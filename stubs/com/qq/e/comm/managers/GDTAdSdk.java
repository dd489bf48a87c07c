/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.comm.managers.GDTAdSdk (the SDK is not served).
 * Only the members main.com.advertisement.uniad.tengxun calls.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String sAppId;

    /** Keeps the app id; the stand-in needs no set-up. */
    public static void init(Context context, String appId) {
        sAppId = appId;
    }
}
