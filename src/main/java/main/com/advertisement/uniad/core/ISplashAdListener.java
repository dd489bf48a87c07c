/*
 * Adds a dismiss callback for splash ads to the base ad listener.
 */
package main.com.advertisement.uniad.core;

public interface ISplashAdListener extends IAdListener {
    void onAdDismiss(String appPositionName);
}
