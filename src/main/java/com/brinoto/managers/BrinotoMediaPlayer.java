package com.brinoto.managers;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.brinoto.opengl.video.IPlayer;

/**
 * A MediaPlayer that plays an overlay video layer into the layer's surface, so it can stand in the
 * layer's player slot next to the APNG and Lottie players.
 */
public class BrinotoMediaPlayer extends MediaPlayer implements IPlayer {

    /**
     * A video player renders into its surface and holds no frame bitmaps: always null.
     */
    @Override
    public Bitmap getFrameAtIndex(int index) {
        return null;
    }
}
