/*
 * Loads and plays one rewarded video through TTAdSdk. load builds a slot, requests a
 * TTRewardVideoAd and passes that ad to the load listener. show takes the object back, attaches an
 * interaction listener that forwards show, click, close and reward events to the IAdListener given
 * to show, and then starts playback on the context's activity. Load errors, including a null ad,
 * reach the load listener.
 */
package main.com.advertisement.uniad.toutiao;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.IFullScreenAdListener;
import main.com.advertisement.uniad.core.IRewardAdListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class ToutiaoRewardVideoAdHandler extends AbstractAdHandler{


    public ToutiaoRewardVideoAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }

    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener adLoadListener, final IAdListener adListener) {
        if(num != 1){
            throw new RuntimeException("Toutiao banner ad can not load more than 1 ad a time");
        }

        // Unlike the banner slot, no ad count is set here, and the user ID is an empty string.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setCodeId(mAdPositionConfig.positionId)
                .setOrientation(1)
                .setUserID("");

        // Without a loadingSize the slot requests 1080x1920.
        ToutiaoAdManager.setBuilderSize(builder, mAdPositionConfig, 1080, 1920);

        //step5:请求广告
        AdSlot adSlot = builder.build();
        // If no other handler has done so yet, this call initializes TTAdSdk with this position's
        // appId.
        ToutiaoAdManager toutiaoAdManager = ToutiaoAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId);
        TTAdNative adNative = toutiaoAdManager.getTTAdManager().createAdNative(mAdContext.activity);
        //调用广告接口

        TTAdNative.RewardVideoAdListener adCallback = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadError(Integer.toString(code), message, mAdPositionConfig);
                }
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                if (ttRewardVideoAd == null) {
                    // A null ad becomes load error 9999 through this listener's own onError.
                    onError(9999, "Returning null on onBannerAdLoad");
                } else if (adLoadListener != null) {
                    ArrayList<Object> list = new ArrayList<>(1);
                    list.add(ttRewardVideoAd);
                    adLoadListener.onAdLoad(list, mAdPositionConfig, ToutiaoRewardVideoAdHandler.this);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        };

        adNative.loadRewardVideoAd(adSlot, adCallback);
    }

    @Override
    public void show(String appAdPositionName, Object ad, ViewGroup containerView, final IAdListener adListener) {
        // ad must be the TTRewardVideoAd delivered by load; any other object makes this cast
        // throw.
        TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd)ad;

        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            // Per-show flag; a new listener, and so a new flag, is created on each show call.
            boolean isShowCalled = false;

            @Override
            public void onAdShow() {
                // Ensures onAdShow reaches the app listener at most once, even if the SDK reports
                // show repeatedly.
                if(!isShowCalled) {
                    adListener.onAdShow(appAdPositionName, mAdPositionConfig, null);
                    isShowCalled = true;
                }
            }

            @Override
            public void onAdVideoBarClick() {
                // A tap on the video bar counts as the ad click.
                adListener.onAdClick(appAdPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onAdClose() {
                // Close goes only to IFullScreenAdListener implementations.
                if(adListener instanceof IFullScreenAdListener) {
                    ((IFullScreenAdListener) adListener).onAdClose(appAdPositionName);
                }
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The SDK's verify flag, amount and name pass straight through; errorCode and
                // errorMsg are dropped.
                if (adListener instanceof IRewardAdListener) {
                    ((IRewardAdListener) adListener).onAdReward(appAdPositionName, rewardVerify, rewardAmount, rewardName, null);
                }
            }

            @Override
            public void onSkippedVideo() {

            }
        });

        // Playback starts only after the listener is attached, so events from the start of
        // playback reach it.
        ttRewardVideoAd.showRewardVideoAd(mAdContext.activity);
    }



}
