package com.mediaframework.composition.items;

import java.util.Locale;

/**
 * A clip of a video file, or a still image shown for the clip's whole time range.
 */
public class VideoMediaItem extends MediaItem {
    private static final String[] STILL_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    public VideoMediaItem(String filePath) {
        super(filePath);
    }

    @Override
    public ItemType getType() {
        return ItemType.VIDEO_ITEM;
    }

    @Override
    protected String getTrackPrefix() {
        return "video/";
    }

    /** True when the file is an image (by its extension), which needs no decoder. */
    public boolean isStill() {
        String path = getFilePath() == null ? "" : getFilePath().toLowerCase(Locale.ROOT);
        for (String ext : STILL_EXTENSIONS) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
