/*
 * Loads and shows one banner ad through TTAdSdk. load builds an AdSlot for the position, gets the
 * shared manager and requests a banner; the loaded TTBannerAd itself goes into the list handed to
 * the load listener. show receives that object back, reports the show, puts the banner view into
 * the given container and forwards clicks. Errors from setup or from the SDK all go to the load
 * listener.
 */
package main.com.advertisement.uniad.toutiao;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.utils.AndroidUtil;

public class ToutiaoBannerAdHandler extends AbstractAdHandler {


    public ToutiaoBannerAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }

    @Override
    public void load(final String appAdPositionName, int num, final IAdLoadListener adLoadListener, final IAdListener adListener) {
        if(num != 1){
            throw new RuntimeException("Toutiao banner ad can not load more than 1 ad a time");
        }

        // The slot asks for num ads, which the check above fixes at 1.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setCodeId(mAdPositionConfig.positionId)
                .setAdCount(num);

        // Falls back to 600x200 when the position has no loadingSize.
        ToutiaoAdManager.setBuilderSize(builder, mAdPositionConfig, 600, 200);

        //step5:请求广告
        AdSlot adSlot = builder.build();

        // Exceptions while getting the SDK manager or starting the request are caught and reported
        // as load error "9999" rather than thrown to the caller.
        try {
            ToutiaoAdManager toutiaoAdManager = ToutiaoAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId);
            TTAdNative adNative = toutiaoAdManager.getTTAdManager().createAdNative(mAdContext.activity);
            //调用广告接口

            TTAdNative.BannerAdListener adCallback = new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadError(Integer.toString(code), message, mAdPositionConfig);
                    }
                }

                @Override
                public void onBannerAdLoad(final TTBannerAd ttBannerAd) {
                    // A null banner is turned into a load error with code 9999 by calling this
                    // listener's own onError.
                    if (ttBannerAd == null) {
                        onError(9999, "Returning null on onBannerAdLoad");
                    } else {
                        if (adLoadListener != null) {
                            ArrayList<Object> list = new ArrayList<>(1);
                            list.add(ttBannerAd);
                            adLoadListener.onAdLoad(list, mAdPositionConfig, ToutiaoBannerAdHandler.this);
                        }
                    }
                }
            };

            adNative.loadBannerAd(adSlot, adCallback);
        }
        catch (Exception e){
            e.printStackTrace();
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError("9999", "初始化头条Banner错误", mAdPositionConfig);
            }
        }
    }


    @Override
    public void show(String appAdPositionName, Object ad, ViewGroup containerView, final IAdListener adListener) {
        // ad must be the TTBannerAd delivered by load; any other object makes this cast throw.
        TTBannerAd ttBannerAd = (TTBannerAd)ad;

        //获取广告view
        View bannerView = ttBannerAd.getBannerView();

        // onAdShow is sent before the view is attached, and adListener must be non-null here since
        // it is called without a check.
        adListener.onAdShow(appAdPositionName, mAdPositionConfig, bannerView);

        //banner 添加到指定容器中
        AndroidUtil.cleanupViews(containerView, bannerView);
        // The banner fills the container in both width and height.
        containerView.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //设置广告互动监听回调
        ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                adListener.onAdClick(appAdPositionName, mAdPositionConfig, view);
            }

            // The SDK's own show event is not forwarded, since onAdShow was already sent above.
            @Override
            public void onAdShow(View view, int type) {

            }
        });
    }

}
