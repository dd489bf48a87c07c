package main.com.advertisement.uniad.core;

/**
 * Full-screen ads also report when they are closed.
 */
public interface IFullScreenAdListener extends IAdListener {
    void onAdClose(String appPositionName);
}
