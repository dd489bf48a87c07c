package com.brinoto.opengl.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.OpenGlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Encodes the preview's frames to an H.264 MP4 (after Grafika's TextureMovieEncoder): on its own
 * thread it makes an EGL context shared with the renderer's, draws the blend texture (the frame
 * the renderer just drew) into the encoder's input surface with the frame's presentation time,
 * and muxes the encoder's output with MediaMuxer.
 * <p>
 * Order of calls: {@link #startRecording} (with the renderer's EGL context), then per frame
 * {@link #setBlendTextureId} and {@link #frameAvailable}, then {@link #stopRecording}. The frame
 * listener hears of each encoded frame, the end listener of the finished file; both are called on
 * the encoder's thread. When the encoder can't be set up (no H.264 encoder, no EGL), frames are
 * dropped and stopping still reports the end.
 */
public class TextureMovieEncoder implements Runnable {

    public interface FrameEncodedListener {
        void onFrameEncoded();
    }

    public interface OnRecordingEndedListener {
        void onRecordingEnded();
    }

    /**
     * Output file, size (rounded down to even numbers), bit rate and the EGL context to share.
     */
    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width & ~1;
            mHeight = height & ~1;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
        }
    }

    private static final String TAG = "TextureMovieEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;

    /** The blend texture is a copy of a frame buffer, so it is read bottom-up. */
    private static final float[] FRAME_BUFFER_COORDINATES =
            TextureRotationUtil.getRotation(jp.co.cyberagent.android.gpuimage.util.Rotation.NORMAL, false, true);

    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    private volatile EncoderHandler mHandler;

    private volatile FrameEncodedListener mFrameEncodedListener;
    private volatile GPUImageFilter mVideoFilter;

    // Encoder thread only.
    private EncoderSurface mEgl;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;
    private GPUImageFilter mCopyFilter;
    private FloatBuffer mCubeBuffer;
    private FloatBuffer mTextureBuffer;
    private int mTextureId = -1;

    /**
     * Starts the encoder thread and sets the encoder up; does nothing while already recording.
     */
    public void startRecording(EncoderConfig config) {
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "already recording");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /**
     * Finishes the file and ends the thread; the listener (may be null) is told when done.
     */
    public void stopRecording(OnRecordingEndedListener listener) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            handler = mReady ? mHandler : null;
        }
        if (handler == null) {
            if (listener != null) {
                listener.onRecordingEnded();
            }
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING, listener));
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /**
     * Keeps the filter that renders the recorded frames (the blend texture already holds its
     * output, so frames are copied as they are).
     */
    public void setVideoFilter(GPUImageFilter filter) {
        mVideoFilter = filter;
    }

    public void setFrameEncodedListener(FrameEncodedListener listener) {
        mFrameEncodedListener = listener;
    }

    /**
     * The texture (in the shared context) holding the frame to encode next.
     */
    public void setBlendTextureId(int textureId) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_ID, textureId, 0));
    }

    /**
     * Encodes the blend texture as the frame at {@code timestampNanos}.
     */
    public void frameAvailable(long timestampNanos) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestampNanos >> 32), (int) timestampNanos));
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notifyAll();
        }
        Looper.loop();
        synchronized (mReadyFence) {
            mReady = false;
            mRunning = false;
            mHandler = null;
        }
    }

    private void handleStartRecording(EncoderConfig config) {
        try {
            prepareEncoder(config);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: no EGL library (a host without a GL driver).
            Log.e(TAG, "can't start the encoder", e);
            releaseEncoder();
        }
    }

    private void handleFrameAvailable(long timestampNanos) {
        if (mEncoder == null || mEgl == null || mTextureId < 0) {
            return;
        }
        drainEncoder(false);
        GLES20.glViewport(0, 0, mEgl.getWidth(), mEgl.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mCopyFilter.onDraw(mTextureId, mCubeBuffer, mTextureBuffer);
        mEgl.setPresentationTime(timestampNanos);
        mEgl.swapBuffers();
        FrameEncodedListener listener = mFrameEncodedListener;
        if (listener != null) {
            listener.onFrameEncoded();
        }
    }

    private void handleStopRecording(OnRecordingEndedListener listener) {
        if (mEncoder != null) {
            try {
                drainEncoder(true);
            } catch (RuntimeException e) {
                Log.e(TAG, "error while finishing the file", e);
            }
        }
        releaseEncoder();
        mVideoFilter = null;
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
        if (listener != null) {
            listener.onRecordingEnded();
        }
    }

    private void prepareEncoder(EncoderConfig config) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.mWidth, config.mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEgl = new EncoderSurface(mEncoder.createInputSurface(), config.mEglContext);
        mEncoder.start();
        mMuxer = new MediaMuxer(config.mOutputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;

        mEgl.makeCurrent();
        mCopyFilter = new GPUImageFilter();
        mCopyFilter.ifNeedInit();
        mCopyFilter.onOutputSizeChanged(config.mWidth, config.mHeight);
        mCubeBuffer = OpenGlUtils.floatBuffer(jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE);
        mTextureBuffer = OpenGlUtils.floatBuffer(FRAME_BUFFER_COORDINATES);
    }

    /**
     * Moves the encoder's output to the muxer; at the end of stream, waits for the last buffer.
     */
    private void drainEncoder(boolean endOfStream) {
        final int timeoutUs = 10000;
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    throw new IllegalStateException("encoder format changed twice");
                }
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && data != null && mMuxerStarted) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void releaseEncoder() {
        if (mCopyFilter != null) {
            mCopyFilter.destroy();
            mCopyFilter = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "encoder stop", e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "muxer stop", e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        mMuxerStarted = false;
    }


    private static final class EncoderHandler extends Handler {
        private final TextureMovieEncoder mEncoder;

        EncoderHandler(TextureMovieEncoder encoder) {
            super(Looper.myLooper());
            mEncoder = encoder;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORDING:
                    mEncoder.handleStartRecording((EncoderConfig) msg.obj);
                    break;
                case MSG_STOP_RECORDING:
                    mEncoder.handleStopRecording((OnRecordingEndedListener) msg.obj);
                    break;
                case MSG_FRAME_AVAILABLE:
                    long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                    mEncoder.handleFrameAvailable(timestamp);
                    break;
                case MSG_SET_TEXTURE_ID:
                    mEncoder.mTextureId = msg.arg1;
                    break;
                default:
                    throw new IllegalArgumentException("unknown message " + msg.what);
            }
        }
    }
}
