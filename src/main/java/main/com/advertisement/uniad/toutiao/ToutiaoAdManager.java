/*
 * Wraps TTAdSdk in a lazily created singleton. The first getInstance call initializes the SDK with
 * the given appId and the app's name, then caches the SDK's TTAdManager, which every Toutiao
 * handler uses to create its TTAdNative. The class also holds a shared helper that sets the
 * accepted image size on an AdSlot builder.
 */
package main.com.advertisement.uniad.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import main.com.advertisement.R;
import main.com.advertisement.uniad.core.config.AdPosition;

public class ToutiaoAdManager {
    private TTAdManager mTTAdManager;

    private static ToutiaoAdManager sInstance = null;


    /**
     * Called only from getInstance while sInstance is null; init runs before the instance is
     * created because the constructor asks the SDK for its manager.
     */
    private static void setupInstance(Context context, String appId) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(true)
                .directDownloadNetworkType(4, 3)
                //设置是否支持多进程，true支持
                .supportMultiProcess(false)
                .build());

        sInstance = new ToutiaoAdManager();
    }

    private ToutiaoAdManager() {
        //通过TTAdSdk.getAdManager()获取TTAdManager对象
        mTTAdManager = TTAdSdk.getAdManager();
    }

    public TTAdManager getTTAdManager() {
        return mTTAdManager;
    }

    /**
     * The appId only matters on the first call; later calls return the cached instance whatever
     * appId they pass.
     */
    public static ToutiaoAdManager getInstance(Context context, String appId) {
        if (sInstance == null) setupInstance(context, appId);
        return sInstance;
    }


    /**
     * Uses the position's loadingSize when it is set, otherwise the caller's defaults; e.g. a
     * banner position with no loadingSize asks for 600x200.
     */
    static void setBuilderSize(AdSlot.Builder builder, AdPosition adPosition, int defaultW, int defaultH) {
        if (adPosition.loadingSize != null) {
            builder.setImageAcceptedSize(adPosition.loadingSize.width, adPosition.loadingSize.height);
        } else {
            builder.setImageAcceptedSize(defaultW, defaultH);
        }
    }
}
