/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api.KsSplashScreenAd (the SDK is not served).
 * Only the members main.com.advertisement.uniad.kuaishou calls. Its view is the placeholder, shown
 * for five seconds once attached.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adsdkstub.PlaceholderAd;

public class KsSplashScreenAd {
    /** How long the real SDK shows a splash, in ms. */
    private static final long SHOW_MS = 5000;

    KsSplashScreenAd() {
    }

    /** The placeholder view: show start when attached, show end five seconds later. */
    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        View view = PlaceholderAd.createView(context, v -> listener.onAdClicked());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean mStarted;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!mStarted) {
                    mStarted = true;
                    listener.onAdShowStart();
                    PlaceholderAd.postDelayed(listener::onAdShowEnd, SHOW_MS);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
