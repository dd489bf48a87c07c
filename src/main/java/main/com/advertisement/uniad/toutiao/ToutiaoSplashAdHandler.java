/*
 * Shows a TTAdSdk splash ad in two phases. load makes no request and at once reports the marker
 * "toutiao-splash" as loaded. show then builds an AdSlot, requests the splash, adds its view to
 * the context's container and forwards show and click events. Because the network request happens
 * in show, load never reports a failure; errors and timeouts arrive through the show listener's
 * onAdError.
 */
package main.com.advertisement.uniad.toutiao;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class ToutiaoSplashAdHandler extends AbstractAdHandler {

    public ToutiaoSplashAdHandler(AdPosition adPositionConfig, AdContext adContext){
        super(adPositionConfig, adContext);
    }


    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener loadListener, final IAdListener listener) {
        // Any count other than 1 throws before the load listener is called.
        if(num != 1){
            throw new RuntimeException("Toutiao splash ad can only load one ad each time");
        }

        if(loadListener != null) {
            ArrayList<Object> loadAdObject = new ArrayList<>(1);
            loadAdObject.add("toutiao-splash");
            // Reported synchronously, before TTAdSdk has even been initialized by this handler.
            loadListener.onAdLoad(loadAdObject, mAdPositionConfig, this);
        }
    }


    @Override
    public void show(final String appAdPositionName, Object data, final ViewGroup containerView, final IAdListener adListener) {
        //创建广告请求参数AdSlot
        AdPosition mAdPositionConfig = this.mAdPositionConfig;
        // data is not read; the request is built entirely from the position config.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(mAdPositionConfig.positionId)
                .setSupportDeepLink(true);

        // Falls back to 1080x1920 when the position has no loadingSize.
        ToutiaoAdManager.setBuilderSize(builder, mAdPositionConfig, 1080, 1920);

        //请求广告，对请求回调的广告作渲染处理
        AdSlot adSlot = builder.build();

        // Initializes TTAdSdk here if no other handler has yet, since load never touches the SDK.
        ToutiaoAdManager  toutiaoAdManager = ToutiaoAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId);

        TTAdNative adNative = toutiaoAdManager.getTTAdManager().createAdNative(mAdContext.activity);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if(adListener != null) {
                    adListener.onAdError(appAdPositionName, Integer.toString(code), message, mAdPositionConfig);
                }
            }

            @Override
            public void onTimeout() {
                if(adListener != null) {
                    // A timeout is reported as code "9999" with message "onTimeout", the same code
                    // used for other local failures.
                    adListener.onAdError(appAdPositionName, "9999", "onTimeout", mAdPositionConfig);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns without calling any listener, so the caller hears neither show
                // nor error.
                if (ttSplashAd == null) {
                    return;
                }

                View view = ttSplashAd.getSplashView();
                // The view goes into the context's container, not the containerView parameter of
                // show.
                mAdContext.containerView.addView(view);
                //设置不开启SDK的开屏广告倒计时
                ttSplashAd.setNotAllowSdkCountdown();

                if(adListener != null) {
                    // onAdShow is sent right after the view is added, before the SDK's interaction
                    // listener is set.
                    adListener.onAdShow(appAdPositionName, mAdPositionConfig, view);
                }

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if(adListener != null) {
                            adListener.onAdClick(appAdPositionName, mAdPositionConfig, view);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    // Skip and time-over events are not forwarded, so this handler sends the app
                    // no dismiss callback.
                    @Override
                    public void onAdSkip() {

                    }

                    @Override
                    public void onAdTimeOver() {

                    }
                });
            }
        }, 10000);
    }

}
