package com.mediaframework.composition.items;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;
import app.media.source.MediaInfo;

import java.io.IOException;
import java.util.UUID;

/**
 * One clip of a composition: a stretch of a source file (the source range) placed on the
 * timeline (the time range) and played at a speed. Source time = source start + (timeline time -
 * timeline start) × speed.
 */
public abstract class MediaItem {
    /** What kind of track an item goes on. */
    public enum ItemType {
        AUDIO_ITEM,
        VIDEO_ITEM
    }

    private final UUID id = UUID.randomUUID();
    private final String filePath;
    private TimeRange timeRange;
    private TimeRange sourceRange;
    private float speed = 1.0f;
    private MediaInfo mediaInfo;
    private MediaExtractor extractor;
    private MediaFormat format;

    protected MediaItem(String filePath) {
        this.filePath = filePath;
    }

    public abstract ItemType getType();

    /** The MIME prefix ("audio/", "video/") of the track this item plays. */
    protected abstract String getTrackPrefix();

    public UUID getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public TimeRange getSourceRange() {
        return sourceRange;
    }

    public void setSourceRange(TimeRange sourceRange) {
        this.sourceRange = sourceRange;
    }

    public float getSpeed() {
        return speed;
    }

    /** Sets the playback speed; values of zero or less are refused. */
    public void setSpeed(float speed) {
        if (speed <= 0.0f) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** Maps a timeline time onto the source file's time. */
    public Duration toSourceTime(Duration timelineTime) {
        Duration offset = Duration.subtract(timelineTime, timelineStart());
        return Duration.add(sourceStart(), offset.scale(speed));
    }

    public long getSourceStartUs() {
        return sourceStart().toMicros();
    }

    public long getTimelineStartUs() {
        return timelineStart().toMicros();
    }

    /**
     * Opens the source and selects its first track of this item's kind. A path with a scheme
     * (content:, android.resource:, file:) is opened through the context when one is given. Does
     * nothing when already open.
     */
    public synchronized void open(Context context) throws IOException {
        if (extractor != null) {
            return;
        }
        MediaExtractor ex = new MediaExtractor();
        try {
            Uri uri = Uri.parse(filePath);
            if (context != null && uri.getScheme() != null) {
                ex.setDataSource(context, uri, null);
            } else {
                ex.setDataSource(filePath);
            }
            for (int i = 0; i < ex.getTrackCount(); i++) {
                MediaFormat trackFormat = ex.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(getTrackPrefix())) {
                    ex.selectTrack(i);
                    extractor = ex;
                    format = trackFormat;
                    return;
                }
            }
            throw new IOException("no " + getTrackPrefix() + " track in " + filePath);
        } catch (IOException | RuntimeException e) {
            ex.release();
            throw e;
        }
    }

    /** The extractor positioned on this item's track, opening the file if needed; null if it can't be read. */
    public synchronized MediaExtractor getExtractor() {
        if (extractor == null) {
            try {
                open(null);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
        return extractor;
    }

    /** The format of this item's track; null if the file can't be read. */
    public synchronized MediaFormat getFormat() {
        return getExtractor() == null ? null : format;
    }

    /** The MIME type of this item's track; null if the file can't be read. */
    public String getMimeType() {
        MediaFormat f = getFormat();
        return f == null ? null : f.getString(MediaFormat.KEY_MIME);
    }

    /** Closes the source; a later getExtractor() opens it again. */
    public synchronized void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
            format = null;
        }
    }

    private Duration sourceStart() {
        return sourceRange == null ? Duration.zero() : sourceRange.start;
    }

    private Duration timelineStart() {
        return timeRange == null ? Duration.zero() : timeRange.start;
    }
}
