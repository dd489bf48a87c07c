package com.brinoto.scalablevideo;

/**
 * How {@link ScalableVideoView} fits the video into the view.
 */
public enum ScalableType {
    /** Stretches the video over the whole view (a TextureView's own behaviour). */
    NONE,
    /** Scales the video, keeping its aspect ratio, until it covers the view; the overflow is cut off evenly on both sides. */
    CENTER_CROP
}
