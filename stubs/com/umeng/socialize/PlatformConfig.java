/*
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (share-core is not served). Only
 * the members com.mivonor.utils.AppInitUtils calls: it keeps the QQ and WeChat keys, and nothing
 * here shares or signs in.
 */
package com.umeng.socialize;

public class PlatformConfig {
    private static String sQQAppId;
    private static String sQQAppKey;
    private static String sWeixinAppId;
    private static String sWeixinSecret;

    public static void setQQZone(String appId, String appKey) {
        sQQAppId = appId;
        sQQAppKey = appKey;
    }

    public static void setWeixin(String appId, String appSecret) {
        sWeixinAppId = appId;
        sWeixinSecret = appSecret;
    }
}
