package main.com.advertisement.uniad.core.config;

import android.app.Activity;

import main.com.advertisement.uniad.core.view.AdvertisementFrameLayout;

/**
 * Where an ad is shown: the activity and the container view.
 */
public class AdContext {
    public Activity activity;
    public AdvertisementFrameLayout containerView;
    /** The occasion a controlled app position is asked for (AdvertisementConstants.ControlledConfig). */
    public String stringFeild1;

    public AdContext(Activity activity, AdvertisementFrameLayout containerView) {
        this.activity = activity;
        this.containerView = containerView;
    }
}
