/*
 * Builds AudioItem instances, either from explicit ranges or from a FadeItem whose placement and
 * envelope it copies.
 */
package app.audio.effects;

import app.audio.media.time.TimeRange;

import com.mediaframework.composition.items.AudioItem;

public class FadeItemFactory {
    public static AudioItem createItem(String filePath, float speed, TimeRange start, TimeRange rangeToTrim) {
        // Any null argument yields null instead of an item.
        if (filePath == null || start == null || rangeToTrim == null) {
            return null;
        }
        AudioItem item = new AudioItem(filePath);
        item.setSpeed(speed);
        item.setSourceRange(start);
        item.setTimeRange(rangeToTrim);
        return item;
    }

    public static AudioItem copyItem(FadeItem source) {
        if (source == null) {
            return null;
        }
        AudioItem item = new AudioItem(source.getFilePath());
        FadeItemFactory.copyProperties(item, source);
        return item;
    }

    /**
     * Speed is reset to 1, the FadeItem's start becomes the timeline range and its end the source
     * range, and the FadeItem itself supplies the per-time volume. A null target or source changes
     * nothing.
     */
    public static void copyProperties(AudioItem target, FadeItem source) {
        if (target != null && source != null) {
            target.setSpeed(1f);
            target.setTimeRange(source.getStart());
            target.setSourceRange(source.getEnd());
            target.setVolumeEnvelope(source);
        }
    }
}
