/*
 * Stand-in for Pangle (Toutiao) ad SDK 3.x, com.bytedance.sdk.openadsdk.TTSplashAd (the SDK is not
 * served). Only the members main.com.advertisement.uniad.toutiao calls. Its view is the plain
 * placeholder.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adsdkstub.PlaceholderAd;

public class TTSplashAd {
    private final View mView;
    private AdInteractionListener mListener;

    TTSplashAd(Context context) {
        mView = PlaceholderAd.createView(context, v -> {
            if (mListener != null) {
                mListener.onAdClicked(v, 0);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    /** The caller runs its own countdown; the stand-in has none anyway. */
    public void setNotAllowSdkCountdown() {
    }

    /** Reports the show once the listener is set; a click on the view reports a click. */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onAdShow(mView, 0);
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
