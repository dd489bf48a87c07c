/*
 * Stand-in for Pangle (Toutiao) ad SDK 3.x, com.bytedance.sdk.openadsdk.TTRewardVideoAd (the SDK
 * is not served). Only the members main.com.advertisement.uniad.toutiao calls. It shows the
 * placeholder full screen; closing it ends the flow with no reward (onRewardVerify is never
 * called).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adsdkstub.PlaceholderAd;

public class TTRewardVideoAd {
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** Shows the placeholder: show, then bar clicks, then close when it is dismissed. */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = mListener;
        PlaceholderAd.showFullScreen(activity,
                () -> {
                    if (l != null) l.onAdVideoBarClick();
                },
                () -> {
                    if (l != null) l.onAdClose();
                });
        if (l != null) {
            l.onAdShow();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
