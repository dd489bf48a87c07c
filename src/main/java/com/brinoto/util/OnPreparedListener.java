package com.brinoto.util;

/**
 * Told when an AndOrAudioMediaPlayer has finished preparing and can play.
 */
public interface OnPreparedListener {
    void onPrepared();
}
