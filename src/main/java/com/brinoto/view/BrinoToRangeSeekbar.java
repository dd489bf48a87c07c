package com.brinoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.brinoto.view.customviews.TrackBarView;

/**
 * Seek bar with two thumbs that selects a range [left, right] inside [min, max] (0..100 until
 * {@link #setRange} is called). The left value never passes the right one: a thumb dragged past the
 * other stops on it. Every change is reported
 * through {@link OnRangeChangedListener}, with fromUser telling a drag from a call of
 * {@link #setValue(float, float)}.
 */
public class BrinoToRangeSeekbar extends TrackBarView {

    /**
     * Told the selected range and which thumb the user is dragging.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float left, float right, boolean fromUser);

        void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft);

        void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft);
    }

    private float mMin = 0f;
    private float mMax = 100f;
    private float mLeft = 0f;
    private float mRight = 100f;
    private boolean mDraggingLeft;
    private OnRangeChangedListener mListener;

    public BrinoToRangeSeekbar(Context context) {
        this(context, null);
    }

    public BrinoToRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets the bounds of the bar and pulls the selected range inside them.
     */
    public void setRange(float min, float max) {
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
        setValue(mLeft, mRight);
    }

    /**
     * Selects [left, right], clamped to the bounds; a left above right is lowered to right.
     */
    public void setValue(float left, float right) {
        float newRight = clamp(right);
        float newLeft = Math.min(clamp(left), newRight);
        updateRange(newLeft, newRight, false);
    }

    private float clamp(float value) {
        return Math.max(mMin, Math.min(value, mMax));
    }

    private void updateRange(float left, float right, boolean fromUser) {
        if (left == mLeft && right == mRight) {
            return;
        }
        mLeft = left;
        mRight = right;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mLeft, mRight, fromUser);
        }
    }

    private float valueToX(float value) {
        float range = mMax - mMin;
        return fractionToX(range > 0 ? (value - mMin) / range : 0f);
    }

    private float xToValue(float x) {
        return mMin + xToFraction(x) * (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getTrackCenterY();
        float leftX = valueToX(mLeft);
        float rightX = valueToX(mRight);
        canvas.drawRoundRect(trackRect(getTrackStart(), getTrackEnd()), mTrackHeight, mTrackHeight, mTrackPaint);
        canvas.drawRect(trackRect(leftX, rightX), mProgressPaint);
        canvas.drawCircle(leftX, centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(rightX, centerY, mThumbRadius, mThumbPaint);
    }

    /**
     * Takes the nearer thumb. When both sit on one spot, a touch left of them takes the left
     * thumb and a touch right of them the right one.
     */
    @Override
    protected void onStartTracking(float x) {
        float leftDistance = Math.abs(x - valueToX(mLeft));
        float rightDistance = Math.abs(x - valueToX(mRight));
        if (leftDistance == rightDistance) {
            mDraggingLeft = x < valueToX(mLeft);
        } else {
            mDraggingLeft = leftDistance < rightDistance;
        }
        if (mListener != null) {
            mListener.onStartTrackingTouch(this, mDraggingLeft);
        }
        onTracking(x);
    }

    /**
     * Moves the dragged thumb under the finger; it stops on the other thumb.
     */
    @Override
    protected void onTracking(float x) {
        float value = xToValue(x);
        if (mDraggingLeft) {
            updateRange(Math.min(value, mRight), mRight, true);
        } else {
            updateRange(mLeft, Math.max(value, mLeft), true);
        }
    }

    @Override
    protected void onStopTracking() {
        if (mListener != null) {
            mListener.onStopTrackingTouch(this, mDraggingLeft);
        }
    }
}
