package main.com.advertisement.uniad.core;

import android.view.View;

import main.com.advertisement.uniad.core.config.AdPosition;

/**
 * Events of a shown ad. createdAdView may be null for full-screen ads.
 */
public interface IAdListener {
    void onAdShow(String appPositionName, AdPosition adPosition, View createdAdView);

    void onAdClick(String appPositionName, AdPosition adPosition, View createdAdView);

    void onAdError(String appPositionName, String errorCode, String errorMsg, AdPosition adPosition);
}
