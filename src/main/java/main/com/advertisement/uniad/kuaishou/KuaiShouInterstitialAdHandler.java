/*
 * Loads and shows a single Kwad interstitial ad for one configured position, passing SDK callbacks
 * on to the shared listener interfaces. load builds a scene from the position id and gets the load
 * manager through KuaiShouAdManager, which starts the SDK on first use. It then reports the
 * returned list, or an error, to the load listener. The caller later passes one element of that
 * list into show, which attaches an interaction listener and shows the ad on the context's
 * activity.
 */
package main.com.advertisement.uniad.kuaishou;

import android.util.Log;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class KuaiShouInterstitialAdHandler extends AbstractAdHandler {
    private UnifiedInterstitialAD iad;

    public KuaiShouInterstitialAdHandler(AdPosition adPosition, AdContext adContext) {
        super(adPosition, adContext);
    }

    @Override
    public void load(String appPositionName, int loadAdCount, IAdLoadListener adLoadListener, IAdListener adListener) {
        // Only a request for exactly one ad is accepted; any other count, zero included, throws
        // before any SDK call is made.
        if (loadAdCount != 1) {
            throw new RuntimeException("Tengxun interstitial ad can not load more than 1 ad a time");
        }

        // The configured position id is a string and must parse as a long, otherwise
        // NumberFormatException propagates out of load.
        KsScene scene = new KsScene.Builder(Long.parseLong(mAdPositionConfig.positionId)).build();
        KuaiShouAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId).getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            // SDK load errors are logged here and passed on to adLoadListener.
            @Override
            public void onError(int code, String msg) {
                Log.e("showInterstitial", "onError: " + msg);
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadError(String.valueOf(code), msg, mAdPositionConfig);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                if (adLoadListener != null) {
                    // A null or empty result is reported as a load error with code -999 instead of
                    // an onAdLoad carrying no ads.
                    if (list == null || list.isEmpty()) {
                        adLoadListener.onAdLoadError("-999", "no interstitial ad return", mAdPositionConfig);
                    } else {
                        adLoadListener.onAdLoad(list, mAdPositionConfig, KuaiShouInterstitialAdHandler.this);
                    }
                }
            }
        });

    }

    @Override
    public void show(String appPositionName, Object nativeUnifiedADData, ViewGroup sceneContainerView, IAdListener adListener) {
        // The object must be a KsInterstitialAd from an earlier load; any other type makes this
        // cast throw ClassCastException.
        KsInterstitialAd ksInterstitialAd = (KsInterstitialAd) nativeUnifiedADData;
        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                .build();
        // Registered before the ad is shown. Clicks and impressions are forwarded with a null
        // view, and video play errors go out with both integers turned into strings. Close,
        // dismiss, skip and playback progress events are ignored.
        ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClick(appPositionName, mAdPositionConfig, null);
                }
            }

            @Override
            public void onAdShow() {
                if (adListener != null) {
                    adListener.onAdShow(appPositionName, mAdPositionConfig, null);
                }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onPageDismiss() {

            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (adListener != null) {
                    adListener.onAdError(appPositionName, String.valueOf(code), String.valueOf(extra), mAdPositionConfig);
                }
            }

            @Override
            public void onVideoPlayEnd() {

            }

            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onSkippedAd() {

            }
        });
        ksInterstitialAd.showInterstitialAd(mAdContext.activity, config);
    }
}
