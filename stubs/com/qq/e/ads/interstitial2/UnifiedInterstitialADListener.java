/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
 * (the SDK is not served). Only the members main.com.advertisement.uniad.tengxun calls.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onADExposure();

    void onRenderSuccess();

    void onRenderFail();

    void onVideoCached();
}
