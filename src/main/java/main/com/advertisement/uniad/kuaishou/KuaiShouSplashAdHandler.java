/*
 * Loads one Kwad splash-screen ad and shows it by filling the context's container view with the
 * SDK's splash view. load reports the loaded ad to the load listener wrapped in a one-element
 * list, while load errors go to the show listener's onAdError. show builds the splash view with
 * callbacks that forward clicks, shows and errors. When the listener is an ISplashAdListener, it
 * also signals dismissal when display ends or the ad is skipped. The view is attached only when
 * the activity is not finishing.
 */
package main.com.advertisement.uniad.kuaishou;

import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.ArrayList;
import java.util.List;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.ISplashAdListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public class KuaiShouSplashAdHandler extends AbstractAdHandler {
    public KuaiShouSplashAdHandler(AdPosition adPositionConfig, AdContext adContext) {
        super(adPositionConfig, adContext);
    }

    @Override
    public void load(String appPositionName, int loadAdCount, IAdLoadListener adLoadListener, IAdListener adShowListener) {
        // Any count other than one throws before the scene is built.
        if(loadAdCount != 1) {
            throw new RuntimeException("KuaisShou SplashAd can only display one ad each time");
        }
        KsScene scene = new KsScene.Builder(Long.parseLong(mAdPositionConfig.positionId)) // 此处传入快手联盟后台获取的posId
                .build();
        KuaiShouAdManager.getInstance(mAdContext.activity, mAdPositionConfig.appId).getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int error, String msg) {
                // Load failures are reported through the show listener, not the load listener, and
                // are dropped when that listener is null.
                if(adShowListener != null) {
                    adShowListener.onAdError(appPositionName, String.valueOf(error), msg, mAdPositionConfig);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                if(adLoadListener != null) {
                    // The SDK hands back a single ad object, so it is wrapped in a list of
                    // capacity one to fit the onAdLoad signature used by the other handlers.
                    List<Object> list = new ArrayList<Object>(1);
                    list.add(ksSplashScreenAd);
                    adLoadListener.onAdLoad(list, mAdPositionConfig, KuaiShouSplashAdHandler.this);
                }
            }
        });
    }

    @Override
    public void show(String appPositionName, Object nativeUnifiedADData, ViewGroup sceneContainerView, IAdListener adShowListener) {
        KsSplashScreenAd ksSplashScreenAd = (KsSplashScreenAd) nativeUnifiedADData;
        View splashView = ksSplashScreenAd.getView(mAdContext.activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (adShowListener != null) {
                    // Click and show events pass the context's container view, while the
                    // interstitial and rewarded handlers pass null.
                    adShowListener.onAdClick(appPositionName, mAdPositionConfig, mAdContext.containerView);
                }
            }

            @Override
            public void onAdShowError(int code, String extra) {
                if (adShowListener != null) {
                    adShowListener.onAdError(appPositionName, String.valueOf(code), extra, mAdPositionConfig);
                }
            }

            @Override
            public void onAdShowEnd() {
                // Both the natural end and a skip map to onAdDismiss, which only ISplashAdListener
                // implementations receive.
                if (adShowListener instanceof ISplashAdListener) {
                    ((ISplashAdListener) adShowListener).onAdDismiss(appPositionName);
                }
            }

            @Override
            public void onAdShowStart() {
                if (adShowListener != null) {
                    adShowListener.onAdShow(appPositionName, mAdPositionConfig, mAdContext.containerView);
                }
            }

            @Override
            public void onSkippedAd() {
                if (adShowListener instanceof ISplashAdListener) {
                    ((ISplashAdListener) adShowListener).onAdDismiss(appPositionName);
                }
            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }
        });
        // The view is built before this check, so when the activity is finishing it is created but
        // never attached and nothing is displayed.
        if (mAdContext.activity.isFinishing()) {
            return;
        }
        // Existing children are removed first, so the splash view becomes the container's only
        // child, sized to fill the parent.
        mAdContext.containerView.removeAllViews();
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdContext.containerView.addView(splashView);
    }

}
