package com.brinoto.view.apng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.apng.decode.APNGFrame;
import com.github.penfeizhou.animation.apng.io.APNGReader;
import com.github.penfeizhou.animation.apng.io.APNGWriter;
import com.github.penfeizhou.animation.decode.Frame;
import com.github.penfeizhou.animation.io.Reader;
import com.github.penfeizhou.animation.loader.FileLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Gives the frames of an APNG file as whole-canvas bitmaps, by index. APNG4Android parses the
 * chunks (acTL, fcTL, IDAT/fdAT) and decodes each frame's own image; this class composes the
 * frames in order onto one canvas by their dispose and blend ops, as the APNG format defines, so
 * that frame n shows what a player shows at frame n. Frames are composed forward from the last
 * one asked for, so reading them in order costs one decode per frame; going back restarts at
 * frame 0. A plain PNG gives one frame.
 */
public class ApngFrameDecoder extends APNGDecoder {

    private static final byte DISPOSE_OP_NONE = 0;
    private static final byte DISPOSE_OP_BACKGROUND = 1;
    private static final byte DISPOSE_OP_PREVIOUS = 2;
    private static final byte BLEND_OP_SOURCE = 0;

    private final Reader mReader;
    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mPreviousRect = new Rect();
    private Bitmap mCanvasBitmap;
    private Canvas mCanvas;
    private Bitmap mSavedBitmap;
    private byte mPreviousDispose = DISPOSE_OP_NONE;
    /**
     * Index of the frame composed last, -1 before the first one.
     */
    private int mComposedIndex = -1;

    /**
     * Parses the file; throws if it cannot be read or is not a PNG.
     */
    public ApngFrameDecoder(String path) throws IOException {
        super(new FileLoader(path), null);
        mReader = new FileLoader(path).obtain();
        Rect bounds;
        try {
            bounds = read(getReader(mReader));
        } catch (IOException | RuntimeException e) {
            mReader.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mWidth = bounds.width();
        mHeight = bounds.height();
        if (frames.isEmpty() || mWidth <= 0 || mHeight <= 0) {
            mReader.close();
            throw new IOException("No image in " + path);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getNumFrames() {
        return frames.size();
    }

    /**
     * How often the animation plays; 0 means for ever.
     */
    public int getNumPlays() {
        return getLoopCount();
    }

    /**
     * Each frame's control: its size, offset on the canvas and delay.
     */
    public List<? extends Frame<?, ?>> getFrameControls() {
        return Collections.unmodifiableList(frames);
    }

    /**
     * The display time of a frame in milliseconds.
     */
    public int getFrameDelay(int index) {
        return frames.get(index).frameDuration;
    }

    /**
     * The frame as a new bitmap of the whole canvas; the index wraps around the frame count.
     */
    public synchronized Bitmap getFrameAt(int index) {
        int count = frames.size();
        int target = ((index % count) + count) % count;
        if (target < mComposedIndex || mCanvas == null) {
            restart();
        }
        while (mComposedIndex < target) {
            composeNext();
        }
        return mCanvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void restart() {
        if (mCanvasBitmap == null) {
            mCanvasBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCanvasBitmap);
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPreviousDispose = DISPOSE_OP_NONE;
        mComposedIndex = -1;
    }

    /**
     * Disposes of the previous frame's area as its dispose op says, then draws the next frame.
     */
    private void composeNext() {
        int index = mComposedIndex + 1;
        Frame<APNGReader, APNGWriter> frame = frames.get(index);
        if (mPreviousDispose == DISPOSE_OP_BACKGROUND) {
            clear(mPreviousRect);
        } else if (mPreviousDispose == DISPOSE_OP_PREVIOUS && mSavedBitmap != null) {
            clear(mPreviousRect);
            mCanvas.save();
            mCanvas.clipRect(mPreviousRect);
            mCanvas.drawBitmap(mSavedBitmap, 0, 0, null);
            mCanvas.restore();
        }

        byte dispose = DISPOSE_OP_NONE;
        byte blend = -1;
        if (frame instanceof APNGFrame) {
            dispose = ((APNGFrame) frame).dispose_op;
            blend = ((APNGFrame) frame).blend_op;
        }
        // The format treats PREVIOUS on the first frame as BACKGROUND.
        if (index == 0 && dispose == DISPOSE_OP_PREVIOUS) {
            dispose = DISPOSE_OP_BACKGROUND;
        }
        Rect frameRect = new Rect(frame.frameX, frame.frameY,
                frame.frameX + frame.frameWidth, frame.frameY + frame.frameHeight);
        if (dispose == DISPOSE_OP_PREVIOUS) {
            mSavedBitmap = mCanvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (blend == BLEND_OP_SOURCE) {
            clear(frameRect);
        }
        frame.draw(mCanvas, mPaint, 1, null, getWriter());

        mPreviousDispose = dispose;
        mPreviousRect.set(frameRect);
        mComposedIndex = index;
    }

    private void clear(Rect rect) {
        mCanvas.save();
        mCanvas.clipRect(rect);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.restore();
    }

    /**
     * Closes the file and frees the bitmaps.
     */
    public synchronized void close() {
        try {
            mReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
            mCanvas = null;
        }
        if (mSavedBitmap != null) {
            mSavedBitmap.recycle();
            mSavedBitmap = null;
        }
        mComposedIndex = -1;
    }
}
