/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsInterstitialAd (the SDK is not served).
 * Only the members main.com.advertisement.uniad.kuaishou calls. It shows the placeholder in a
 * dialog.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import adsdkstub.PlaceholderAd;

public class KsInterstitialAd {
    private AdInteractionListener mListener;

    KsInterstitialAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    /** Shows the placeholder: show now, click on a tap, closed and dismissed when it closes. */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        final AdInteractionListener l = mListener;
        PlaceholderAd.showFullScreen(activity,
                () -> {
                    if (l != null) l.onAdClicked();
                },
                () -> {
                    if (l != null) {
                        l.onAdClosed();
                        l.onPageDismiss();
                    }
                });
        if (l != null) {
            l.onAdShow();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
