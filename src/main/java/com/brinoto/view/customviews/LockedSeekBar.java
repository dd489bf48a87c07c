package com.brinoto.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brinoto.R;

/**
 * Single-thumb seek bar over whole-number values with a premium lock. The range and start value
 * are set with the fluent setters and take effect on {@link #apply()}. For a user who is not pro,
 * the part of the track past the locked threshold is drawn grey and the thumb stops at the
 * threshold: neither dragging nor {@link #setMinStartValue(Number)} moves the value past it, and
 * the listeners never receive a value past it.
 */
public class LockedSeekBar extends TrackBarView {

    /**
     * Told about every drag of the thumb.
     */
    public interface OnSeekbarChangeListener {
        void onStartTrackingTouch(LockedSeekBar seekbar);

        void valueChanged(LockedSeekBar seekbar, Number value);

        void onStopTrackingTouch(LockedSeekBar seekbar);
    }

    /**
     * Told the value the thumb was released at.
     */
    public interface OnSeekbarFinalValueListener {
        void finalValue(LockedSeekBar seekbar, Number value);
    }

    // Values given to the fluent setters; they take effect on apply().
    private float mPendingMin = 0;
    private float mPendingMax = 100;
    private float mPendingStart = 0;
    private float mPendingThreshold = 0;

    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mValue = 0;
    private float mThresholdPercentage = 0;
    private boolean mIsProUser = false;
    private boolean mLockReached = false;

    private OnSeekbarChangeListener mChangeListener;
    private OnSeekbarFinalValueListener mFinalValueListener;

    private final Paint mLockedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockedSeekBar(Context context) {
        this(context, null);
    }

    public LockedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLockedPaint.setColor(ContextCompat.getColor(context, R.color.view_seekbar_locked));
    }

    public LockedSeekBar setMinValue(Number min) {
        mPendingMin = min.floatValue();
        return this;
    }

    public LockedSeekBar setMaxValue(Number max) {
        mPendingMax = max.floatValue();
        return this;
    }

    /**
     * Sets the value the thumb takes on the next {@link #apply()}.
     */
    public LockedSeekBar setMinStartValue(Number value) {
        mPendingStart = value.floatValue();
        return this;
    }

    /**
     * Sets where the lock starts, as a share of the track (0..1). 0 or less, or 1 or more, means
     * nothing is locked.
     */
    public LockedSeekBar setThresholdLockedPercentage(float percentage) {
        mPendingThreshold = percentage;
        return this;
    }

    public LockedSeekBar setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        mChangeListener = listener;
        return this;
    }

    public LockedSeekBar setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        mFinalValueListener = listener;
        return this;
    }

    /**
     * A pro user has no lock. Taking the pro state away pulls the value back under the lock.
     */
    public void setIsProUser(boolean isProUser) {
        mIsProUser = isProUser;
        mValue = clamp(mValue);
        invalidate();
    }

    /**
     * Commits the range, threshold and start value given to the setters and redraws. No listener
     * is told: the value was set by code, not by the user.
     */
    public void apply() {
        mMinValue = Math.round(Math.min(mPendingMin, mPendingMax));
        mMaxValue = Math.round(Math.max(mPendingMin, mPendingMax));
        mThresholdPercentage = mPendingThreshold;
        mValue = clamp(Math.round(mPendingStart));
        invalidate();
    }

    public Number getMaxValue() {
        return mMaxValue;
    }

    /**
     * True when, during the last drag, the user pushed the thumb against the lock (a non-pro user
     * asking for a locked value).
     */
    public boolean isLockReached() {
        return mLockReached;
    }

    /**
     * The highest value this user may select: the max for a pro user or when nothing is locked,
     * else the threshold rounded down to a whole value.
     */
    private int getUnlockedMax() {
        if (mIsProUser || mThresholdPercentage <= 0f || mThresholdPercentage >= 1f) {
            return mMaxValue;
        }
        // The small epsilon keeps a threshold computed from a whole value (for example
        // (locked - min) / (max - min)) on that value despite float rounding.
        int locked = (int) Math.floor(mMinValue + mThresholdPercentage * (mMaxValue - mMinValue) + 1e-3);
        return Math.max(mMinValue, Math.min(locked, mMaxValue));
    }

    private int clamp(int value) {
        int clamped = Math.max(mMinValue, Math.min(value, mMaxValue));
        return Math.min(clamped, getUnlockedMax());
    }

    private float valueToX(float value) {
        int range = mMaxValue - mMinValue;
        return fractionToX(range > 0 ? (value - mMinValue) / range : 0f);
    }

    private int xToValue(float x) {
        return Math.round(mMinValue + xToFraction(x) * (mMaxValue - mMinValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = getTrackStart();
        float end = getTrackEnd();
        float centerY = getTrackCenterY();
        float thumbX = valueToX(mValue);
        int unlockedMax = getUnlockedMax();
        float lockX = valueToX(unlockedMax);

        canvas.drawRoundRect(trackRect(start, end), mTrackHeight, mTrackHeight, mTrackPaint);
        if (unlockedMax < mMaxValue) {
            // The locked part of the track, with a small padlock at its start.
            canvas.drawRoundRect(trackRect(lockX, end), mTrackHeight, mTrackHeight, mLockedPaint);
            drawLock(canvas, lockX + mThumbRadius, centerY - mThumbRadius * 1.2f);
        }
        canvas.drawRoundRect(trackRect(start, thumbX), mTrackHeight, mTrackHeight, mProgressPaint);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mThumbPaint);
    }

    private void drawLock(Canvas canvas, float centerX, float centerY) {
        float size = mThumbRadius * 0.6f;
        mRect.set(centerX - size / 2f, centerY - size / 4f, centerX + size / 2f, centerY + size / 2f);
        canvas.drawRect(mRect, mLockedPaint);
        mRect.set(centerX - size / 3f, centerY - size * 0.65f, centerX + size / 3f, centerY + size * 0.1f);
        mLockedPaint.setStyle(Paint.Style.STROKE);
        mLockedPaint.setStrokeWidth(size / 6f);
        canvas.drawArc(mRect, 180, 180, false, mLockedPaint);
        mLockedPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onStartTracking(float x) {
        mLockReached = false;
        if (mChangeListener != null) {
            mChangeListener.onStartTrackingTouch(this);
        }
        onTracking(x);
    }

    @Override
    protected void onStopTracking() {
        if (mChangeListener != null) {
            mChangeListener.onStopTrackingTouch(this);
        }
        // Read after onStopTrackingTouch, which may have moved the thumb.
        if (mFinalValueListener != null) {
            mFinalValueListener.finalValue(this, mValue);
        }
    }

    /**
     * Moves the thumb under the finger, stopping at the lock, and reports a change.
     */
    @Override
    protected void onTracking(float x) {
        int requested = xToValue(x);
        int value = clamp(requested);
        if (requested > value && value == getUnlockedMax() && value < mMaxValue) {
            mLockReached = true;
        }
        if (value != mValue) {
            mValue = value;
            invalidate();
            if (mChangeListener != null) {
                mChangeListener.valueChanged(this, mValue);
            }
        }
    }
}
