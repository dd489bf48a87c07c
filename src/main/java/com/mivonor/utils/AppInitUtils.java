/*
 * Runs the app's startup setup in a fixed order: shared utilities, Umeng analytics, the QMUI log
 * delegate, QQ and WeChat sharing keys, a login attempt, the ad config and toasts. Most settings
 * come from manifest meta-data through ManifestUtils, and analytics only initializes fully once
 * the stored privacy-consent flag is set.
 */
package com.mivonor.utils;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.mivonor.model.User;
import com.qmuiteam.qmui.QMUILog;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import main.com.advertisement.uniad.core.AdConfigParser;
import main.com.advertisement.uniad.core.AdManager;

public class AppInitUtils {

    /**
     * Utils.init runs first, and User.tryLogin runs before setupAdConfig, which reads
     * User.currentUser to set the VIP ad flags.
     */
    public static void init(Application app) {
        Utils.init(app);
        setupUmeng(app);
        setupQMUILog();
        setupPlatformConfig(app);
        User.tryLogin();
        setupAdConfig(app);
        ToastUtils.init(app);
    }

    /**
     * Loads the ad config on the shared executor: from the ad-config server whose base URL is the
     * manifest's meta-data adConfigUrl, else from the cached copy or the bundled asset. Ads marked
     * isvip are left out while the signed-in user's VIP, as the server last reported it, lasts.
     */
    private static void setupAdConfig(Application app) {
        User user = User.currentUser;
        // Without a signed-in user there is no ad removal; canRemove is true only when the user's
        // isVip is set.
        AdConfigParser.canRemove = user != null && user.isVip;
        // The end time is divided by 1000 before it reaches the parser, so 1,700,000,000,000
        // becomes 1,700,000,000; with no user it is 0.
        AdConfigParser.expireTime = user != null ? user.vipEndTime / 1000L : 0L;
        String remoteBase = ManifestUtils.readMetaData(app, "adConfigUrl");
        // The second argument is true exactly when adConfigUrl is missing or empty.
        AdManager.getInstance().updateAdvertisementConfig(true, TextUtils.isEmpty(remoteBase), remoteBase, app);
    }

    /**
     * preInit runs on every launch, while the full init with the phone device type runs only when
     * SPUtils holds true under HAS_SHOW_PRIVACY_AGREE; both calls use the manifest's umengappid
     * and APP_CHANNEL.
     */
    public static void setupUmeng(Application app) {
        UMConfigure.preInit(app, ManifestUtils.getUmengAppId(app), ConstantUtils.APP_CHANNEL);
        // 只有在用户同意隐私协议之后才正式初始化友盟
        if (SPUtils.getInstance().getBoolean(ConstantUtils.HAS_SHOW_PRIVACY_AGREE)) {
            UMConfigure.init(app, ManifestUtils.getUmengAppId(app), ConstantUtils.APP_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
    }

    /**
     * Each platform is registered only when both its id and its secret meta-data are present and
     * non-empty; otherwise that platform is left unconfigured.
     */
    private static void setupPlatformConfig(Application app) {
        String qqAppId = ManifestUtils.getQQAppId(app);
        String qqAppSecret = ManifestUtils.getQQAppSecret(app);
        if (qqAppId != null && qqAppSecret != null && !TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppSecret)) {
            PlatformConfig.setQQZone(qqAppId, qqAppSecret);
        }
        String wechatAppId = ManifestUtils.getWechatAppId(app);
        String wechatAppSecret = ManifestUtils.getWechatAppSecret(app);
        if (wechatAppId != null && wechatAppSecret != null && !TextUtils.isEmpty(wechatAppId) && !TextUtils.isEmpty(wechatAppSecret)) {
            PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);
        }
    }

    private static void setupQMUILog() {
        // Installs this delegate as QMUI's log output for the whole process.
        QMUILog.setDelegete(new QMUILog.QMUILogDelegate() {
            @Override
            public void printErrStackTrace(String tag, Throwable e, String format, Object... args) {
            }

            @Override
            public void e(String tag, String format, Object... args) {
                if (format == null) {
                    return;
                }

                if (false) {
                    Log.e(tag, format);
                }
            }

            @Override
            public void w(String tag, String format, Object... args) {
                if (format == null) {
                    return;
                }

                if (false) {
                    Log.w(tag, format);
                }
            }

            @Override
            public void i(String tag, String format, Object... args) {
                if (format == null) {
                    return;
                }

                if (false) {
                    Log.i(tag, format);
                }
            }

            @Override
            public void d(String tag, String format, Object... args) {
                if (format == null) {
                    return;
                }

                if (false) {
                    Log.d(tag, format);
                }
            }
        });
    }
}
