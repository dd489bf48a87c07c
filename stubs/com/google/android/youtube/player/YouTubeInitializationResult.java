/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult
 * (com.google.android.youtube.player, not on any Maven registry): the outcomes this stand-in
 * reports and the recovery dialog the app shows for a recoverable one.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Result of initializing a player.
 */
public enum YouTubeInitializationResult {
    /** The YouTube app, which runs the player service, is not installed. */
    SERVICE_MISSING,
    /** The YouTube app is installed but its player service can't be reached. */
    ERROR_CONNECTING_TO_SERVICE;

    /** Package of the YouTube app that provides the player service. */
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /** True when the user can fix the problem: here, by installing the YouTube app. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * Returns a dialog that explains the problem and, for a missing YouTube app, offers to open
     * its store page; the store is started for a result with this request code.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (this == SERVICE_MISSING) {
            builder.setMessage("This video needs the YouTube app, which is not installed.");
            builder.setPositiveButton("Get YouTube", (dialog, which) -> {
                Intent market = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
                try {
                    activity.startActivityForResult(market, requestCode);
                } catch (ActivityNotFoundException e) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setMessage("The YouTube player service is not available.");
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
