/*
 * Stores both thumbs as values from 0 to 100 and maps them to pixels across the view's width,
 * inset by the thumb radius so the circles fit at both ends. A touch is turned into a value by
 * valueOf, the nearer thumb is picked, and moveDragged clamps it with constrain and then notifies
 * the listeners. setThumbValue and setMaxRange go through the same constrain, so the start thumb
 * never passes the end thumb and the thumbs are never further apart than mMaxRange. onSizeChanged
 * tells the listeners the initial positions once, at the first nonzero width.
 */
package com.brinoto.videos.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs, 0 (start) and 1 (end), whose values run from 0 to 100. The thumbs can't
 * cross, and setMaxRange keeps them at most that far apart (onMaxLimitReached tells when a drag
 * hits the limit).
 */
public class RangeSeekBar extends View {
    public static final int THUMB_START = 0;
    public static final int THUMB_END = 1;

    private final float[] mValues = {0f, 100f};
    private final List<VideoUtils.OnRangeSeekBarListener> mListeners = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 10 dp; it sets the inset of the track and a minimum height of three radii.
     */
    private final float mThumbRadius;
    private float mMaxRange = 100f;
    private int mDraggedThumb = -1;
    private boolean mCreated;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(Color.GRAY);
        mTrackPaint.setStrokeWidth(4 * density);
        mRangePaint.setColor(Color.WHITE);
        mRangePaint.setStrokeWidth(4 * density);
        mThumbPaint.setColor(Color.WHITE);
        setMinimumHeight((int) (mThumbRadius * 3));
    }

    public void addOnRangeSeekBarListener(VideoUtils.OnRangeSeekBarListener listener) {
        mListeners.add(listener);
    }

    public float getThumbValue(int index) {
        return mValues[index];
    }

    /** Moves a thumb to value (0 to 100), kept inside the bar, behind the other thumb and within the max range. */
    public void setThumbValue(int index, float value) {
        mValues[index] = constrain(index, value);
        invalidate();
    }

    /** Largest distance allowed between the thumbs, 0 to 100; the end thumb moves in if needed. */
    public void setMaxRange(float maxRange) {
        mMaxRange = Math.max(0f, Math.min(100f, maxRange));
        // Only the end thumb is pulled in: with thumbs at 10 and 90, a max range of 25 moves the
        // end thumb to 35.
        mValues[THUMB_END] = constrain(THUMB_END, mValues[THUMB_END]);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The positions passed to onCreate need a real width, so the listeners hear it once, at
        // the first nonzero size.
        if (!mCreated && w > 0) {
            mCreated = true;
            for (VideoUtils.OnRangeSeekBarListener l : mListeners) {
                l.onCreate(this, THUMB_START, mValues[THUMB_START], positionOf(mValues[THUMB_START]));
                l.onCreate(this, THUMB_END, mValues[THUMB_END], positionOf(mValues[THUMB_END]));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float x0 = positionOf(mValues[THUMB_START]);
        float x1 = positionOf(mValues[THUMB_END]);
        canvas.drawLine(mThumbRadius, cy, getWidth() - mThumbRadius, cy, mTrackPaint);
        canvas.drawLine(x0, cy, x1, cy, mRangePaint);
        canvas.drawCircle(x0, cy, mThumbRadius, mThumbPaint);
        canvas.drawCircle(x1, cy, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is chosen and a tie goes to the start thumb, unless the touch
                // lies past the end thumb. With both thumbs at 50, a touch at 60 takes the end
                // thumb and a touch at 40 takes the start thumb.
                mDraggedThumb = Math.abs(value - mValues[THUMB_START]) <= Math.abs(value - mValues[THUMB_END])
                        && value <= mValues[THUMB_END] ? THUMB_START : THUMB_END;
                // The chosen thumb jumps to the touch before onSeekStart is reported.
                moveDragged(value);
                for (VideoUtils.OnRangeSeekBarListener l : mListeners) {
                    l.onSeekStart(this, mDraggedThumb, mValues[mDraggedThumb], positionOf(mValues[mDraggedThumb]));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves with no thumb picked, such as after a cancel, are ignored.
                if (mDraggedThumb >= 0) {
                    moveDragged(value);
                    for (VideoUtils.OnRangeSeekBarListener l : mListeners) {
                        l.onSeek(this, mDraggedThumb, mValues[mDraggedThumb], positionOf(mValues[mDraggedThumb]));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDraggedThumb >= 0) {
                    int index = mDraggedThumb;
                    // The drag is cleared before onSeekStop, so a listener sees the bar as no
                    // longer dragging.
                    mDraggedThumb = -1;
                    for (VideoUtils.OnRangeSeekBarListener l : mListeners) {
                        l.onSeekStop(this, index, mValues[index], positionOf(mValues[index]));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragged(float value) {
        float other = mValues[1 - mDraggedThumb];
        // The limit is reported only when the thumb is pulled away from the other thumb; the value
        // is still clamped by constrain.
        boolean outward = mDraggedThumb == THUMB_START ? value < other : value > other;
        if (outward && Math.abs(value - other) > mMaxRange) {
            for (VideoUtils.OnRangeSeekBarListener l : mListeners) {
                l.onMaxLimitReached();
            }
        }
        mValues[mDraggedThumb] = constrain(mDraggedThumb, value);
        invalidate();
    }

    private float constrain(int index, float value) {
        // Values are clamped to 0 to 100 first, then to the other thumb and then to the max range
        // from it.
        float v = Math.max(0f, Math.min(100f, value));
        if (index == THUMB_START) {
            v = Math.min(v, mValues[THUMB_END]);
            return Math.max(v, mValues[THUMB_END] - mMaxRange);
        }
        v = Math.max(v, mValues[THUMB_START]);
        return Math.min(v, mValues[THUMB_START] + mMaxRange);
    }

    private float positionOf(float value) {
        // When the view is narrower than two radii, the span becomes 0 and both thumbs sit at one
        // radius.
        return mThumbRadius + value / 100f * Math.max(0f, getWidth() - 2 * mThumbRadius);
    }

    private float valueOf(float x) {
        float span = getWidth() - 2 * mThumbRadius;
        // The result is not clamped, so touches in the margins give values below 0 or above 100;
        // constrain clamps them.
        return span <= 0 ? 0f : (x - mThumbRadius) / span * 100f;
    }
}
