package com.brinoto.opengl.video;

import android.graphics.Bitmap;

/**
 * A layer's player (APNG, Lottie, overlay video): the controls the editor and the exporter use.
 */
public interface IPlayer {

    /**
     * The frame at {@code index} as a bitmap, for players that produce bitmaps; a player that
     * decodes into a surface (a video) has none and returns null.
     */
    default Bitmap getFrameAtIndex(int index) {
        return null;
    }

    boolean isPlaying();

    void pause();

    void release();

    void reset();

    void start();

    void stop();
}
