package com.brinoto.view.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brinoto.R;

/**
 * Base of the app's horizontal slider views: a track across the view (inset by the thumb radius
 * so a thumb at either end stays inside) and the drag gesture on it. Subclasses map track
 * positions to their values, draw the track and thumbs and react to the drag.
 */
public abstract class TrackBarView extends View {

    private static final float THUMB_RADIUS_DP = 9f;
    private static final float TRACK_HEIGHT_DP = 3f;
    private static final float DEFAULT_HEIGHT_DP = 32f;

    protected final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mRect = new RectF();
    protected final float mThumbRadius;
    protected final float mTrackHeight;

    protected TrackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = THUMB_RADIUS_DP * density;
        mTrackHeight = TRACK_HEIGHT_DP * density;
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.view_seekbar_track));
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.view_seekbar_progress));
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.view_seekbar_thumb));
    }

    protected float getTrackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    protected float getTrackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    protected float getTrackCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The x of a point at the given share (0..1) of the track.
     */
    protected float fractionToX(float fraction) {
        return getTrackStart() + fraction * (getTrackEnd() - getTrackStart());
    }

    /**
     * The share (0..1) of the track left of x, clamped to the track.
     */
    protected float xToFraction(float x) {
        float width = getTrackEnd() - getTrackStart();
        float fraction = width > 0 ? (x - getTrackStart()) / width : 0f;
        return Math.max(0f, Math.min(1f, fraction));
    }

    /**
     * Sets the track's outline (the given x range at track height) into mRect.
     */
    protected RectF trackRect(float left, float right) {
        float centerY = getTrackCenterY();
        mRect.set(left, centerY - mTrackHeight / 2f, right, centerY + mTrackHeight / 2f);
        return mRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (mThumbRadius * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    /**
     * A finger went down at x.
     */
    protected abstract void onStartTracking(float x);

    /**
     * The finger moved to x (also called with the lift position).
     */
    protected abstract void onTracking(float x);

    /**
     * The finger lifted or the gesture was cancelled.
     */
    protected abstract void onStopTracking();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                onStartTracking(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                onTracking(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTracking(event.getX());
                }
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                onStopTracking();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
