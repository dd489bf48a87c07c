package com.mediaframework.composition.items;

/**
 * A clip of an audio file, with an optional volume envelope over the timeline.
 */
public class AudioItem extends MediaItem {
    private VolumeEnvelope volumeEnvelope;

    public AudioItem(String filePath) {
        super(filePath);
    }

    @Override
    public ItemType getType() {
        return ItemType.AUDIO_ITEM;
    }

    @Override
    protected String getTrackPrefix() {
        return "audio/";
    }

    public VolumeEnvelope getVolumeEnvelope() {
        return volumeEnvelope;
    }

    public void setVolumeEnvelope(VolumeEnvelope volumeEnvelope) {
        this.volumeEnvelope = volumeEnvelope;
    }
}
