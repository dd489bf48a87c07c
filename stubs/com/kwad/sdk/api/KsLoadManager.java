/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsLoadManager (the SDK is not served). Only
 * the members main.com.advertisement.uniad.kuaishou calls. Each load answers on the main thread
 * with one placeholder ad.
 */
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

import adsdkstub.PlaceholderAd;

public class KsLoadManager {
    KsLoadManager() {
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        PlaceholderAd.post(() -> {
            listener.onRequestResult(1);
            listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd()));
        });
    }

    /** Answers with one ad; the ad itself never reports a reward. */
    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        PlaceholderAd.post(() -> {
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        PlaceholderAd.post(() -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }
}
