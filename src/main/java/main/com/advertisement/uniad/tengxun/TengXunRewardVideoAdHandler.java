/*
 * Loads and shows one rewarded video ad through the GDT SDK. load initializes the SDK, creates a
 * RewardVideoAD bound to a listener and starts loading; on success the load listener receives a
 * marker string and this handler. show later plays the stored ad. The listener built in load then
 * forwards show, click, reward and close events to the IAdListener given at load time, not the one
 * passed to show.
 */
package main.com.advertisement.uniad.tengxun;

import android.view.ViewGroup;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Map;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.IRewardAdListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class TengXunRewardVideoAdHandler extends AbstractAdHandler {


    /**
     * Ad created by the most recent load; show plays this one whatever object it is handed.
     */
    private RewardVideoAD rewardVideoAD;


    public TengXunRewardVideoAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }

    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener adLoadListener, final IAdListener adListener) {
        // Any count other than 1 throws before the SDK is initialized.
        if(num != 1){
            throw new RuntimeException("Tengxun reward ad can not load more than 1 ad a time");
        }

        TengXunAdManager.init(mAdContext.activity, mAdPositionConfig.appId);

        rewardVideoAD = new RewardVideoAD(mAdContext.activity, mAdPositionConfig.positionId, new RewardVideoADListener() {


            @Override
            public void onADLoad() {
                if(adLoadListener != null) {
                    ArrayList<Object> list = new ArrayList<>(1);
                    // The list holds a fixed marker string rather than the SDK ad; the ad itself
                    // stays in rewardVideoAD.
                    list.add("tengxun-reward");
                    adLoadListener.onAdLoad(list, mAdPositionConfig, TengXunRewardVideoAdHandler.this);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                // From here on, events go to the adListener captured when load was called.
                adListener.onAdShow(appAdPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Only IRewardAdListener implementations hear of the reward, and it is always
                // reported as verified with amount 0 and an empty name; the SDK's map is not read.
                if(adListener instanceof IRewardAdListener){
                    ((IRewardAdListener) adListener).onAdReward(appAdPositionName, true, 0, "", null);
                }
            }

            @Override
            public void onADClick() {
                adListener.onAdClick(appAdPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                // Close is forwarded only to IRewardAdListener implementations; a plain
                // IAdListener gets no close event.
                if(adListener instanceof IRewardAdListener) {
                    ((IRewardAdListener) adListener).onAdClose(appAdPositionName);
                }
            }

            @Override
            public void onError(AdError adError) {
                if(adLoadListener != null){
                    // Every error the SDK reports through this listener is routed to the load
                    // listener, with the int code converted to a string.
                    adLoadListener.onAdLoadError(Integer.toString(adError.getErrorCode()), adError.getErrorMsg(), mAdPositionConfig);
                }
            }
        });

        rewardVideoAD.loadAD();
    }

    @Override
    public void show(String appAdPositionName, Object ad, ViewGroup containerView, IAdListener adListener) {
        // Does nothing when no ad was loaded or the loaded ad has become invalid.
        if(rewardVideoAD != null && rewardVideoAD.isValid()){
            rewardVideoAD.showAD();
        }
    }

}
