/*
 * Draws a ring with two stroked paints in the largest square that fits the padded area: a
 * background circle and, on top, an arc whose sweep is 360° × progress / max. setMax keeps max at
 * least 1 and setProgress keeps progress within 0..max, so neither the sweep nor the ratio given
 * to the listener ever divides by zero. Every setProgress call, including the one made by setMax,
 * notifies the listener even when the value did not change.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brinoto.R;

/**
 * Progress ring: a faint full circle with an arc from 12 o'clock sweeping clockwise over
 * progress / max of it. Each change of progress is reported to the change listener.
 */
public class CircularProgressBar extends View {

    /**
     * Told the progress, the max and their ratio (0..1).
     */
    public interface OnProgressChangeListener {
        void onChange(int duration, int max, float value);
    }

    /**
     * Ring thickness in dp, shared by both paints.
     */
    private static final float STROKE_DP = 3f;
    /**
     * Ring size used when the layout does not fix one; padding is added on top.
     */
    private static final float DEFAULT_SIZE_DP = 40f;

    private int mMax = 100;
    private int mProgress = 0;
    private OnProgressChangeListener mListener;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(ContextCompat.getColor(context, R.color.view_progress_ring));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        // Round caps give the progress arc rounded ends.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.view_seekbar_progress));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setPrimaryColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the max (at least 1) and keeps the progress within it.
     */
    public void setMax(int max) {
        mMax = Math.max(1, max);
        // Reapplies the current progress so it is clamped to the new max and reported again.
        setProgress(mProgress);
    }

    /**
     * Sets the progress, clamped to 0..max, redraws and reports it.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
        if (mListener != null) {
            // Ratio example: progress 30 of max 120 gives 0.25.
            mListener.onChange(mProgress, mMax, (float) mProgress / mMax);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width, used as an inset so the stroked ring is not clipped at the view's
        // edges.
        float half = mRingPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Diameter of the stroke's center line; a 100 × 80 content area with a 6 px stroke gives
        // 74.
        float diameter = Math.min(width, height) - 2 * half;
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mOval.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(mOval, mRingPaint);
        // Canvas angles start at 3 o'clock, hence the -90° start; progress 25 of 100 sweeps 90°.
        canvas.drawArc(mOval, -90f, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
