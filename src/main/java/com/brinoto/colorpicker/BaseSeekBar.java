package com.brinoto.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brinoto.feed.Enums;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.view.customviews.TrackBarView;

/**
 * Horizontal slider over whole values from its min to its max (0..100 here; subclasses change
 * the range and how the track is drawn). Drags are reported to the
 * {@link Interfaces.OnProgressUpdateListener} as (slider type, position, progress), where the
 * position is the number given to {@link #setPosition(int)} to tell sliders apart; start and stop
 * of a drag are reported with the max. Progress set by code is not reported.
 */
public class BaseSeekBar extends TrackBarView {

    protected int mMin = 0;
    protected int mMax = 100;
    protected int mProgress = 0;
    private int mPosition = 0;
    private boolean mProgressRunTime = true;
    private Interfaces.OnProgressUpdateListener mListener;

    public BaseSeekBar(Context context) {
        this(context, null);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressUpdateListener(Interfaces.OnProgressUpdateListener listener) {
        mListener = listener;
    }

    /**
     * The number passed back with every report, telling this slider from others.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Moves the thumb, clamped to the range; not reported.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(mMin, Math.min(progress, mMax));
        invalidate();
    }

    /**
     * True (the default) reports the progress during a drag; false only when the finger lifts.
     */
    public void setProgressRunTime(boolean progressRunTime) {
        mProgressRunTime = progressRunTime;
    }

    protected Enums.SliderType getSliderType() {
        return mProgressRunTime ? Enums.SliderType.NORMAL : Enums.SliderType.NORMAL_TOUCHUP;
    }

    protected float valueToX(float value) {
        int range = mMax - mMin;
        return fractionToX(range > 0 ? (value - mMin) / range : 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas, trackRect(getTrackStart(), getTrackEnd()));
        canvas.drawCircle(valueToX(mProgress), getTrackCenterY(), mThumbRadius, mThumbPaint);
    }

    /**
     * Draws the track, filled from the start to the thumb.
     */
    protected void drawTrack(Canvas canvas, RectF track) {
        canvas.drawRoundRect(track, mTrackHeight, mTrackHeight, mTrackPaint);
        canvas.drawRect(track.left, track.top, valueToX(mProgress), track.bottom, mProgressPaint);
    }

    @Override
    protected void onStartTracking(float x) {
        if (mListener != null) {
            mListener.onStartTrackingTouch(getSliderType(), mMax);
        }
        onTracking(x);
    }

    @Override
    protected void onTracking(float x) {
        int value = Math.round(mMin + xToFraction(x) * (mMax - mMin));
        if (value == mProgress) {
            return;
        }
        mProgress = value;
        invalidate();
        if (mProgressRunTime && mListener != null) {
            mListener.onProgressUpdate(getSliderType(), mPosition, mProgress);
        }
    }

    @Override
    protected void onStopTracking() {
        if (mListener != null) {
            if (!mProgressRunTime) {
                mListener.onProgressUpdate(getSliderType(), mPosition, mProgress);
            }
            mListener.onStopTrackingTouch(getSliderType(), mMax);
        }
    }
}
