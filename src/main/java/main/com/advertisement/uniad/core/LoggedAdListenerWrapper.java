/*
 * Fans each ad callback out to two receivers: the caller's listener first, then the shared
 * AdLogger. AdManager.showAd wraps every caller listener in it, so handlers get one object
 * implementing all four listener interfaces. Show, click and error reach any non-null caller
 * listener; reward, close and dismiss reach it only when it implements the matching sub-interface,
 * while the logger receives every event. A null caller listener is allowed and leaves only
 * logging.
 */
package main.com.advertisement.uniad.core;

import android.view.View;

import main.com.advertisement.uniad.core.config.AdPosition;

class LoggedAdListenerWrapper implements IAdListener, IFullScreenAdListener, IRewardAdListener, ISplashAdListener {

    private IAdListener mOriginalAdShowListener;
    private AdLogger mAdLogger;

    LoggedAdListenerWrapper(AdLogger adLogger, IAdListener originalAdShowListener) {
        mAdLogger = adLogger;
        mOriginalAdShowListener = originalAdShowListener;
    }

    /**
     * The caller runs before the logger, so an exception thrown by the caller's listener keeps the
     * event from being logged.
     */
    public void onAdShow(String appPositionName, AdPosition adPositionConfig, View createdAdView) {
        if (mOriginalAdShowListener != null) {
            mOriginalAdShowListener.onAdShow(appPositionName, adPositionConfig, createdAdView);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdShow(appPositionName, adPositionConfig, createdAdView);
        }
    }

    public void onAdClick(String appPositionName, AdPosition adPositionConfig, View createdAdView) {
        if (mOriginalAdShowListener != null) {
            mOriginalAdShowListener.onAdClick(appPositionName, adPositionConfig, createdAdView);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdClick(appPositionName, adPositionConfig, createdAdView);
        }
    }

    public void onAdError(String appPositionName, String errorCode, String errorMsg, AdPosition errorAdPositionConfig) {
        if (mOriginalAdShowListener != null) {
            mOriginalAdShowListener.onAdError(appPositionName, errorCode, errorMsg, errorAdPositionConfig);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdError(appPositionName, errorCode, errorMsg, errorAdPositionConfig);
        }
    }

    public void onAdReward(String appPositionName, boolean rewardValid, int rewardAmount, String rewardName, Object adCallbackExtra) {
        if (mOriginalAdShowListener != null && mOriginalAdShowListener instanceof IRewardAdListener) {
            ((IRewardAdListener) mOriginalAdShowListener).onAdReward(appPositionName, rewardValid, rewardAmount, rewardName, adCallbackExtra);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdReward(appPositionName, rewardValid, rewardAmount, rewardName, adCallbackExtra);
        }
    }

    /**
     * The check is for IFullScreenAdListener, not IRewardAdListener, so a full-screen listener
     * that gets no rewards still receives close.
     */
    public void onAdClose(String appPositionName) {
        if (mOriginalAdShowListener != null && mOriginalAdShowListener instanceof IFullScreenAdListener) {
            ((IFullScreenAdListener) mOriginalAdShowListener).onAdClose(appPositionName);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdClose(appPositionName);
        }
    }

    public void onAdDismiss(String appPositionName) {
        if (mOriginalAdShowListener != null && mOriginalAdShowListener instanceof ISplashAdListener) {
            ((ISplashAdListener) mOriginalAdShowListener).onAdDismiss(appPositionName);
        }
        if (mAdLogger != null) {
            mAdLogger.onAdDismiss(appPositionName);
        }
    }
}
