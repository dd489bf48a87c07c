/*
 * Gives every IAdListener method an empty body, so a listener that needs only one event can extend
 * this and override just that one.
 */
package main.com.advertisement.uniad.core;

import android.view.View;

import main.com.advertisement.uniad.core.config.AdPosition;

/**
 * IAdListener that ignores every event; subclasses override the ones they need.
 */
public class AdListenerAdapter implements IAdListener {
    @Override
    public void onAdShow(String appPositionName, AdPosition adPosition, View createdAdView) {
    }

    @Override
    public void onAdClick(String appPositionName, AdPosition adPosition, View createdAdView) {
    }

    /**
     * Errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onAdError(String appPositionName, String errorCode, String errorMsg, AdPosition adPosition) {
    }
}
