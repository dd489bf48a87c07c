/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e.ads.cfg.VideoOption (the SDK is not served). Only
 * the members main.com.advertisement.uniad.tengxun calls.
 */
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
