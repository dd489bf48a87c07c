/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView
 * (com.google.android.youtube.player, not on any Maven registry). The real view binds to the
 * player service of the YouTube app; that service doesn't exist here, so initialize() always
 * reports a failure: SERVICE_MISSING when the YouTube app isn't installed,
 * ERROR_CONNECTING_TO_SERVICE when it is.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * View that would show a YouTube player; it lays out no children.
 */
public class YouTubePlayerView extends ViewGroup implements YouTubePlayer.Provider {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports the outcome on the main thread, after this call returns, as the real view does.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubeInitializationResult result = isYouTubeInstalled()
                ? YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE
                : YouTubeInitializationResult.SERVICE_MISSING;
        mHandler.post(() -> listener.onInitializationFailure(this, result));
    }

    private boolean isYouTubeInstalled() {
        try {
            getContext().getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
