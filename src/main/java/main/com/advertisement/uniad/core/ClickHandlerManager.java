/*
 * Passes a mivonor position's targetUrl and openWith to handleUrlOpen, which picks the embedded or
 * the system browser through AndroidUtil.
 */
package main.com.advertisement.uniad.core;

import android.app.Activity;
import android.content.Context;

import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.utils.AndroidUtil;

/**
 * Turns a clicked mivonor ad into opening its target url.
 */
public class ClickHandlerManager {
    public void handleMivonorAdItemClick(MivonorAdPosition mivonorAdPosition, Activity activityContext) {
        handleUrlOpen(mivonorAdPosition.targetUrl, mivonorAdPosition.openWith, activityContext);
    }

    /**
     * Only "embed-browser" opens the embedded browser; "system-browser", null and any other value
     * open the system browser.
     */
    private static void handleUrlOpen(String url, String openWith, Context context) {
        if ("embed-browser".equals(openWith)) {
            AndroidUtil.openUrlWithEmbedBrowser(url, context);
        } else if ("system-browser".equals(openWith)) {
            AndroidUtil.openUrlWithSystemBrowser(url, context);
        } else {
            AndroidUtil.openUrlWithSystemBrowser(url, context);
        }
    }

}
