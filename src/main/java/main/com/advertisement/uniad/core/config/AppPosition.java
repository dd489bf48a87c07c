package main.com.advertisement.uniad.core.config;

/**
 * A place in the app that shows ads ("app-position" in the config), by display type.
 */
public class AppPosition {
    /** One of AdvertisementConstants.DisplayType. */
    public String displayType;
    /** Container aspect ratio, or null. */
    public Size aspectRatio;

    public AppPosition(String displayType) {
        this.displayType = displayType;
    }
}
