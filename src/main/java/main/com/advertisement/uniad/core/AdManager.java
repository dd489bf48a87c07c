/*
 * Holds the process-wide ad setup and turns a named app position into a shown ad.
 * updateAdvertisementConfig loads a JSON config (remote, then cached copy, then bundled asset),
 * parses it and stores it in mAdConfig, which every show path reads, so nothing shows until one
 * load has succeeded. showAd moves to the main thread, looks the name up in that config, wraps the
 * caller's listener with logging and branches on the position's display type. The single, ratio
 * and rotating branches end in showSingleAd, which builds a platform handler by reflection from a
 * "platform.type" key, loads one ad and shows it in the caller's container. The controlled branch
 * opens a dialog instead.
 */
package main.com.advertisement.uniad.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mivonor.utils.GlobalHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import main.com.advertisement.uniad.mivonor.MivonorImageAdHandler;
import main.com.advertisement.uniad.mivonor.MivonorTextAdHandler;
import main.com.advertisement.uniad.core.config.AdConfig;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AdvertisementConstants;
import main.com.advertisement.uniad.core.config.AppPosition;
import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.uniad.core.config.ControlledAppPosition;
import main.com.advertisement.uniad.core.config.MultiItemAppPosition;
import main.com.advertisement.uniad.core.config.RotatingItemAppPosition;
import main.com.advertisement.uniad.core.config.SingleItemAppPosition;
import main.com.advertisement.uniad.core.config.Size;
import main.com.advertisement.uniad.core.view.AdvertisementFrameLayout;
import main.com.advertisement.uniad.core.view.ControlledAdDialog;
import main.com.advertisement.uniad.core.view.RotatingFrameLayout;
import main.com.advertisement.uniad.kuaishou.KuaiShouRewardVideoAdHandler;
import main.com.advertisement.uniad.kuaishou.KuaiShouSplashAdHandler;
import main.com.advertisement.uniad.tengxun.TengXunInterstitialAdHandler;
import main.com.advertisement.uniad.tengxun.TengXunRewardVideoAdHandler;
import main.com.advertisement.uniad.tengxun.TengxunSplashAdHandler;
import main.com.advertisement.uniad.toutiao.ToutiaoBannerAdHandler;
import main.com.advertisement.uniad.toutiao.ToutiaoRewardVideoAdHandler;
import main.com.advertisement.uniad.toutiao.ToutiaoSplashAdHandler;
import main.com.advertisement.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    public static final String TAG = "adman";
    /**
     * One logger per process; it gets a log url only when a loaded config asks for logging, and it
     * receives every callback through LoggedAdListenerWrapper.
     */
    private final AdLogger mAdLogger = new AdLogger();
    /**
     * Maps a "platform.type" key to a handler class; it is filled once here and afterwards only
     * read, by createAdHandler.
     */
    private final HashMap<String, Class<? extends AbstractAdHandler>> mAdHandlerMap = createAdHandlerMap();
    private final ClickHandlerManager mClickHandlerManager = new ClickHandlerManager();
    /**
     * Null until the first successful load; replaced whole on each later success and never
     * cleared, so a failed reload keeps the previous config.
     */
    private AdConfig mAdConfig;

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, and class
     * initialization makes that happen once even under concurrent first calls.
     */
    private static class SingletonClassInstance {
        private static final AdManager instance = new AdManager();
    }

    private AdManager() {
    }

    public static AdManager getInstance() {
        return SingletonClassInstance.instance;
    }

    private static HashMap<String, Class<? extends AbstractAdHandler>> createAdHandlerMap() {
        HashMap<String, Class<? extends AbstractAdHandler>> result = new HashMap<>();
        result.put("toutiao.splash", ToutiaoSplashAdHandler.class);
        result.put("toutiao.banner", ToutiaoBannerAdHandler.class);
        result.put("toutiao.rewardvideo", ToutiaoRewardVideoAdHandler.class);
        result.put("tengxun.rewardvideo", TengXunRewardVideoAdHandler.class);
        result.put("tengxun.splash", TengxunSplashAdHandler.class);
        result.put("tengxun.interstitial", TengXunInterstitialAdHandler.class);
        result.put("kuaishou.rewardvideo", KuaiShouRewardVideoAdHandler.class);
        result.put("kuaishou.splash", KuaiShouSplashAdHandler.class);

        // The three image-style mivonor types share one handler class. Only "mivonor.text" has its
        // own.
        result.put("mivonor.splash", MivonorImageAdHandler.class);
        result.put("mivonor.image", MivonorImageAdHandler.class);
        result.put("mivonor.banner", MivonorImageAdHandler.class);
        result.put("mivonor.text", MivonorTextAdHandler.class);
        return result;
    }


    public AdLogger getAdLogger() {
        return mAdLogger;
    }

    /**
     * True once any config load has succeeded; showAd does nothing before that.
     */
    public boolean isReady() {
        return mAdConfig != null;
    }

    public ClickHandlerManager getClickHandlerManager() {
        return mClickHandlerManager;
    }

    /**
     * Builds the key from the position, e.g. platform "toutiao" and type "banner" give
     * "toutiao.banner", and instantiates the mapped class through its public (AdPosition,
     * AdContext) constructor. An unmapped key returns null quietly; a missing constructor or one
     * that throws is printed and also returns null, so callers must check for null.
     */
    public IAdHandler createAdHandler(AdPosition specificAdConfig, AdContext adContext) {
        String platformType = specificAdConfig.platform + "." + specificAdConfig.type;
        Class<? extends AbstractAdHandler> adHandleClass = mAdHandlerMap.get(platformType);
        if (adHandleClass == null) return null;
        try {
            return adHandleClass.getConstructor(new Class[]{AdPosition.class, AdContext.class}).newInstance(specificAdConfig, adContext);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    /**
     * The lock only covers building the names and dispatching; on the background path the load
     * itself runs on the shared executor after this method has returned. A null config id gives a
     * null url, which new URL rejects inside the load, so loading falls back to the cache and then
     * the asset.
     */
    public synchronized void updateAdvertisementConfig(boolean performLoadInBackgroundThread, boolean lockToLocalAssetConfig, final String remoteAdJsonConfigId, final Context context) {
        final String packageName = context.getPackageName();

        final String url = remoteAdJsonConfigId == null ? null : AdvertisementConstants.getRemoteConfigUrl(remoteAdJsonConfigId, packageName, false);
        final String localAssetFileName = AdvertisementConstants.getConfigFileName(packageName, false);
        if (performLoadInBackgroundThread) {
            GlobalHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    doUpdateConfig(url, localAssetFileName, lockToLocalAssetConfig, context);
                }
            });
        } else {
            doUpdateConfig(url, localAssetFileName, lockToLocalAssetConfig, context);
        }
    }

    /**
     * A null result leaves mAdConfig untouched. The logger is bound before the config is
     * published, and only when at least one of the three log flags is on and logUrl is non-empty.
     */
    private void doUpdateConfig(String remoteConfigUrl, String localConfigFileName, boolean lockToLocalConfigOnly, Context context) {
        final AdConfig adConfig = doLoadAndCacheConfig(remoteConfigUrl, localConfigFileName, lockToLocalConfigOnly, context);
        if (adConfig != null) {
            if ((adConfig.logShow || adConfig.logNoAd || adConfig.logClick) && !TextUtils.isEmpty(adConfig.logUrl)) {
                mAdLogger.bindUrl(adConfig.logUrl);
            }
            mAdConfig = adConfig;
            Log.d(TAG, "Update AdConfig success: " + adConfig.toString());
        }
    }

    // Tries the remote config first, then the cached copy, then the bundled asset.
    private static AdConfig doLoadAndCacheConfig(String remoteConfigUrl, String localConfigFileName, boolean lockToLocalAssetConfig, Context context) {
        // Returns null when nothing could be parsed. Each source is tried only if the one before
        // gave no JSONObject, so a bad remote body falls to the cached file, and a bad cache falls
        // to the asset of the same name.
        Log.d(TAG, "Going to load ad config, remoteUrl: " + remoteConfigUrl
                + ", localAssetFileName: " + localConfigFileName
                + ", donotMakeNetworkConnection: " + lockToLocalAssetConfig
        );
        String configText = null;
        JSONObject jsonObject = null;
        boolean cacheNeedUpdate = false;
        long serverLastModified = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Server Last-Modified time saved with the last cached download; 0 before any cache write.
        long myLastModified = preferences.getLong("ad_config_last_modified_time", 0);

        File localCachedFile = new File(context.getFilesDir(), localConfigFileName);
        if (!lockToLocalAssetConfig) {
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) new URL(remoteConfigUrl).openConnection();
                // Reading the header sends the request. If the server sends no Last-Modified, the
                // current time is used, which will differ from the stored value, so the body is
                // downloaded on every run.
                serverLastModified = connection.getHeaderFieldDate("Last-Modified", System.currentTimeMillis());
                boolean fileNotExists = !localCachedFile.exists();
                // Download when there is no cached file, or when the server time is positive and
                // differs from the stored one. Example: stored 1000 and server 2000 downloads;
                // both 2000 skips and reads the cache below. A first run has stored 0 and no file,
                // so it downloads.
                if (fileNotExists || (serverLastModified != myLastModified && serverLastModified > 0)) {
                    final InputStream inputStream = connection.getInputStream();
                    configText = NetworkUtil.inputStreamToString(inputStream);
                    jsonObject = new JSONObject(configText);
                    Log.d(TAG, "Loaded ad config content from url: " + remoteConfigUrl + ", Last-Modified: " + new Date(serverLastModified));
                    // Set only after the body parsed as JSON, so invalid remote text is neither
                    // used nor cached.
                    cacheNeedUpdate = true;
                } else {
                    Log.d(TAG, "Not updating ad config file from server, " +
                            "Server and my last modified are the same, " +
                            "server: " + new Date(serverLastModified) + ", " +
                            " local: " + new Date(myLastModified));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to load ad config from remote url: " + remoteConfigUrl + ", error is: " + e.toString());
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Also reached after a not-modified check, since jsonObject is then still null.
        if (jsonObject == null && localCachedFile.exists()) {
            try {
                configText = NetworkUtil.inputStreamToString(new FileInputStream(localCachedFile));
                jsonObject = new JSONObject(configText);
                Log.d(TAG, "Loaded ad config content from cached file: " + localCachedFile.getAbsolutePath() + ", Last-Modified: " + new Date(myLastModified));
            } catch (Exception e) {
                Log.e(TAG, "Failed to load ad config from local cache dir " + localCachedFile.getAbsolutePath() + ", error is: " + e.toString());
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            try {
                // Bundled asset, looked up under the same file name as the cache.
                configText = NetworkUtil.inputStreamToString(context.getAssets().open(localConfigFileName));
                jsonObject = new JSONObject(configText);
                Log.d(TAG, "Loaded ad config content from local asset: " + localConfigFileName);
            } catch (Exception e) {
                Log.d(TAG, "Failed local ad config from local asset: " + e.toString());
                e.printStackTrace();
            }
        }

        // jsonObject is still null here if all three sources failed; it is handed to the parser as
        // is, and any JSONException from parse leaves adConfig null.
        AdConfigParser adConfigParser = new AdConfigParser(jsonObject);
        AdConfig adConfig = null;
        try {
            adConfig = adConfigParser.parse();
        } catch (JSONException e) {
            Log.d(TAG, "Failed parsing content: " + e.toString());
            e.printStackTrace();
        }
        // printError runs whether or not parse succeeded.
        adConfigParser.printError();

        // configText here always holds the downloaded body, since only the remote path sets
        // cacheNeedUpdate. The write depends on that body having been valid JSON, not on parse
        // succeeding.
        if (cacheNeedUpdate) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(localCachedFile);
                fileOutputStream.write(configText.getBytes());
                fileOutputStream.close();

                // The timestamp is stored only after the file write and close succeed, so a failed
                // write keeps the old time and the next run compares against it again.
                preferences.edit().putLong("ad_config_last_modified_time", serverLastModified).apply();
                Log.d(TAG, "Cached ad config file to local cache dir: " + localCachedFile.getAbsolutePath());
            } catch (Exception e) {
                Log.d(TAG, "Failed caching ad config file to local cache dir: " + localCachedFile.getAbsolutePath());
                e.printStackTrace();
            } finally {
                // Closes the stream when write or the first close threw; after a normal close this
                // second close is harmless.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return adConfig;
    }

    /**
     * Shows the named position into containerView and hides the container on error; other
     * callbacks fall to the adapter's defaults.
     */
    public void simpleSetup(final String appPositionName, final AdvertisementFrameLayout containerView, Activity activity) {
        showAd(appPositionName, new AdListenerAdapter() {
            @Override
            public void onAdError(String positionName, String errorCode, String errorMsg, AdPosition adPosition) {
                containerView.setVisibility(View.GONE);
            }
        }, new AdContext(activity, containerView));
    }

    public void showAd(final String displayConfigName, final IAdListener adListener, final AdContext adContext) {
        // Before any config is loaded the request is dropped without a listener callback.
        if (mAdConfig == null) {
            Log.d(TAG, "ad config not loaded, won't show any ads");
            return;
        }
        // Off the main thread the same call is posted to the main looper and this call returns at
        // once; the rerun checks mAdConfig again.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.d(TAG, "Running in NonUI thread, switching thread");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAd(displayConfigName, adListener, adContext);
                }
            });
            return;
        }
        // An unknown name is only logged and the listener is not called. For a found position the
        // listener is wrapped so the logger sees every callback too.
        if (mAdConfig.appPositionMap.containsKey(displayConfigName)) {
            AppPosition displayConfig = mAdConfig.appPositionMap.get(displayConfigName);
            showAdByDisplayType(displayConfigName, displayConfig, new LoggedAdListenerWrapper(mAdLogger, adListener), adContext);
        } else {
            Log.d(TAG, "No display config: " + displayConfigName);
        }
    }

    /**
     * Casts by the displayType string, so the parsed AppPosition subclass must match it (for
     * example "ratio" must be a MultiItemAppPosition) or a ClassCastException is thrown. Unknown
     * types are only logged, with no listener callback.
     */
    private void showAdByDisplayType(String displayConfigName, AppPosition displayConfig, IAdListener listener, AdContext context) {
        String showType = displayConfig.displayType;
        if ("single".equals(showType)) {
            showSingleAd(displayConfigName, ((SingleItemAppPosition) displayConfig).adPositionConfig, displayConfig, listener, context);
        } else if ("ratio".equals(showType)) {
            showRatioAd(displayConfigName, (MultiItemAppPosition) displayConfig, listener, context);
        } else if ("rotating".equals(showType)) {
            showRotatingAd(displayConfigName, (RotatingItemAppPosition) displayConfig, listener, context);
        } else if ("controlled".equals(showType)) {
            showControlledAd(displayConfigName, (ControlledAppPosition) displayConfig, listener, context);
        } else {
            Log.d(TAG, "Display type not supported: " + showType);
        }
    }

    private void showRotatingAd(String displayConfigName, RotatingItemAppPosition rotatingItemAppPosition, IAdListener adListener, AdContext adContext) {
        showBannerRotatingAd(displayConfigName, rotatingItemAppPosition, adListener, adContext);
    }

    /**
     * Adds one rotating layout to the container, full width and wrapped height (-1 and -2), then
     * gives it an adapter whose item count is fixed at the list size taken here.
     */
    private void showBannerRotatingAd(final String appPositionId, final RotatingItemAppPosition rotatingItemAppPosition, final IAdListener adListener, final AdContext adContext) {
        final RotatingFrameLayout rotatingFrameLayout = new RotatingFrameLayout(adContext.activity);
        rotatingFrameLayout.setRotatingInterval(rotatingItemAppPosition.interval);
        adContext.containerView.addView(rotatingFrameLayout, new ViewGroup.LayoutParams(-1, -2));
        final int addCounts = rotatingItemAppPosition.displayConfigItemList.size();
        rotatingFrameLayout.setAdapter(new RotatingFrameLayout.RotatingFrameViewAdapter() {
            @Override
            public int getItemCount() {
                return addCounts;
            }

            public View createView(ViewGroup parent, int position) {
                // Each page gets its own container and its own AdContext, so each handler fills
                // only its page and an error hides only that page; the tag holds the page index,
                // e.g. "container-2".
                final AdvertisementFrameLayout container = new AdvertisementFrameLayout(parent.getContext());
                container.setTag("container-" + position);
                // Passes rotatingItemAppPosition as the display config, so its aspectRatio sizes
                // each page for non-banner ads. Only error, show and click are passed on to
                // adListener from here.
                showSingleAd(appPositionId, rotatingItemAppPosition.displayConfigItemList.get(position).adPositionConfig, rotatingItemAppPosition, new AdListenerAdapter() {
                    public void onAdError(String appPositionName, String errorCode, String errorMsg, AdPosition adPosition) {
                        adListener.onAdError(appPositionName, errorCode, errorMsg, adPosition);
                        container.setVisibility(View.GONE);
                    }

                    public void onAdShow(String appPositionName, AdPosition adPosition, View createdAdView) {
                        adListener.onAdShow(appPositionName, adPosition, createdAdView);
                    }

                    public void onAdClick(String appPositionName, AdPosition adPosition, View createdAdView) {
                        adListener.onAdClick(appPositionName, adPosition, createdAdView);
                    }
                }, new AdContext(adContext.activity, container));
                return container;
            }
        });
    }

    /**
     * Width in pixels of the activity's default display.
     */
    public static int getScreenWith(Activity context) {
        WindowManager manager = context.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: density
        // 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showRatioAd(String displayName, MultiItemAppPosition displayConfig, IAdListener adListener, AdContext adContext) {
        // The ratio config picks which ad to show; null means none, and the call returns without a
        // listener callback.
        AdPosition specificAdConfig = displayConfig.nextAdToDisplay();
        if (specificAdConfig == null) {
            Log.d(TAG, "No ad returned from ratio config");
            return;
        }
        showSingleAd(displayName, specificAdConfig, displayConfig, adListener, adContext);
    }

    private void showControlledAd(final String appPositionName, ControlledAppPosition displayConfig, final IAdListener listener, AdContext adContext) {
        // Only mivonor positions can be shown as a controlled dialog. Other platforms are logged
        // and dropped without a listener callback.
        AdPosition specificAdConfig = displayConfig.computeNextAdItem(adContext.stringFeild1, adContext.activity);
        if (specificAdConfig == null) {
            Log.d(TAG, "No ad returned from controlled ad config");
            return;
        }

        if (specificAdConfig instanceof MivonorAdPosition) {
            ControlledAdDialog controlledAdDialog = new ControlledAdDialog(appPositionName, (MivonorAdPosition) specificAdConfig, listener, adContext.activity);
            controlledAdDialog.show();
        } else {
            Log.e(TAG, "Not supported");
        }
    }

    private void showSingleAd(final String appPositionName, AdPosition specificAdConfig, final AppPosition displayConfig, final IAdListener adListener, final AdContext adContext) {
        // A null handler (unmapped platform.type or failed construction) is only logged; the
        // listener is not called.
        IAdHandler adHandler = createAdHandler(specificAdConfig, adContext);
        if (adHandler == null) {
            Log.d(TAG, "Failed to create handler for: " + specificAdConfig);
            return;
        }
        // Asks the handler for one ad. adListener is also passed as the last argument, and load
        // errors are forwarded to its onAdError under this position's name.
        adHandler.load(appPositionName, 1, new IAdLoadListener() {
            public void onAdLoad(Collection<?> createdAdViews, AdPosition loadedAdPosition, IAdHandler adHandler) {
                // The container is sized before show is called, using the priority in
                // setContainerAspectRatio.
                setContainerAspectRatio(loadedAdPosition, displayConfig, adContext.containerView);
                IAdHandler adHandler2 = adHandler;
                // Only the first ad is shown. It is the handler's own ad object (an SDK ad or a
                // marker string), handed back to show as it is. The collection must hold at least
                // one, or next() throws NoSuchElementException.
                Object firstAdView = createdAdViews.iterator().next();
                AdvertisementFrameLayout advertisementFrameLayout = adContext.containerView;
                IAdListener iAdListener = adListener;
                adHandler2.show(appPositionName, firstAdView, advertisementFrameLayout, iAdListener);
            }

            public void onAdLoadError(String errorCode, String errorMsg, AdPosition errorAdConfig) {
                adListener.onAdError(appPositionName, errorCode, errorMsg, errorAdConfig);
            }
        }, adListener);
        Log.d(TAG, "Load ad for appPosition " + appPositionName + ", config: " + specificAdConfig.toString() + ", with handler: " + adHandler.toString());
    }

    /**
     * Picks the container ratio: banners use DEFAULT_RATIO_BANNER, other types the display
     * config's aspectRatio; if that is null, the ad position's aspectRatio, then its loadingSize.
     * If all are null, or containerView is null, the container is left as is. Example: a "splash"
     * position with no ratio on either config but with loadingSize set gets loadingSize.
     */
    public static void setContainerAspectRatio(AdPosition adPositionConfig, AppPosition displayConfig, AdvertisementFrameLayout containerView) {
        if (containerView == null) return;
        Size ratio = null;
        if ("banner".equals(adPositionConfig.type)) {
            ratio = AdvertisementConstants.DEFAULT_RATIO_BANNER;
        } else {
            ratio = displayConfig.aspectRatio;
        }
        if (ratio == null) {
            ratio = adPositionConfig.aspectRatio;
        }
        if (ratio == null) {
            ratio = adPositionConfig.loadingSize;
        }
        if (ratio != null) {
            containerView.setAspectRatio(ratio.width, ratio.height);
        }
    }
}
