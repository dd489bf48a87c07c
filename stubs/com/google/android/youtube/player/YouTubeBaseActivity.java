/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity
 * (com.google.android.youtube.player, YouTubeAndroidPlayerApi.jar, not on any Maven registry).
 * The real activity hosts YouTubePlayerViews; here it is a plain Activity, because the players
 * it would host never initialize (see YouTubePlayerView).
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base activity for screens that show a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
