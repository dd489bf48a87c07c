package com.brinoto.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A pinch detector joined with a tap/scroll detector: reports scale begin/scale/end, the vector
 * between the first two fingers (for rotation), the plain gestures, and the last finger's release.
 */
public class ExtendedScaleGestureDetector {

    /**
     * Receives the pinch callbacks, the plain gestures and the release.
     */
    public interface OnScaleGestureListener extends GestureDetector.OnGestureListener {
        boolean onScaleBegin(ExtendedScaleGestureDetector detector);

        boolean onScale(ExtendedScaleGestureDetector detector);

        void onScaleEnd(ExtendedScaleGestureDetector detector);

        /**
         * The last finger left the screen (ACTION_UP) or the gesture was cancelled.
         */
        void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event);
    }

    /**
     * Accepts every gesture and does nothing; override what is needed.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ExtendedScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ExtendedScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(ExtendedScaleGestureDetector detector) {
        }

        @Override
        public void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private final OnScaleGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mSpanDeltaX;
    private float mSpanDeltaY;

    public ExtendedScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return mListener.onScaleBegin(ExtendedScaleGestureDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return mListener.onScale(ExtendedScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onScaleEnd(ExtendedScaleGestureDetector.this);
            }
        });
        mGestureDetector = new GestureDetector(context, listener);
    }

    /**
     * Feeds one touch event; returns true when a detector consumed it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            mSpanDeltaX = event.getX(1) - event.getX(0);
            mSpanDeltaY = event.getY(1) - event.getY(0);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            handled |= mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onActionUp(this, event);
        }
        return handled;
    }

    /**
     * Span ratio of the current pinch event to the previous one.
     */
    public float getScaleFactor() {
        return mScaleDetector.getScaleFactor();
    }

    /**
     * x of the vector from the first finger to the second, in pixels.
     */
    public float getCurrSpanDeltaX() {
        return mSpanDeltaX;
    }

    /**
     * y of the vector from the first finger to the second, in pixels.
     */
    public float getCurrSpanDeltaY() {
        return mSpanDeltaY;
    }
}
