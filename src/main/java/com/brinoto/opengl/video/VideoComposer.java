/*
 * Transcodes one video track drawn from several extractor streams. Each stream is decoded onto its
 * own surface of a DecoderSurface, which draws the frames through the given filter onto the
 * encoder's input surface. The encoded output is written to MuxRender as video samples. setUp must
 * run before stepPipeline, and release frees the codecs and surfaces afterwards. Each stepPipeline
 * call drains the encoder, then the decoders, then feeds the decoders from the extractors, and
 * every stage polls with zero timeouts. Stream 0 sets frame times and decides when output ends; in
 * video mode the other streams loop until it does.
 */
package com.brinoto.opengl.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.brinoto.IGlVideoFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class VideoComposer {
    /**
     * Results of each drain step: NONE means no progress, SHOULD_RETRY_IMMEDIATELY asks
     * stepPipeline to call the step again at once, and CONSUMED means a pass over the streams
     * completed.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    /**
     * Counts of ends seen. isFinished turns true once encoderFinishedCount reaches 1, while the
     * decoder and image-mode extractor counts are compared with the stream count to stop work once
     * every stream has ended.
     */
    int encoderFinishedCount = 0;
    int decoderFinishedCount = 0;
    int extractorFinishedCount = 0;
    /**
     * Per stream, the timestamp last queued to its decoder in video mode, loop offset included;
     * shouldRepeat compares it with durationUs, and a rewind without a track duration starts the
     * next pass from it.
     */
    private long[] extractorTime = new long[5];
    /**
     * Loop offset per stream: where its current pass starts, one track duration per pass.
     */
    private long[] extractorTime1 = new long[5];

    private MediaCodec encoder;

    private boolean encoderStarted;
    private boolean[] isEncoderEOS;
    private boolean[] isDecoderEOS;
    private boolean[] isExtractorEOS;
    private boolean isExtractorFinished;
    private ByteBuffer[] encoderOutputBuffers;
    /**
     * One BufferInfo per stream, filled by drainDecoder for that stream's decoder and reused by
     * drainEncoder when dequeuing the single encoder's output.
     */
    private ArrayList<MediaCodec.BufferInfo> bufferInfos;
    private MediaFormat actualOutputFormat;
    private boolean isFinished = false;
    private final ArrayList<MediaExtractor> mediaExtractor;
    private ArrayList<MediaCodec> decoder;
    private boolean decoderStarted;

    private EncoderSurface encoderSurface;
    private DecoderSurface decoderSurface;

    private final MediaFormat outputFormat;
    private final MuxRender muxRender;
    private final int trackIndex;
    /**
     * Duration limit in microseconds; the default -1, or any value up to 0, leaves duration mode
     * off.
     */
    private long durationUs = -1;
    /**
     * Presentation time of the last encoded sample written while handling stream 0;
     * maxDurationReached compares it with durationUs.
     */
    private long writtenPresentationTimeUs;

    VideoComposer(
            ArrayList<MediaExtractor> mediaExtractor,
            int trackIndex,
            MediaFormat outputFormat,
            MuxRender muxRender) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;
        this.outputFormat = outputFormat;
        this.muxRender = muxRender;
    }

    /**
     * Takes at most one decoded frame from each unfinished decoder, then draws them as one
     * composed image stamped with stream 0's time and hands it to the encoder surface.
     */
    private int drainDecoder() {
        if (decoderFinishedCount >= isDecoderEOS.length)
            return DRAIN_STATE_NONE;

        boolean busy = false;

        for (int i = 0; i < decoderSurface.getCount(); i++) {

            if (isDecoderEOS[i])
                continue;

            MediaCodec dec = decoder.get(i);
            MediaCodec.BufferInfo info = bufferInfos.get(i);

            // Zero timeout: a decoder with no frame ready ends the whole call with NONE, leaving
            // later streams for the next call.
            int status = dec.dequeueOutputBuffer(info, 0);
            if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                    || status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return DRAIN_STATE_NONE;
            }

            // A frame of stream 0 at or past the duration limit ends the video before it is drawn.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    || durationMode() && i == 0 && info.presentationTimeUs * decoderSurface.getSpeed() >= durationUs) {
                // Only the first ending stream signals encoder end of input and marks the surface
                // finished; size 0 keeps the buffer from counting as a drawable frame. With
                // durationUs 3,000,000 and speed 2, a stream-0 frame at 1,500,000 us already ends
                // the video.
                if (!isFinished) {
                    isFinished = true;
                    encoder.signalEndOfInputStream();
                    decoderSurface.markFinished();
                }
                decoderFinishedCount++;
                isDecoderEOS[i] = true;
                info.size = 0;
            }
            // busy stays true once any stream had data, so this stream and every later one in the
            // same call are released with rendering on.
            if (!busy)
                busy = info.size > 0;

            dec.releaseOutputBuffer(status, busy);
        }
        if (busy) {
            decoderSurface.awaitNewImage();
            decoderSurface.drawImage();
            // Stream 0's time is converted to nanoseconds and scaled by speed: 500,000 us at speed
            // 2 gives 1,000,000,000 ns.
            encoderSurface.setPresentationTime(bufferInfos.get(0).presentationTimeUs * 1000L * decoderSurface.getSpeed());
            encoderSurface.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Moves ready encoder output into the muxer, setting the muxer's video format on the first
     * format change and tracking stream 0's written time.
     */
    private int drainEncoder() {
        if (isFinished())
            return DRAIN_STATE_NONE;

        // Past the limit the count is bumped, so the next call returns NONE at once, but this call
        // still drains what is ready.
        if (maxDurationReached())
            encoderFinishedCount++;

        // Every iteration dequeues from the same encoder; i only picks the BufferInfo used and
        // whether writtenPresentationTimeUs is updated.
        for (int i = 0; i < decoderSurface.getCount(); i++) {

            if (isEncoderEOS[i])
                continue;

            MediaCodec.BufferInfo info = bufferInfos.get(i);

            int status = encoder.dequeueOutputBuffer(info, 0);

            if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer format is set once, from the encoder's real output format; a second
                // change is rejected.
                if (actualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                actualOutputFormat = encoder.getOutputFormat();
                muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, actualOutputFormat);
                muxRender.onSetOutputFormat();
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return DRAIN_STATE_NONE;
            }

            // Data arriving before a format change cannot be muxed, since the muxer has no video
            // format yet.
            if (actualOutputFormat == null) {
                throw new RuntimeException("Could not determine actual output format.");
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                isEncoderEOS[i] = true;
                encoderFinishedCount++;
                // The end-of-stream buffer is still written, as an empty sample that keeps its
                // flags.
                info.set(0, 0, 0, info.flags);
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec config data is released without being written to the muxer, then the step
                // is retried.
                encoder.releaseOutputBuffer(status, false);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            }

            muxRender.writeSampleData(MuxRender.SampleType.VIDEO, encoderOutputBuffers[status], info);
            if (i == 0)
                writtenPresentationTimeUs = info.presentationTimeUs;
            encoder.releaseOutputBuffer(status, false);
        }

        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Static image inputs are fed once to their end, while video inputs are looped.
     */
    private int drainExtractor() {
        if (decoderSurface.staticMode())
            return drainExtractorBaseImageMode();
        else
            return drainExtractorBaseVideoMode();
    }

    /**
     * Feeds each unfinished decoder one sample per call in order, without looping; a stream whose
     * extractor has no samples left gets an end-of-stream buffer.
     */
    private int drainExtractorBaseImageMode() {
        if (extractorFinishedCount >= isExtractorEOS.length)
            return DRAIN_STATE_NONE;

        for (int i = 0; i < decoderSurface.getCount(); i++) {

            if (isExtractorEOS[i])
                continue;

            MediaExtractor extractor = mediaExtractor.get(i);
            MediaCodec dec = decoder.get(i);
            ByteBuffer[] inputBuffers = dec.getInputBuffers();

            int trackIndex = extractor.getSampleTrackIndex();
            // A sample from another track or no free input buffer ends the whole call, so later
            // streams wait for the next one.
            if (trackIndex >= 0 && trackIndex != this.trackIndex)
                return DRAIN_STATE_NONE;

            int result = dec.dequeueInputBuffer(0L);
            if (result < 0)
                return DRAIN_STATE_NONE;

            // A negative track index means the extractor has no more samples.
            if (trackIndex < 0) {
                isExtractorEOS[i] = true;
                extractorFinishedCount++;
                dec.queueInputBuffer(result, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return DRAIN_STATE_NONE;
            } else {
                int sampleSize = extractor.readSampleData(inputBuffers[result], 0);
                boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                dec.queueInputBuffer(result, 0, sampleSize, extractor.getSampleTime(), flags);
                extractor.advance();
            }
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Feeds each decoder one sample per call and rewinds streams that ran out so they play in a
     * loop; once isExtractorFinished is set, no stream is fed again.
     */
    private int drainExtractorBaseVideoMode() {
        if (isExtractorFinished)
            return DRAIN_STATE_NONE;

        for (int i = 0; i < decoderSurface.getCount(); i++) {

            MediaExtractor extractor = mediaExtractor.get(i);

            // A stream that ran out on an earlier call is rewound so it plays again, its next pass
            // starting one track duration (or, without one, its last timestamp) later.
            if (isExtractorEOS[i]) {
                isExtractorEOS[i] = false;
                MediaFormat format = extractor.getTrackFormat(this.trackIndex);
                extractorTime1[i] = format.containsKey(MediaFormat.KEY_DURATION)
                        ? extractorTime1[i] + format.getLong(MediaFormat.KEY_DURATION) : extractorTime[i];
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            MediaCodec dec = decoder.get(i);

            ByteBuffer[] inputBuffers = dec.getInputBuffers();

            int trackIndex = extractor.getSampleTrackIndex();

            // Stream 0 blocks the whole call when it cannot advance, while other streams are just
            // skipped.
            if (trackIndex >= 0 && trackIndex != this.trackIndex) {
                if (i == 0)
                    return DRAIN_STATE_NONE;
                else
                    continue;
            }

            int result = dec.dequeueInputBuffer(0L);

            if (result < 0) {
                if (i == 0)
                    return DRAIN_STATE_NONE;
                else
                    continue;
            }

            if (trackIndex < 0) {

                // Marked here so the next call rewinds this stream.
                isExtractorEOS[i] = true;
                extractorFinishedCount++;
                // With a duration limit, stream 0 loops until shouldRepeat fails, and only then
                // sends end of stream. Other streams keep looping until stream 0 ends.
                if (durationMode()) {

                    if (i == 0 && !shouldRepeat(i)) {
                        dec.queueInputBuffer(result, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isExtractorFinished = true;
                        return DRAIN_STATE_NONE;
                    } else {
                        // Queues an empty buffer without the EOS flag so the decoder keeps running
                        // across the loop; its empty output is released undrawn by drainDecoder.
                        dec.queueInputBuffer(result, 0, 0, 0L, 0);
                    }

                } else {
                    // Without a limit, stream 0 running out ends the input; other streams loop by
                    // queuing an empty buffer with no flags.
                    if (i == 0 || isExtractorFinished) {
                        dec.queueInputBuffer(result, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isExtractorFinished = true;
                        return DRAIN_STATE_NONE;
                    } else {
                        dec.queueInputBuffer(result, 0, 0, 0L, 0);
                    }
                }

            } else {

                int sampleSize = extractor.readSampleData(inputBuffers[result], 0);
                boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

                // For example, the first sample of a 2 s clip's second pass is queued at
                // 2,000,000 + 0 us.
                extractorTime[i] = extractorTime1[i] + extractor.getSampleTime();

                dec.queueInputBuffer(result, 0, sampleSize, extractorTime[i], flags);
                extractor.advance();
            }
        }

        return DRAIN_STATE_CONSUMED;
    }

    private boolean durationMode() {
        return durationUs > 0;
    }

    private boolean maxDurationReached() {
        // Strictly greater: a sample written exactly at durationUs does not count as past the
        // limit.
        return durationMode() && writtenPresentationTimeUs > durationUs;
    }

    private boolean shouldRepeat(int i) {
        // Asked for stream 0 only: it loops only in blank video mode, and only while its
        // accumulated time is below the limit.
        return extractorTime[i] < durationUs && (decoderSurface.isBlankVideoMode() || i > 0);
    }

    long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    boolean isFinished() {
        // True after the encoder reported end of stream on any pass or a drainEncoder call found
        // the limit passed.
        return encoderFinishedCount >= 1;
    }

    void release() {

        // Each resource is released once and its field cleared, so a second call skips it.
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }

        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }

        if (decoder != null) {
            for (MediaCodec dec : decoder) {
                try {
                    // Stop failures are printed and ignored so the codec is still released.
                    if (decoderStarted)
                        dec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dec.release();
                decoder = null;
            }
        }

        if (encoder != null) {
            try {
                if (encoderStarted)
                    encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;

        }
    }

    public void setDurationUs(long us) {
        durationUs = us;
        if (durationMode())
            durationUs = us;
    }

    /**
     * Creates the single encoder and one decoder per filter input; mediaExtractor must hold at
     * least filter.count() extractors, and decoder i renders to surface i of the DecoderSurface.
     */
    void setUp(IGlVideoFilter filter) {

        isEncoderEOS = new boolean[filter.count()];
        isDecoderEOS = new boolean[filter.count()];
        isExtractorEOS = new boolean[filter.count()];

        for (MediaExtractor me : mediaExtractor)
            me.selectTrack(trackIndex);

        try {
            encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoderSurface = new EncoderSurface(encoder.createInputSurface());
        // The encoder surface is made current before DecoderSurface is built from the filter.
        encoderSurface.makeCurrent();
        encoder.start();
        encoderStarted = true;
        encoderOutputBuffers = encoder.getOutputBuffers();

        decoderSurface = new DecoderSurface(filter);
        decoder = new ArrayList<>();
        bufferInfos = new ArrayList<>();

        for (int i = 0; i < filter.count(); i++) {
            MediaFormat inputFormat = mediaExtractor.get(i).getTrackFormat(trackIndex);
            // Rotation is zeroed so the decoder does not rotate its output on the surface.
            if (inputFormat.containsKey("rotation-degrees"))
                inputFormat.setInteger("rotation-degrees", 0);
            MediaCodec dec;
            try {
                dec = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            dec.configure(inputFormat, decoderSurface.getSurface(i), null, 0);
            dec.start();
            // One flag covers every decoder; release stops them all when it is set.
            decoderStarted = true;
            decoder.add(dec);
            bufferInfos.add(new MediaCodec.BufferInfo());
        }

    }

    /**
     * Runs one round of the pipeline and returns whether any stage made progress, so the caller
     * can tell an idle round from a productive one.
     */
    boolean stepPipeline() {
        boolean busy = false;

        int status;
        while ((status = drainEncoder()) != DRAIN_STATE_NONE) busy = true;
        do {
            status = drainDecoder();
            if (status != DRAIN_STATE_NONE) busy = true;
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        while (drainExtractor() != DRAIN_STATE_NONE) busy = true;

        return busy;
    }

}
