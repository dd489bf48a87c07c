/*
 * Starts the Kwad ad SDK once and gives the ad handlers its load manager. The first getInstance
 * call sets up the SDK with the context and app id it receives. Later calls return that same
 * instance and ignore their arguments.
 */
package main.com.advertisement.uniad.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;

public class KuaiShouAdManager {
    private static KuaiShouAdManager sInstance;

    private static void setupInstance(Context context, String appId) {

        SdkConfig sdkConfig = new SdkConfig.Builder()
                .appId(appId)
                .appName(context.getString(context.getApplicationInfo().labelRes)) // 应用名称取自应用的 label
                .showNotification(true) // 是否显示下载通知
                .debug(false) // 网络请求信息输出
                .build();

        KsAdSDK.init(context, sdkConfig);

        sInstance = new KuaiShouAdManager();
    }

    private KuaiShouAdManager() {
    }

    public KsLoadManager getLoadManager() {
        return KsAdSDK.getLoadManager();
    }

    /**
     * Only the first caller's appId takes effect, because the instance is created only while
     * sInstance is null.
     */
    public static KuaiShouAdManager getInstance(Context context, String appId) {
        if (sInstance == null)
            setupInstance(context, appId);
        return sInstance;
    }
}
