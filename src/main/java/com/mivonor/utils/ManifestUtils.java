/*
 * Reads string values from the application's manifest meta-data; the getters are fixed-key
 * shortcuts for the Umeng, QQ and WeChat ids and secrets.
 */
package com.mivonor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /**
     * Returns null when the package lookup fails or the key is absent; Bundle.getString also
     * yields null for a value the manifest stored as a number or boolean.
     */
    public static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getUmengAppId(Context context) {
        return readMetaData(context, "umengappid");
    }

    public static String getQQAppId(Context context) {
        return readMetaData(context, "qqappid");
    }

    public static String getQQAppSecret(Context context) {
        return readMetaData(context, "qqappsecret");
    }

    public static String getWechatAppId(Context context) {
        return readMetaData(context, "wechatappid");
    }

    public static String getWechatAppSecret(Context context) {
        return readMetaData(context, "wechatappsecret");
    }

}
