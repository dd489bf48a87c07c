/*
 * Lets a view inside a FrameLayout be dragged, pinch-scaled and twisted by touch, by rewriting its
 * own layout margins, size and rotation. A single touch listener sorts each event into a mode and
 * records drag offsets and finger angles. It then feeds the event to a ScaleGestureDetector, whose
 * onScale callback updates the scale, and calls applyScaleAndTranslation to push everything into
 * the layout params. The size and position in effect when updateLayoutParams last ran are the
 * baseline that scale and offsets apply to; if it was never called, it runs on the first touch. A
 * touch released quickly is reported as a click.
 */
package com.brinoto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomLayout";

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    /**
     * Set by the touch listener: DRAG from the first finger down, ZOOM once a second finger lands,
     * NONE after any finger lifts or on cancel.
     */
    private Mode mode = Mode.NONE;
    /**
     * Cumulative zoom relative to the baseline size, kept within MIN_ZOOM..MAX_ZOOM by onScale.
     */
    private float scale = 1.0f;
    private float lastScaleFactor = 0f;

    // Where the finger first  touches the screen
    private float startX = 0f;
    /**
     * Both hold the raw touch point minus the previous drag offset, so dx and dy continue from
     * where the last drag ended.
     */
    private float startY = 0f;

    //The distance in the x and y direction between the location of the finger
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Drag offset saved when a gesture ends with ACTION_UP, used as the base for the next drag.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    /**
     * Finger angles in degrees. applyScaleAndTranslation rotates the view by their difference and
     * then sets the initial angle to the current one, so each call applies only the newest
     * increment.
     */
    private float mCurrentRotation = 0f;
    private float mInitialRotation = 0f;

    private float scaleFactor = 1.f;

    private long startClickTime;
    /**
     * Baseline size and margins captured by updateLayoutParams; scaling and offsets are computed
     * from these, not from the previously applied values.
     */
    private int lastImgWidth;
    private int lastImgHeight;
    private int lastImgLeft;
    private int lastImgTop;

    private FrameLayout.LayoutParams imgLP;
    private  OnClickListener mOnClickListener = null;

    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 4.0f;

    /**
     * Milliseconds between down and up below which the gesture counts as a click.
     */
    private static final int MAX_CLICK_DURATION = 200;

    /**
     * Scales around the baseline centre: a 200 px wide view at scale 1.5 becomes 300 px wide and
     * its left margin moves (300 - 200) / 2 = 50 px to the left, then the drag offset dx is added.
     */
    private void applyScaleAndTranslation() {
        int scaledImgW = (int) (lastImgWidth * scale);
        int scaledImgH = (int) (lastImgHeight * scale);

        int newMarginLeft = lastImgLeft - (scaledImgW - lastImgWidth) / 2 + (int) dx;
        int newMarginTop = lastImgTop - (scaledImgH - lastImgHeight) / 2 + (int) dy;

        imgLP.leftMargin = newMarginLeft;
        imgLP.topMargin = newMarginTop;
        imgLP.width = scaledImgW;
        imgLP.height = scaledImgH;

        setLayoutParams(imgLP);
        // Adds the angle turned since the previous call to the view's current rotation.
        setRotation(getRotation() + mCurrentRotation - mInitialRotation);
        mInitialRotation = mCurrentRotation;
    }

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

        // Returns true for every event, so the view's own onTouchEvent never runs; clicks are
        // detected here instead and passed to the listener kept by setOnClickListener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        mode = Mode.DRAG;
                        // Example: prevDx 40 and a finger at raw x 100 give startX 60; moving the
                        // finger to 130 then yields dx 70.
                        startX = event.getRawX() - prevDx;
                        startY = event.getRawY() - prevDy;
                        mCurrentRotation = 0f;
                        // Captures the baseline on the first touch if updateLayoutParams was never
                        // called.
                        if (imgLP == null)
                            updateLayoutParams();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            dx = event.getRawX() - startX;
                            dy = event.getRawY() - startY;
                        } else if (event.getPointerCount() == 2) {
                            // With two fingers in ZOOM mode only the angle is tracked here; the
                            // scale comes from the detector below.
                            mCurrentRotation = rotation(event);
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        // Both angles start equal, so the first apply after the second finger
                        // lands adds no rotation.
                        mInitialRotation = rotation(event);
                        mCurrentRotation = mInitialRotation;
                        if (imgLP == null)
                            updateLayoutParams();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The drag offset is stored into prevDx and prevDy only on ACTION_UP; here
                        // just the mode and angles are cleared.
                        mode = Mode.NONE;
                        mCurrentRotation = 0f;
                        mInitialRotation = 0f;
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "UP");
                        mode = Mode.NONE;
                        prevDx = dx;
                        prevDy = dy;
                        mCurrentRotation = 0f;
                        mInitialRotation = 0f;
                        // Measured from the latest ACTION_DOWN; under 200 ms counts as a click no
                        // matter how far the finger moved.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            if (mOnClickListener != null) {
                                mOnClickListener.onClick(v);
                            }
                        }
                        break;
                }
                // Runs after the switch so the mode is already set, and any onScale callback
                // updates scale before the apply step below.
                scaleDetector.onTouchEvent(event);

                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    // Keeps a parent, such as a scrolling container, from taking over the rest of
                    // the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyScaleAndTranslation();
                }

                return true;
            }
        });
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first in view
     * coordinates; only differences between calls are used.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);
        // When there is no stored factor or both factors share a sign, the new factor is
        // multiplied in and clamped; for example, 3.5 * 1.5 = 5.25 becomes 4.0. Otherwise the
        // stored factor is cleared and the scale is left as it was.
        if ((lastScaleFactor == 0) || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale = Math.max(MIN_ZOOM, Math.min(scale * scaleFactor, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleEnd");
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void updateLayoutParams() {
        // The cast requires the parent to supply FrameLayout.LayoutParams; the same object is kept
        // and changed in place by applyScaleAndTranslation.
        imgLP = ((FrameLayout.LayoutParams) getLayoutParams());

        lastImgWidth = imgLP.width;
        lastImgHeight = imgLP.height;
        lastImgLeft = imgLP.leftMargin;
        lastImgTop = imgLP.topMargin;

        // Clears zoom and offsets so the current layout becomes the new unscaled baseline; the
        // view's rotation is left as it is.
        scale = 1.0f;
        lastScaleFactor = 0f;
        dx = 0f;
        dy = 0f;
        prevDx = 0f;
        prevDy = 0f;
    }

    /**
     * Applies new params and takes them as the baseline in one step.
     */
    public void updateLayoutParams(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
        updateLayoutParams();
    }
}
