package main.com.advertisement.uniad.core;

import android.view.ViewGroup;

/**
 * One ad platform's handler for one ad position: loads ads, then shows one of them.
 */
public interface IAdHandler {
    /**
     * Loads count ads; results go to loadListener (the loaded ad objects), events of the ads to
     * adListener.
     */
    void load(String appPositionName, int count, IAdLoadListener loadListener, IAdListener adListener);

    /** Shows adItem, one object from a load result, in container. */
    void show(String appPositionName, Object adItem, ViewGroup container, IAdListener adListener);
}
