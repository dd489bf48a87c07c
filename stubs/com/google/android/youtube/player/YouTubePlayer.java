/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer interface
 * (com.google.android.youtube.player, not on any Maven registry): the calls and listener types
 * the app uses. No player is ever handed out here, since initialization always fails.
 */
package com.google.android.youtube.player;

/**
 * Controls a YouTube player once a Provider has initialized it.
 */
public interface YouTubePlayer {

    /** Sets the listener for loading and video state changes. */
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Sets the listener for play, pause, buffering and seek events. */
    void setPlaybackEventListener(PlaybackEventListener listener);

    /** Replaces the flags that say what the player controls when it goes full screen. */
    void setFullscreenControlFlags(int controlFlags);

    /** Enters or leaves full screen. */
    void setFullscreen(boolean fullscreen);

    /** Loads the video with this id and starts playing it. */
    void loadVideo(String videoId);

    /** Something that can initialize a player: a YouTubePlayerView. */
    interface Provider {
        /** Starts initializing a player; the result arrives on the listener. */
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Receives the result of Provider.initialize. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    /** Playback events. */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** Player state changes. */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** Why a player reported an error (never reported here: no player runs). */
    enum ErrorReason {
        NETWORK_ERROR,
        NOT_PLAYABLE,
        INTERNAL_ERROR
    }
}
