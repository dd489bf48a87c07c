/*
 * Shows a GDT splash ad in two phases. load only initializes the SDK and immediately reports
 * success with the marker "tengxun-splash", without any network request. show checks that marker,
 * then creates a SplashAD that fetches and displays the ad in the context's container view in one
 * step. Fetch errors therefore surface through the show listener's onAdError, never through the
 * load listener.
 */
package main.com.advertisement.uniad.tengxun;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.ISplashAdListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class TengxunSplashAdHandler extends AbstractAdHandler {

    public TengxunSplashAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }


    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener loadListener, final IAdListener adListener) {
        if(num != 1){
            throw new RuntimeException("TengXunBannderAd can only display one ad each time");
        }

        // The SDK is initialized here so that show can build a SplashAD later.
        TengXunAdManager.init(mAdContext.activity, mAdPositionConfig.appId);

        if(loadListener != null) {
            ArrayList<Object> list = new ArrayList<>(1);
            // Reported synchronously, so the caller treats the slot as ready before any ad has
            // been fetched.
            list.add("tengxun-splash");
            loadListener.onAdLoad(list, mAdPositionConfig, this);
        }
    }


    @Override
    public void show(final String appAdPositionName, Object data, ViewGroup containerView, final IAdListener adShowListener) {
        // data must be the String produced by load; any other type throws ClassCastException on
        // this cast, and null throws on the equals call below.
        final String adName = (String) data;

        if(!adName.equals("tengxun-splash")){
            throw new RuntimeException("Wrong name passed to TengxunSplashAdHandler "+adName);
        }

        SplashADListener adListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                // Dismiss is sent only to ISplashAdListener implementations.
                if(adShowListener instanceof ISplashAdListener) ((ISplashAdListener) adShowListener).onAdDismiss(appAdPositionName);
            }

            @Override
            public void onNoAD(AdError adError) {
                String code;
                String msg;

                // A null error is replaced by code "-1" and a fixed message, so listeners still
                // receive a code and a message.
                if(adError != null){
                    code = Integer.toString(adError.getErrorCode());
                    msg = adError.getErrorMsg();
                }
                else{
                    code = "-1";
                    msg = "unknown-platform-not-tell";
                }

                if (adShowListener != null) {
                    adShowListener.onAdError(appAdPositionName, code, msg, mAdPositionConfig);
                }
            }

            @Override
            public void onADPresent() {
                if(adShowListener != null){
                    // The view reported is the context's container, where fetchAndShowIn places
                    // the ad; the containerView parameter of show is not used.
                    adShowListener.onAdShow(appAdPositionName, mAdPositionConfig, mAdContext.containerView);
                }
            }

            @Override
            public void onADClicked() {
                if(adShowListener != null){
                    adShowListener.onAdClick(appAdPositionName, mAdPositionConfig, mAdContext.containerView);
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADLoaded(long expireTimestamp) {

            }
        };

        // Nothing keeps this SplashAD after show returns; from here the SDK drives the rest
        // through adListener.
        SplashAD ad = new SplashAD(mAdContext.activity, mAdPositionConfig.positionId, adListener, 3000);
        ad.fetchAndShowIn(mAdContext.containerView);
    }

}
