/*
 * Stand-in for Pangle (Toutiao) ad SDK 3.x, com.bytedance.sdk.openadsdk.TTAdNative (the SDK is not
 * served). Only the members main.com.advertisement.uniad.toutiao calls. Each load answers on the
 * main thread with one placeholder ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adsdkstub.PlaceholderAd;

public class TTAdNative {
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        PlaceholderAd.post(() -> listener.onBannerAdLoad(new TTBannerAd(mContext)));
    }

    /** Answers loaded, then cached; the ad itself never reports a reward. */
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        PlaceholderAd.post(() -> {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        PlaceholderAd.post(() -> listener.onSplashAdLoad(new TTSplashAd(mContext)));
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
