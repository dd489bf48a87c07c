package com.brinoto.util;

/**
 * Told when an AndOrAudioMediaPlayer has played to the end.
 */
public interface OnCompletionListener {
    void onCompletion();
}
