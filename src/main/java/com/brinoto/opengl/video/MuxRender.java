package com.brinoto.opengl.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes encoded samples into a MediaMuxer (after Mp4Composer's MuxRender): the muxer can only
 * start once the output format of every expected track is known, so samples that come earlier are
 * kept and written when it starts.
 */
class MuxRender {

    enum SampleType {
        VIDEO,
        AUDIO
    }

    private final MediaMuxer mMuxer;
    private final Set<SampleType> mExpected;
    private final Map<SampleType, MediaFormat> mFormats = new EnumMap<>(SampleType.class);
    private final Map<SampleType, Integer> mTracks = new EnumMap<>(SampleType.class);
    private final List<Sample> mPending = new ArrayList<>();
    private boolean mStarted;

    /**
     * @param expected the tracks the file will have
     */
    MuxRender(MediaMuxer muxer, Set<SampleType> expected) {
        mMuxer = muxer;
        mExpected = EnumSet.copyOf(expected);
    }

    void setOutputFormat(SampleType type, MediaFormat format) {
        mFormats.put(type, format);
    }

    /**
     * Starts the muxer once every expected track has its format, and writes what was kept.
     */
    void onSetOutputFormat() {
        if (mStarted || !mFormats.keySet().containsAll(mExpected)) {
            return;
        }
        for (SampleType type : mExpected) {
            mTracks.put(type, mMuxer.addTrack(mFormats.get(type)));
        }
        mMuxer.start();
        mStarted = true;
        for (Sample sample : mPending) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, sample.data.remaining(), sample.presentationTimeUs, sample.flags);
            mMuxer.writeSampleData(mTracks.get(sample.type), sample.data, info);
        }
        mPending.clear();
    }

    void writeSampleData(SampleType type, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (info.size <= 0) {
            return;
        }
        data.limit(info.offset + info.size);
        data.position(info.offset);
        if (mStarted) {
            mMuxer.writeSampleData(mTracks.get(type), data, info);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(info.size).order(ByteOrder.nativeOrder());
        copy.put(data).flip();
        mPending.add(new Sample(type, copy, info.presentationTimeUs, info.flags));
    }

    boolean isStarted() {
        return mStarted;
    }

    private static final class Sample {
        final SampleType type;
        final ByteBuffer data;
        final long presentationTimeUs;
        final int flags;

        Sample(SampleType type, ByteBuffer data, long presentationTimeUs, int flags) {
            this.type = type;
            this.data = data;
            this.presentationTimeUs = presentationTimeUs;
            this.flags = flags;
        }
    }
}
