/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsRewardVideoAd (the SDK is not served). Only
 * the members main.com.advertisement.uniad.kuaishou calls. It shows the placeholder in a dialog;
 * closing it ends the flow with no reward (onRewardVerify is never called).
 */
package com.kwad.sdk.api;

import android.app.Activity;

import adsdkstub.PlaceholderAd;

public class KsRewardVideoAd {
    private RewardAdInteractionListener mListener;

    KsRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** Shows the placeholder: play start now, click on a tap, page dismissed when it closes. */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener l = mListener;
        PlaceholderAd.showFullScreen(activity,
                () -> {
                    if (l != null) l.onAdClicked();
                },
                () -> {
                    if (l != null) l.onPageDismiss();
                });
        if (l != null) {
            l.onVideoPlayStart();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);
    }
}
