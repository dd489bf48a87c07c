/*
 * Loads and shows one unified interstitial ad through the GDT SDK. load initializes the SDK via
 * TengXunAdManager, builds the ad with a listener and starts loading. When the SDK reports
 * receipt, the load listener gets a one-element list that holds only a marker string. show then
 * ignores the object passed to it and displays the ad kept in the iad field, so show depends on an
 * earlier load on the same handler instance.
 */
package main.com.advertisement.uniad.tengxun;

import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class TengXunInterstitialAdHandler extends AbstractAdHandler {

    /**
     * Ad from the latest load; each load replaces it, and show reads only this field.
     */
    private UnifiedInterstitialAD iad;

    public TengXunInterstitialAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }


    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener adLoadListener, final IAdListener adListener) {
        // Only a count of exactly 1 is accepted; 0 or 2 both throw before the SDK is touched.
        if(num != 1){
            throw new RuntimeException("Tengxun interstitial ad can not load more than 1 ad a time");
        }

        // Initialization has to come before the ad object is built; repeated calls return without
        // effect.
        TengXunAdManager.init(mAdContext.activity, mAdPositionConfig.appId);

        iad = new UnifiedInterstitialAD(mAdContext.activity,  mAdPositionConfig.positionId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // The list carries a fixed marker rather than the SDK ad, which stays in iad for
                // show.
                ArrayList<Object> list = new ArrayList<>(1);
                list.add("tengxun-interstitial");
                if(adLoadListener != null) adLoadListener.onAdLoad(list, mAdPositionConfig, TengXunInterstitialAdHandler.this);
            }

            @Override
            public void onNoAD(AdError adError) {
                // Load failure goes to the ad listener, not the load listener; the int error code
                // is turned into a string, e.g. 42 becomes "42".
                if(adListener != null) adListener.onAdError(appAdPositionName, ""+adError.getErrorCode(), adError.getErrorMsg(), mAdPositionConfig);
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADClicked() {
                // The view argument is null because show displays the ad as a popup, not inside a
                // container.
                if(adListener != null) adListener.onAdClick(appAdPositionName, mAdPositionConfig, null);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }

            @Override
            public void onVideoCached() {

            }
        });

        // A VideoOption built with no settings changed is applied before loadAD starts the
        // request.
        VideoOption option = new VideoOption.Builder().build();

        iad.setVideoOption(option);
        iad.loadAD();
    }

    @Override
    public void show(String appAdPositionName, Object ad, ViewGroup containerView, IAdListener adListener) {
        // If load was never called or the ad is no longer valid, nothing is shown and no listener
        // is told; the ad and containerView arguments are not read.
        if(iad != null && iad.isValid()){
            iad.showAsPopupWindow();
        }
    }
}
