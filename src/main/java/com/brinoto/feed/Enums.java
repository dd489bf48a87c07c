package com.brinoto.feed;

/**
 * Enums shared by the feed, download and slider code.
 */
public class Enums {

    /**
     * Network kinds whose image download settings Utils.getConnectionType keeps.
     */
    public enum ConnectionType {
        H_SPEED, L_SPEED, WIFI
    }

    /**
     * Slider layouts built by SliderUtil.getSlider: NORMAL reports progress while dragging,
     * NORMAL_TOUCHUP only on release, HUE is a hue picker, TWOWAY a slider centred on zero.
     */
    public enum SliderType {
        NORMAL, NORMAL_TOUCHUP, HUE, TWOWAY
    }
}
