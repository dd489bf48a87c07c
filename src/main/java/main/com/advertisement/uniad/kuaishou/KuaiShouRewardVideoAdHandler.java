/*
 * Loads and shows a single Kwad rewarded video for one configured position, turning SDK callbacks
 * into calls on the shared listener interfaces. load asks for one portrait ad through
 * KuaiShouAdManager and passes the result list, or an error, to the load listener. show takes an
 * ad from that list, registers interaction callbacks and plays it on the context's activity.
 * Reward and close events reach the caller only when its listener also implements
 * IRewardAdListener.
 */
package main.com.advertisement.uniad.kuaishou;

import android.view.ViewGroup;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.IRewardAdListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class KuaiShouRewardVideoAdHandler extends AbstractAdHandler {
    public KuaiShouRewardVideoAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }

    @Override
    public void load(String appPositionName, int loadAdCount, IAdLoadListener adLoadListener, IAdListener adShowListener) {
        // Exactly one ad must be requested; any other count throws before the SDK is touched.
        if (loadAdCount != 1) {
            throw new RuntimeException("kuai shou ad can not load more than 1 ad a time");
        }

        // positionId must parse as a long, or load throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(mAdPositionConfig.positionId)) // 此处传入快手联盟后台获取的posId
                .screenOrientation(1) // 竖屏
                .build();
        KuaiShouAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId).getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadError(Integer.toString(code), msg, mAdPositionConfig);
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                if (adLoadListener != null) {
                    // A null or empty ad list becomes error -999, so on this path the load
                    // listener never gets an onAdLoad with nothing to show.
                    if (list == null || list.isEmpty()) {
                        adLoadListener.onAdLoadError(Integer.toString(-999), "no reward video ad return!", mAdPositionConfig);
                    } else {
                        adLoadListener.onAdLoad(list, mAdPositionConfig, KuaiShouRewardVideoAdHandler.this);
                    }
                }
            }
        });
    }

    @Override
    public void show(String appPositionName, Object adObject, ViewGroup sceneContainerView, IAdListener adListener) {
        // The object must be a KsRewardVideoAd returned by load, otherwise this cast throws.
        KsRewardVideoAd ksRewardVideoAd = (KsRewardVideoAd) adObject;
        ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                // show expects a non-null adListener, because the click and play-start callbacks
                // call it without a null check.
                adListener.onAdClick(appPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onPageDismiss() {
                if (adListener instanceof IRewardAdListener) {
                    ((IRewardAdListener) adListener).onAdClose(appPositionName);
                }
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (adListener != null) {
                    adListener.onAdError(appPositionName, Integer.toString(code), String.valueOf(extra), mAdPositionConfig);
                }
            }

            @Override
            public void onVideoPlayEnd() {
            }

            @Override
            public void onVideoPlayStart() {
                // The impression is reported when playback starts, with a null view.
                adListener.onAdShow(appPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onVideoSkipToEnd(long playDuration) {

            }

            @Override
            public void onRewardVerify() {
                // A verification is passed on as onAdReward with the fixed arguments true, 0, an
                // empty string and null.
                if (adListener instanceof IRewardAdListener) {
                    ((IRewardAdListener) adListener).onAdReward(appPositionName, true, 0, "", null);
                }
            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {

            }
        });
        // Playback starts on the context's activity with no play config.
        ksRewardVideoAd.showRewardVideoAd(mAdContext.activity, null);

    }
}
