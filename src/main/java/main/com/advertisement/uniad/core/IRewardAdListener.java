/*
 * Adds reward and close callbacks to the full-screen ad listener contract.
 */
package main.com.advertisement.uniad.core;

public interface IRewardAdListener extends IFullScreenAdListener {
    void onAdReward(String appPositionName, boolean rewardValid, int rewardAmount, String rewardName, Object adCallbackExtra);

    void onAdClose(String appPositionName);
}
