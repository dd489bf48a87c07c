package com.brinoto.view.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinoto.interfaces.Interfaces;
import com.github.penfeizhou.animation.decode.Frame;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Animated APNG drawable. It shows the given first frame until {@link #prepare()} has decoded the
 * file; while running it steps through the frames at {@link #getFps()} frames per second, drawing
 * each one and handing it, with the identifier, to the bitmap listener (the editor uploads it to
 * the layer's texture). {@link #fetchApngBitmap(int)} reads any frame directly, for export.
 */
public class ApngDrawable extends Drawable implements Animatable, Runnable {

    private static final String TAG = "ApngDrawable";
    private static final int DEFAULT_FPS = 15;

    private final Uri mUri;
    private final Interfaces.OnApngBitmapCallbackListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ApngFrameDecoder mDecoder;
    private Bitmap mCurrentBitmap;
    private UUID mIdentifier;
    private int mFps = DEFAULT_FPS;
    private int mCurrentFrame = 0;
    private int mNumPlays = -1;
    private int mPlayedLoops = 0;
    private boolean mRunning = false;
    private boolean mShowLastFrameOnStop = false;

    public ApngDrawable(Context context, Bitmap firstFrame, Uri uri, Interfaces.OnApngBitmapCallbackListener listener) {
        mCurrentBitmap = firstFrame;
        mUri = uri;
        mListener = listener;
    }

    public boolean isPrepared() {
        return mDecoder != null;
    }

    /**
     * Parses the file. On failure the drawable stays unprepared and keeps showing the first frame.
     */
    public synchronized void prepare() {
        if (mDecoder != null) {
            return;
        }
        try {
            mDecoder = new ApngFrameDecoder(mUri.getPath());
            if (mNumPlays < 0) {
                mNumPlays = mDecoder.getNumPlays();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot decode " + mUri, e);
        }
    }

    /**
     * The whole-canvas frame at the index (wrapping around), or the first frame given at creation
     * when the file cannot be decoded.
     */
    public Bitmap fetchApngBitmap(int index) {
        prepare();
        ApngFrameDecoder decoder = mDecoder;
        if (decoder == null) {
            return mCurrentBitmap;
        }
        return decoder.getFrameAt(index);
    }

    /**
     * The frame controls (size, offset, delay of each frame; empty before {@link #prepare()} or
     * when it failed).
     */
    public List<? extends Frame<?, ?>> getFctlArrayList() {
        return mDecoder == null ? Collections.<Frame<?, ?>>emptyList() : mDecoder.getFrameControls();
    }

    public int getFps() {
        return mFps;
    }

    /**
     * Sets the playback speed; values below 1 are taken as 1.
     */
    public void setFps(int fps) {
        mFps = Math.max(1, fps);
    }

    public int getCurrentFrame() {
        return mCurrentFrame;
    }

    /**
     * The current frame's own delay in milliseconds from the file (0 before preparing).
     */
    public int getCurrentFrameDelay() {
        return mDecoder == null ? 0 : mDecoder.getFrameDelay(mCurrentFrame);
    }

    public int getNumFrames() {
        return mDecoder == null ? 0 : mDecoder.getNumFrames();
    }

    /**
     * How many times the animation plays before it stops; 0 means for ever. Taken from the file
     * unless set.
     */
    public int getNumPlays() {
        return Math.max(0, mNumPlays);
    }

    public void setNumPlays(int numPlays) {
        mNumPlays = numPlays;
    }

    public void setIdentifier(UUID identifier) {
        mIdentifier = identifier;
    }

    /**
     * Whether a stopped animation keeps showing the frame it stopped on (else it goes back to the
     * first frame).
     */
    public void setShowLastFrameOnStop(boolean showLastFrameOnStop) {
        mShowLastFrameOnStop = showLastFrameOnStop;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Plays from the first frame.
     */
    @Override
    public void start() {
        mCurrentFrame = 0;
        mPlayedLoops = 0;
        resume();
    }

    /**
     * Plays on from the current frame.
     */
    public void resume() {
        if (mRunning) {
            return;
        }
        prepare();
        if (mDecoder == null) {
            return;
        }
        mRunning = true;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    @Override
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(this);
        ApngFrameDecoder decoder = mDecoder;
        if (!mShowLastFrameOnStop && decoder != null) {
            mCurrentFrame = 0;
            showFrame(decoder.getFrameAt(0));
        }
    }

    /**
     * Stops and closes the decoder; the drawable is unprepared again and keeps the frame shown.
     */
    public synchronized void release() {
        mRunning = false;
        mHandler.removeCallbacks(this);
        if (mDecoder != null) {
            mDecoder.close();
            mDecoder = null;
        }
    }

    /**
     * Shows the current frame and schedules the next; stops after the last play.
     */
    @Override
    public void run() {
        ApngFrameDecoder decoder = mDecoder;
        if (!mRunning || decoder == null) {
            return;
        }
        showFrame(decoder.getFrameAt(mCurrentFrame));
        int next = mCurrentFrame + 1;
        if (next >= decoder.getNumFrames()) {
            mPlayedLoops++;
            if (mNumPlays > 0 && mPlayedLoops >= mNumPlays) {
                // The last frame stays shown after the final play.
                mRunning = false;
                return;
            }
            next = 0;
        }
        mCurrentFrame = next;
        mHandler.postDelayed(this, 1000L / mFps);
    }

    private void showFrame(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
        invalidateSelf();
        if (mListener != null) {
            mListener.onBitmapLoaded(mIdentifier, bitmap);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
            canvas.drawBitmap(mCurrentBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDecoder != null ? mDecoder.getWidth() : mCurrentBitmap != null ? mCurrentBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDecoder != null ? mDecoder.getHeight() : mCurrentBitmap != null ? mCurrentBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
