/*
 * Renders the inputs to an MP4 on a background thread. render() opens one MediaExtractor per
 * input, derives the H.264 output format from input 0's first video track, then steps a
 * VideoComposer until it reports finished. Between steps it checks for interruption and reports
 * progress. Every exit path, whether success, cancel or failure, goes through release() before the
 * listener is called, so the extractors, composer and muxer are freed first.
 */
package com.brinoto.opengl.video;

import android.content.ContentResolver;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import com.brinoto.IGlVideoFilter;
import com.brinoto.application.GLApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Renders a video (after Mp4Composer's builder): the inputs' video tracks are decoded side by
 * side, the filter composes each frame from them, and the frames are encoded to H.264 in an MP4
 * without sound. Input 0 sets the pace; with a requested duration the inputs loop until it is
 * reached. Inputs are file paths or URIs ({@code content://}, {@code android.resource://}).
 * {@link #start()} runs in the background; the listener hears progress (0..1) and then exactly
 * one of completed (with the output path), failed or canceled (the thread was interrupted).
 */
public class SaveVideoConfig {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted(String path);

        void onCanceled();

        void onFailed(Exception exception);
    }

    private static final String TAG = "SaveVideoConfig";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;

    private final ArrayList<String> mInputs;
    private final String mOutputPath;
    private IGlVideoFilter mFilter;
    /**
     * -1 means unset; any value of 0 or less makes render() use the 7.5 bits-per-pixel default.
     */
    private int mBitrate = -1;
    private long mDurationMs = -1;
    /**
     * 0 means unset; render() then takes input 0's width and height.
     */
    private int mWidth;
    private int mHeight;
    private Listener mListener;
    /**
     * Kept so cancel() can interrupt it; stays null until start(), and each start() replaces it
     * with a new thread.
     */
    private Thread mThread;

    public SaveVideoConfig(ArrayList<String> inputs, String outputPath) {
        // The list is copied, so changing the caller's list after construction does not change the
        // inputs.
        mInputs = new ArrayList<>(inputs);
        mOutputPath = outputPath;
    }

    /** The filter that composes the frames; it needs one input per {@code count()}. */
    public SaveVideoConfig filter(IGlVideoFilter filter) {
        mFilter = filter;
        return this;
    }

    /** Bits per second (default: 7.5 per pixel). */
    public SaveVideoConfig videoBitrate(int bitrate) {
        mBitrate = bitrate;
        return this;
    }

    /** Length of the video in milliseconds; 0 or less: as long as input 0. */
    public SaveVideoConfig requestDuration(long durationMs) {
        mDurationMs = durationMs;
        return this;
    }

    /** Output size (rounded down to even numbers); default: input 0's. */
    public SaveVideoConfig size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public SaveVideoConfig listener(Listener listener) {
        mListener = listener;
        return this;
    }

    /** Starts rendering on a background thread. */
    public SaveVideoConfig start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                render();
            }
        }, "SaveVideoConfig");
        mThread.start();
        return this;
    }

    /** Stops rendering; the listener hears {@code onCanceled}. */
    public void cancel() {
        // Before start() there is no thread, so cancel() does nothing and no callback follows.
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void render() {
        List<MediaExtractor> extractors = new ArrayList<>();
        MediaMuxer muxer = null;
        VideoComposer composer = null;
        boolean muxerStarted = false;
        try {
            // Both checks run before any extractor is opened, so a bad setup fails fast through
            // the generic catch and onFailed.
            if (mFilter == null) {
                throw new IllegalStateException("no filter");
            }
            if (mInputs.size() < mFilter.count()) {
                throw new IllegalStateException(mFilter.count() + " inputs needed, " + mInputs.size() + " given");
            }
            for (String input : mInputs) {
                MediaExtractor extractor = new MediaExtractor();
                // The extractor is added before open(), so release() still frees it when
                // setDataSource throws.
                extractors.add(extractor);
                open(extractor, input);
            }
            // Only input 0 is searched; the same track index is handed to the composer for all
            // inputs.
            int track = videoTrack(extractors.get(0));
            if (track < 0) {
                throw new IOException("no video track in " + mInputs.get(0));
            }
            MediaFormat inputFormat = extractors.get(0).getTrackFormat(track);
            // & ~1 clears the lowest bit, rounding down to even: a width of 1081 becomes 1080,
            // while 1080 stays 1080.
            int width = (mWidth > 0 ? mWidth : inputFormat.getInteger(MediaFormat.KEY_WIDTH)) & ~1;
            int height = (mHeight > 0 ? mHeight : inputFormat.getInteger(MediaFormat.KEY_HEIGHT)) & ~1;
            MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Default bitrate example: 1280 x 720 gives 7.5 * 921,600 = 6,912,000 bits per second.
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate > 0 ? mBitrate : (int) (7.5 * width * height));
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MuxRender muxRender = new MuxRender(muxer, EnumSet.of(MuxRender.SampleType.VIDEO));
            composer = new VideoComposer(new ArrayList<>(extractors), track, outputFormat, muxRender);
            composer.setUp(mFilter);
            // A requested 5000 ms becomes 5,000,000 µs. Otherwise input 0's KEY_DURATION is used;
            // if that key is missing the value is -1, and no progress is ever reported.
            long durationUs = mDurationMs > 0 ? mDurationMs * 1000 : inputFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? inputFormat.getLong(MediaFormat.KEY_DURATION) : -1;
            // The composer gets a limit only when one was requested; input 0's own duration is
            // used only for progress.
            composer.setDurationUs(mDurationMs > 0 ? durationUs : -1);

            double lastProgress = -1;
            while (!composer.isFinished()) {
                // Interruption is polled once per pipeline step, so cancel takes effect between
                // steps.
                if (Thread.currentThread().isInterrupted()) {
                    release(composer, extractors, muxer, false);
                    if (mListener != null) {
                        mListener.onCanceled();
                    }
                    return;
                }
                boolean busy = composer.stepPipeline();
                if (durationUs > 0) {
                    // The value is capped at 1.0. For example, 2,500,000 µs written of 5,000,000
                    // gives 0.5; a callback fires only after a gain of at least 0.01.
                    double progress = Math.min(1.0, composer.getWrittenPresentationTimeUs() / (double) durationUs);
                    if (progress - lastProgress >= 0.01 && mListener != null) {
                        lastProgress = progress;
                        mListener.onProgress(progress);
                    }
                }
                if (!busy) {
                    // Sleeping 5 ms when a step did no work avoids busy-spinning. If the thread is
                    // interrupted during the sleep, it throws InterruptedException, which is
                    // handled as a cancel.
                    Thread.sleep(5);
                }
            }
            // MediaMuxer.stop() throws on a muxer that never started. So the muxer is stopped only
            // if a track was started, and a run with no encoded frame is reported as a failure
            // after release.
            muxerStarted = muxRender.isStarted();
            release(composer, extractors, muxer, muxerStarted);
            if (!muxerStarted) {
                throw new IOException("no frame was encoded");
            }
            if (mListener != null) {
                mListener.onCompleted(mOutputPath);
            }
        } catch (InterruptedException e) {
            release(composer, extractors, muxer, false);
            if (mListener != null) {
                mListener.onCanceled();
            }
        } catch (Exception e) {
            Log.e(TAG, "render failed", e);
            release(composer, extractors, muxer, false);
            if (mListener != null) {
                mListener.onFailed(e);
            }
        } catch (LinkageError e) {
            // No EGL or codec library (a host without them).
            Log.e(TAG, "render failed", e);
            release(composer, extractors, muxer, false);
            if (mListener != null) {
                mListener.onFailed(new IllegalStateException(e));
            }
        }
    }

    /**
     * Each resource is released even when an earlier one fails: composer errors are only logged,
     * and muxer.release() sits in a finally after stop(). Clearing the list keeps a second call
     * from releasing the extractors twice.
     */
    private static void release(VideoComposer composer, List<MediaExtractor> extractors, MediaMuxer muxer,
                                boolean stopMuxer) {
        if (composer != null) {
            try {
                composer.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "composer release", e);
            }
        }
        for (MediaExtractor extractor : extractors) {
            extractor.release();
        }
        extractors.clear();
        if (muxer != null) {
            try {
                try {
                    if (stopMuxer) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "muxer release", e);
            }
        }
    }

    /** Opens a file path, or a URI through the app's content resolver. */
    private static void open(MediaExtractor extractor, String input) throws IOException {
        Uri uri = Uri.parse(input);
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            extractor.setDataSource(scheme == null ? input : uri.getPath());
        } else {
            extractor.setDataSource(GLApplication.getInstance(), uri, null);
        }
    }

    private static int videoTrack(MediaExtractor extractor) {
        // Returns the first track whose MIME type starts with "video/", or -1 when there is none;
        // render() turns -1 into an IOException.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }
}
