/*
 * Holds app-wide constants: the channel name passed to Umeng, the preference key for privacy
 * consent, and the two policy page URLs.
 */
package com.mivonor.utils;

public class ConstantUtils {
    public static String APP_CHANNEL = "huawei";
    public final static String HAS_SHOW_PRIVACY_AGREE = "has_show_privacy_agree_dialog";


    public final static String PRIVACY_POLICY_URL = "https://data.app.example/doc/privacy_policy_live_photo_pic.html";
    public final static String USER_POLICY_URL = "http://data.app.example/common/user_policy_cn.html";
}
