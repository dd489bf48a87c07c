/*
 * Decodes a video item into readable frame buffers with no output surface. decodeFrameAt runs the
 * codec forward to a composition time and hands each decoded frame, copied into its own heap
 * buffer with a composition-time stamp, to an optional FrameListener. configure2 creates the
 * codec, rewinds it to the item's start through primeDecoder, and sets started only after that.
 * syncTo uses the same forward-or-reset rule as the texture decoder but passes no listener, so it
 * delivers no frames.
 */
package app.video.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.audio.media.time.Duration;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoDecoder extends BaseDecoder {

    public VideoDecoder() {
        lastPtsUs = -99999;
    }


    /**
     * Leaves the codec flushed, the extractor at the item start, position at that start and two
     * samples queued.
     */
    private void primeDecoder() {
        resetPlayback();
        seekToCurrent();
        decodeFrameAt(position = mediaItem.getTimeRange().start.copy(), null);

        // The second reset, seek and flush discard anything queued so far before fresh samples are
        // queued.
        resetPlayback();
        seekToCurrent();
        codec.flush();
        advanceFrames(2);
    }

    private long feedInput() {
        try {
            MediaExtractor extractor = mediaItem.getExtractor();

            // Unlike TextureDecoder, this has no check for a missing extractor, and any exception
            // yields -1.
            if (inputEnded)
                return -1;

            int index = codec.dequeueInputBuffer(500);
            if (index < 0)
                return -1;

            ByteBuffer buf = codec.getInputBuffer(index);
            int size = extractor.readSampleData(buf, 0);
            if (size < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
                return -1;
            }

            long pt = extractor.getSampleTime();
            codec.queueInputBuffer(index, 0, size, pt, 0);
            return pt;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void decodeFrameAt(Duration time, FrameListener listener) {
        if (started && mediaItem != null) {
            // A time past the item's end is clamped, so it targets the last frames instead of
            // running to end of stream.
            time = Duration.min(time, getMediaItem().getTimeRange().getEnd());
            long target = (long) mediaItem.toSourceTime(time).toMicros();

            // Already at or past the target: only queues input ahead and leaves position
            // unchanged.
            if (lastPtsUs >= target) {
                advanceFrames(2);
                return;
            }

            while (!endOfStream) {
                lastPtsUs = drainOutput(target, listener);

                if (lastPtsUs >= target)
                    break;

                if (feedInput() >= 0)
                    advance2();
            }

            advanceFrames(2);
            position = time.copy();
        }
    }

    public interface FrameListener {
        void onFrame(VideoDecoder decoder, ByteBuffer frame, long timeUs);
    }

    @Override
    public synchronized boolean configure2() {
        if (mediaItem == null)
            return false;

        MediaFormat fmt = mediaItem.getFormat();

        try {
            String mime = mediaItem.getMimeType();
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(fmt, null, null, 0);
            codec.start();

            primeDecoder();
            // Set only after priming, so the decodeFrameAt call inside primeDecoder sees started
            // false.
            started = true;
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void syncTo(Duration time) {
        if (!started || mediaItem == null)
            return;

        float cur = position.toSeconds();
        float targetSec = time.toSeconds();

        float frameDur = 2.0f / getMediaItem().getSpeed();
        // Same window as TextureDecoder: at speed 1, a target from 5.0 s to 7.0 s decodes forward
        // from 5.0 s, while 7.5 s or 4.9 s flushes and seeks.
        boolean reset = targetSec < cur || targetSec > cur + frameDur || endOfStream;

        if (reset) {
            resetPlayback();
            codec.flush();
            seekExtractor(time);
        }

        decodeFrameAt(time, null);
        position = time.copy();
    }

    @Override
    public void resyncPosition() {
        if (!started || mediaItem == null)
            return;

        if (Duration.compare(position, mediaItem.getTimeRange().start) == 0)
            return;

        try {
            resetPlayback();
            codec.flush();
            seekToCurrent();
            position = mediaItem.getTimeRange().start.copy();
            advanceFrames(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    private void advanceFrames(int count) {
        // Also stops once end of stream has been queued.
        for (int i = 0; !endOfStream && !inputEnded && i < count; i++) {
            if (feedInput() < 0)
                break;
            advance2();
        }
    }

    private long drainOutput(long target, FrameListener listener) {
        int index = codec.dequeueOutputBuffer(bufferInfo, 500);
        endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

        if (index >= 0) {
            boolean hasFrame = bufferInfo.size > 0;
            long ms = hasFrame ? bufferInfo.presentationTimeUs : -1;

            if (hasFrame && listener != null) {
                ByteBuffer buf = codec.getOutputBuffer(index);

                // map the decoder timestamp back onto the composition timeline
                long pts_ms = ms;
                long pts_us = pts_ms;
                long in_us = mediaItem.getSourceStartUs();
                long out_us = mediaItem.getTimelineStartUs();
                float tin = mediaItem.getSpeed();
                // All values are in microseconds despite the names; source start 2,000,000,
                // timeline start 10,000,000, speed 2 and pts 3,000,000 give 10,500,000.
                float offset = (pts_us - in_us) / tin;
                long clipMs = out_us + (long) offset;

                // The output buffer goes back to the codec on release, so the listener gets a copy
                // of exactly bufferInfo.size bytes.
                ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
                copy.put(buf);
                ((Buffer) buf).clear();
                ((Buffer) copy).position(0);

                listener.onFrame(this, copy, clipMs);
            }

            // Frames are never rendered, since no surface was configured.
            codec.releaseOutputBuffer(index, false);
            return ms;

        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            codec.getOutputFormat();
        }

        return -1;
    }

}
