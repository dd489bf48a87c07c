package com.mediaframework.composition.items;

import app.audio.media.time.Duration;

/**
 * Gain of a clip over the timeline: 0 is silence, 1 the source level.
 */
public abstract class VolumeEnvelope {
    /** The gain at the given timeline time. */
    public abstract float volumeAt(Duration time);
}
