/*
 * Name strings for app ad positions, each value being its field name in lower case.
 */
package main.com.advertisement.uniad.core.config;

public class AppAdPositionName {

    public static final String INTERSTITIALS    = "interstitials";       //插屏
    public static final String KAIPING          = "kaiping";             //开屏
    public static final String REWARDVIDEO      = "rewardvideo";         //激励视频
}
