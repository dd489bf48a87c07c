/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.ads.splash.SplashAD (the SDK is not served). Only
 * the members main.com.advertisement.uniad.tengxun calls. It shows the placeholder in the
 * container for five seconds, then reports the dismissal.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import adsdkstub.PlaceholderAd;

public class SplashAD {
    /** How long the real SDK shows a splash, in ms. */
    private static final long SHOW_MS = 5000;

    private final Context mContext;
    private final SplashADListener mListener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelayMs) {
        mContext = context;
        mListener = listener;
    }

    /** Loads, then shows the placeholder in container; dismissed after five seconds. */
    public void fetchAndShowIn(final ViewGroup container) {
        PlaceholderAd.post(() -> {
            mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            View view = PlaceholderAd.createView(mContext, v -> mListener.onADClicked());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.onADPresent();
            mListener.onADExposure();
            mListener.onADTick(SHOW_MS);
            PlaceholderAd.postDelayed(mListener::onADDismissed, SHOW_MS);
        });
    }
}
