/*
 * Decodes a video item straight into the Surface of a SurfaceTextureSource, which must be set with
 * setSurface before configure2. syncTo moves playback to a composition time. A small forward step
 * keeps decoding and renders every frame on the way. A backward step, a jump of more than 2/speed
 * seconds, or playback at end of stream flushes the codec, seeks the extractor, and then renders
 * only frames at or past the target. Still items get no codec at all. configure2 only marks them
 * started, and syncTo and resyncPosition ignore them.
 */
package app.video.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.mediaframework.composition.items.VideoMediaItem;

import app.audio.media.time.Duration;

import java.nio.ByteBuffer;

public class TextureDecoder extends BaseDecoder {

    private SurfaceTextureSource surface = null;

    public TextureDecoder() {
        this.lastPtsUs = -99999;
    }

    /**
     * Queues end-of-stream once until the codec is flushed; returns -1 when the item has no extractor.
     */
    private long feedInput() {
        MediaExtractor extractor = mediaItem.getExtractor();
        if (extractor == null || inputEnded) return -1;

        // The timeout is in microseconds; with no free buffer it returns -1 and the caller skips
        // advancing the extractor, so the same sample is read again next time.
        int index = codec.dequeueInputBuffer(500);
        if (index < 0) return -1;

        ByteBuffer buf = codec.getInputBuffer(index);
        int size = extractor.readSampleData(buf, 0);
        if (size < 0) {
            // An empty buffer flagged end of stream tells the codec that no more input follows.
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputEnded = true;
            return -1;
        }

        long pt = extractor.getSampleTime();
        codec.queueInputBuffer(index, 0, size, pt, 0);
        return pt;
    }

    public void setSurface(SurfaceTextureSource textur) {
        this.surface = textur;
    }

    @Override
    public synchronized boolean configure2() {
        if (mediaItem == null)
            return false;

        VideoMediaItem textureItem = ((VideoMediaItem) mediaItem);
        if (textureItem.isStill()) {
            // A still item needs no decoder, so it is marked started without creating one.
            started = true;
            return true;
        }

        MediaFormat fmt = mediaItem.getFormat();

        try {
            String mime = mediaItem.getMimeType();
            codec = MediaCodec.createDecoderByType(mime);
            // Output goes to the surface rather than to readable buffers, so frames are shown only
            // by rendering them.
            codec.configure(fmt, surface.getSurface(), null, 0);
            codec.start();
            lastPtsUs = -99999;
            inputEnded = false;
            seekToCurrent();
            position = mediaItem.getTimeRange().start.copy();
            started = true;
            // Queues the first two samples so that output can be ready on the first sync.
            advanceFrames(2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void syncTo(Duration time) {
        VideoMediaItem textureItem = (VideoMediaItem) getMediaItem();
        if (!started || textureItem == null || textureItem.isStill())
            return;

        float cur = position.toSeconds();
        float target = time.toSeconds();

        // Window in composition seconds, scaled by item speed: at speed 1 a jump of up to 2 s
        // decodes forward, and at speed 2 the limit is 1 s.
        float frameDur = 2.0f / textureItem.getSpeed();
        // An end of stream forces a reset, because only a flush lets the codec decode again.
        boolean reset = target < cur || target > cur + frameDur || endOfStream;

        if (reset) {
            lastPtsUs = -99999;
            endOfStream = false;
            codec.flush();
            inputEnded = false;
            bufferInfo = new MediaCodec.BufferInfo();
            seekExtractor(time);
        }

        // After a seek, the frames before the target are decoded but not rendered.
        decodeUntil(time, !reset);
        position = time.copy();
    }

    @Override
    public void resyncPosition() {
        VideoMediaItem textureItem = (VideoMediaItem) getMediaItem();
        if (!started || textureItem == null || textureItem.isStill())
            return;

        if (Duration.compare(position, mediaItem.getTimeRange().start) == 0)
            return;

        try {
            lastPtsUs = -99999;
            bufferInfo = new MediaCodec.BufferInfo();
            endOfStream = false;
            codec.flush();
            inputEnded = false;
            seekToCurrent();
            position = mediaItem.getTimeRange().start.copy();
            advanceFrames(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Only drops the reference; the SurfaceTextureSource itself is not released here.
        surface = null;
        super.release();
    }

    @Override
    public void resetState() {
        lastPtsUs = -99999;
        super.resetState();
    }

    public SurfaceTextureSource getSurface() {
        return surface;
    }

    private void decodeUntil(Duration time, boolean renderAll) {
        // Target in source microseconds, which are the units of the extractor and codec
        // timestamps.
        long target = (long) (mediaItem.toSourceTime(time).toSeconds() * 1e6f);
        if (lastPtsUs >= target)
            return;

        while (!endOfStream) {
            // A drain that yields no frame sets lastPtsUs to -1, so the early return above applies
            // only right after a frame at or past the target.
            lastPtsUs = drainOutput(target, renderAll);
            if (lastPtsUs >= target)
                break;

            // Alternates one drain with one feed until a frame reaches the target or the stream
            // ends.
            if (feedInput() >= 0) advance2();
        }
        // Queues up to two more samples ahead of the next call.
        advanceFrames(2);
    }

    private void advanceFrames(int count) {
        // Stops early when feeding fails, so the extractor never advances past a sample that was
        // not queued.
        for (int i = 0; i < count && !endOfStream; i++) {
            if (feedInput() < 0)
                break;
            advance2();
        }
    }

    private long drainOutput(long target, boolean renderAll) {
        try {
            int index = codec.dequeueOutputBuffer(bufferInfo, 500);
            // The end-of-stream flag is read on every call, including calls that get no buffer.
            endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

            if (index >= 0) {
                boolean hasFrame = bufferInfo.size > 0;
                long ms = hasFrame ? bufferInfo.presentationTimeUs : -1;
                // after a seek only frames at or past the target are rendered
                boolean render = hasFrame && (renderAll || ms >= target);
                // Passing true sends the frame to the surface, and false drops it.
                codec.releaseOutputBuffer(index, render);
                return ms;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 covers a timeout, a format or buffer notice, and a thrown codec error.
        return -1;
    }
}
