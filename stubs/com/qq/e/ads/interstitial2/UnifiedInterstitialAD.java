/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.ads.interstitial2.UnifiedInterstitialAD (the SDK
 * is not served). Only the members main.com.advertisement.uniad.tengxun calls. It loads a
 * placeholder and shows it in a dialog.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;

import adsdkstub.PlaceholderAd;

public class UnifiedInterstitialAD {
    private final Activity mActivity;
    private final UnifiedInterstitialADListener mListener;
    private boolean mValid;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    /** Answers on the main thread: received, then rendered. */
    public void loadAD() {
        PlaceholderAd.post(() -> {
            mValid = true;
            mListener.onADReceive();
            mListener.onRenderSuccess();
        });
    }

    /** True between a load and its show. */
    public boolean isValid() {
        return mValid;
    }

    /** Shows the placeholder: opened and exposed now, clicked on a tap, closed when dismissed. */
    public void showAsPopupWindow() {
        mValid = false;
        PlaceholderAd.showFullScreen(mActivity, mListener::onADClicked, mListener::onADClosed);
        mListener.onADOpened();
        mListener.onADExposure();
    }
}
