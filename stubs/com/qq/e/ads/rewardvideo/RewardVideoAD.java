/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.ads.rewardvideo.RewardVideoAD (the SDK is not
 * served). Only the members main.com.advertisement.uniad.tengxun calls. It shows the placeholder
 * in a dialog; closing it ends the flow with no reward (onReward is never called).
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import adsdkstub.PlaceholderAd;

public class RewardVideoAD {
    private final Context mContext;
    private final RewardVideoADListener mListener;
    private boolean mValid;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Answers on the main thread: loaded, then cached. */
    public void loadAD() {
        PlaceholderAd.post(() -> {
            mValid = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    /** True between a load and its show. */
    public boolean isValid() {
        return mValid;
    }

    /** Shows the placeholder: show and expose now, click on a tap, close when dismissed. */
    public void showAD() {
        mValid = false;
        PlaceholderAd.showFullScreen((Activity) mContext, mListener::onADClick, mListener::onADClose);
        mListener.onADShow();
        mListener.onADExpose();
    }
}
