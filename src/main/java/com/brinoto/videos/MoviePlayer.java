package com.brinoto.videos;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the video track of a movie onto a Surface, looping until stopped. Frames are paced by
 * a SpeedControlCallback, or, once incrementFrameCount has been called on its PlayTask, shown one
 * per call, so a recorder can step the movie in time with its own frames.
 */
public class MoviePlayer {
    private static final String TAG = "MoviePlayer";
    private static final long TIMEOUT_USEC = 10000;

    /** Told when playback ends, whether stopped, finished or failed. */
    public interface PlayerFeedback {
        void playbackStopped();
    }

    private final String mSource;
    private final Surface mOutputSurface;
    private final SpeedControlCallback mFrameCallback;
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final Semaphore mFrameCredits = new Semaphore(0);
    private volatile boolean mStepped;
    private volatile boolean mStopRequested;
    private volatile boolean mDecoderReady;

    /**
     * Opens the movie (sourceFile when it exists, else path) and reads its video size; throws
     * IOException when it can't be read or has no video track.
     */
    public MoviePlayer(File sourceFile, String path, Surface outputSurface, SpeedControlCallback frameCallback) throws IOException {
        mSource = sourceFile != null && sourceFile.exists() ? sourceFile.getAbsolutePath() : path;
        mOutputSurface = outputSurface;
        mFrameCallback = frameCallback;
        if (mSource == null) {
            throw new IOException("no movie given");
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mSource);
            MediaFormat format = extractor.getTrackFormat(selectVideoTrack(extractor));
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        } finally {
            extractor.release();
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** Asks the decoding loop to end; it does so within one frame. */
    public void requestStop() {
        mStopRequested = true;
    }

    /** True once the decoder runs and frames can be asked for. */
    public boolean isDecoderReady() {
        return mDecoderReady;
    }

    /** Allows one more frame to be shown; the first call switches to stepped playback. */
    public void stepFrame() {
        mStepped = true;
        mFrameCredits.release();
    }

    /** Decodes and shows frames on the calling thread until requestStop. */
    public void play() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(mSource);
            int track = selectVideoTrack(extractor);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, mOutputSurface, null, 0);
            decoder.start();
            mDecoderReady = true;
            decodeLoop(extractor, decoder);
        } finally {
            mDecoderReady = false;
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "decoder stop failed", e);
                }
                decoder.release();
            }
            extractor.release();
        }
    }

    private void decodeLoop(MediaExtractor extractor, MediaCodec decoder) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (!mStopRequested) {
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inIndex >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (outIndex < 0) {
                continue;
            }
            boolean render = info.size > 0;
            if (render && !waitForTurn(info.presentationTimeUs)) {
                decoder.releaseOutputBuffer(outIndex, false);
                break;
            }
            decoder.releaseOutputBuffer(outIndex, render);
            if (render && mFrameCallback != null) {
                mFrameCallback.postRender();
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // Loop: back to the first sync frame with an empty decoder.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.flush();
                inputDone = false;
                if (mFrameCallback != null) {
                    mFrameCallback.loopReset();
                }
            }
        }
    }

    /** Waits until the frame may be shown; false if a stop came first. */
    private boolean waitForTurn(long presentationTimeUs) {
        if (mStepped) {
            try {
                while (!mStopRequested) {
                    if (mFrameCredits.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        if (mFrameCallback != null) {
            mFrameCallback.preRender(presentationTimeUs);
        }
        return !mStopRequested;
    }

    private static int selectVideoTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        throw new IOException("no video track");
    }

    /** Runs a MoviePlayer on its own thread. */
    public static class PlayTask implements Runnable {
        private final MoviePlayer mPlayer;
        private final PlayerFeedback mFeedback;
        private Thread mThread;
        private volatile boolean mFinished;

        public PlayTask(MoviePlayer player, PlayerFeedback feedback) {
            mPlayer = player;
            mFeedback = feedback;
        }

        /** Starts playback on a new thread. */
        public synchronized void execute() {
            if (mThread != null) {
                throw new IllegalStateException("already started");
            }
            mThread = new Thread(this, "Movie Player");
            mThread.start();
        }

        public void requestStop() {
            mPlayer.requestStop();
        }

        /** True once frames can be asked for, or once playback has ended so none will come. */
        public boolean isDecoderReady() {
            return mPlayer.isDecoderReady() || mFinished;
        }

        /** Lets the player show its next frame. */
        public void incrementFrameCount() {
            mPlayer.stepFrame();
        }

        @Override
        public void run() {
            try {
                mPlayer.play();
            } catch (Exception e) {
                Log.e(TAG, "playback failed", e);
            } finally {
                mFinished = true;
                if (mFeedback != null) {
                    mFeedback.playbackStopped();
                }
            }
        }
    }
}
