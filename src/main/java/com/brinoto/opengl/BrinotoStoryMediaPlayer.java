package com.brinoto.opengl;

import android.media.MediaPlayer;

/**
 * The MediaPlayer shared by the overlay video layers; it remembers whether it was released, so
 * that a released player is replaced instead of reused.
 */
public class BrinotoStoryMediaPlayer extends MediaPlayer {

    private volatile boolean mReleased;

    @Override
    public void release() {
        mReleased = true;
        super.release();
    }

    /**
     * True once {@link #release()} has been called.
     */
    public boolean isReleased() {
        return mReleased;
    }
}
