package com.brinoto;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The host's extractor (Robolectric's ShadowMediaExtractor: a selected track's bytes, read in
 * samples as large as the reader's buffer) with what it lacks of a phone's: each sample is a sync
 * sample at its place in the track's duration (a track without one has all its samples at 0), a
 * seek goes to the sample at or before the time (without a duration: to the start), and past the
 * last sample there is no sample track, time or flag. Named in robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class ShadowHostMediaExtractor extends ShadowMediaExtractor {

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        return atEnd() ? -1 : super.getSampleTrackIndex();
    }

    @Implementation
    protected long getSampleTime() {
        return atEnd() ? -1 : durationUs() * position() / length();
    }

    @Implementation
    protected int getSampleFlags() {
        return atEnd() ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int track = track();
        if (track < 0) {
            return;
        }
        long duration = durationUs();
        long place = duration > 0 ? Math.min(length(), length() * Math.max(0, timeUs) / duration) : 0;
        int sample = Math.max(1, ReflectionHelpers.<int[]>getField(this, "trackLastReadSize")[track]);
        positions()[track] = (int) (place - place % sample);
    }

    private int track() {
        return ReflectionHelpers.getField(this, "selectedTrackIndex");
    }

    private int[] positions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    private int position() {
        return positions()[track()];
    }

    private int length() {
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        return ReflectionHelpers.<byte[]>getField(tracks.get(track()), "sampleData").length;
    }

    private long durationUs() {
        MediaFormat format = getTrackFormat(track());
        return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    private boolean atEnd() {
        return track() < 0 || position() >= length();
    }

    @Resetter
    public static void reset() {
        ShadowMediaExtractor.reset();
    }
}
