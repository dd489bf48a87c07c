/*
 * Shared state and lifecycle for decoders that read samples from a MediaItem's extractor into a
 * MediaCodec. position holds the composition time last reached. The inputEnded and endOfStream
 * flags stop feeding and draining once the stream ends, and lastPtsUs holds the last output
 * timestamp. Subclasses supply configure2 and syncTo. restart tears the codec down with resetState
 * and then calls configure2. resyncPosition, seekToCurrent and seekExtractor rewind the extractor
 * to the item's start or to any composition time.
 */
package app.video.decoder;

import android.media.MediaCodec;

import com.mediaframework.composition.items.MediaItem;

import app.audio.media.time.Duration;

import java.util.concurrent.Semaphore;

public class BaseDecoder {
    protected MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected Duration position = Duration.zero();
    protected MediaCodec codec = null;

    protected boolean endOfStream = false;
    protected boolean ready = false;
    /**
     * Only drainPermits in clearSemaphore touches it in this class.
     */
    public Semaphore frameSignal = new Semaphore(0);
    protected boolean inputEnded = false;
    protected boolean started = false;
    protected MediaItem mediaItem = null;
    /**
     * Timestamp of the last drained output in source microseconds; subclasses set it to -99999 so
     * that no target counts as reached before a frame comes out.
     */
    protected long lastPtsUs;

    public boolean containsTime(Duration _time) {
        // Reads the field once, so a concurrent release that clears it cannot null it between the
        // check and the call.
        MediaItem item = mediaItem;
        return item != null && item.getTimeRange().contains(_time);
    }

    public void seekExtractor(Duration time) {
        if (mediaItem.getExtractor() == null)
            return;

        // Composition time is converted to the source's own time, in microseconds, before seeking.
        long seekPos = (long) mediaItem.toSourceTime(time).toMicros();
        // Mode 0 is SEEK_TO_PREVIOUS_SYNC, so the extractor lands on a key frame at or before the
        // target and decoding must then run forward.
        mediaItem.getExtractor().seekTo((long) seekPos, 0);
    }

    public synchronized MediaItem getMediaItem() {
        return mediaItem;
    }

    public synchronized boolean isLoaded() {
        return ready;
    }

    public synchronized void clearSemaphore() {
        frameSignal.drainPermits();
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public boolean configure2() {
        return false;
    }

    public void syncTo(Duration to) {
    }

    public void resyncPosition() {
        if (!started || mediaItem == null)
            return;

        if (Duration.compare(position, mediaItem.getTimeRange().start) == 0)
            return;

        try {
            // Clearing both flags before the flush lets feeding and draining resume after an
            // earlier end of stream.
            inputEnded = false;
            endOfStream = false;
            codec.flush();
            seekToCurrent();
            position = mediaItem.getTimeRange().start.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean restart() {
        resetState();
        return configure2();
    }

    public synchronized void release() {
        releaseCodec();
        mediaItem = null;
    }

    public void releaseCodec() {
        if (codec != null) {
            // stop and release are tried separately, so release still runs when stop throws.
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when stop or release fails.
            codec = null;
        }
    }

    /**
     * Unlike resetPlayback, this releases the codec and clears started and ready, so configure2
     * must run again before decoding.
     */
    public void resetState() {
        inputEnded = false;
        endOfStream = false;
        started = false;
        ready = false;
        bufferInfo = new MediaCodec.BufferInfo();
        releaseCodec();
    }

    /**
     * Keeps the codec; callers flush it as well so that no stale buffers outlive the reset.
     */
    public void resetPlayback() {
        lastPtsUs = -99999;
        endOfStream = false;
        inputEnded = false;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void advance2() {
        // Moves the extractor to the next sample and is called only after a sample has been
        // queued.
        mediaItem.getExtractor().advance();
    }

    public void seekToCurrent() {
        if (mediaItem != null)
            seekExtractor(mediaItem.getTimeRange().start);
    }

    public synchronized void setMediaItem(MediaItem item) {
        mediaItem = item;
    }

    public void setTag(String tag) {

    }
}
