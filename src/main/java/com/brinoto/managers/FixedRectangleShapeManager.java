/*
 * Keeps a crop rectangle over a displayed image. It draws the rectangle with a dimmed surround,
 * rule-of-thirds lines and corner brackets, and moves or resizes it from touch events. Until
 * setRatio stores a positive ratio, onDraw and onTouch return at once. setRatio centres a
 * rectangle of that aspect ratio, sized by rectanglePercent. onTouch picks a handle mode on
 * ACTION_DOWN, then passes each ACTION_MOVE delta through getOffSetRect and validateRectangle,
 * which keep the previous rectangle when the result is too small or out of bounds. After each move
 * or setRatio call, the listener gets the box size in bitmap pixels.
 */
package com.brinoto.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.brinoto.R;
import com.brinoto.util.PaintUtil;
import com.brinoto.util.Utils;

public class FixedRectangleShapeManager {

    private static final float DEFAULT_CORNER_THICKNESS_DP = PaintUtil.getCornerThickness();
    private static final float DEFAULT_LINE_THICKNESS_DP = PaintUtil.getLineThickness();
    private static final float DEFAULT_CORNER_OFFSET_DP = DEFAULT_CORNER_THICKNESS_DP / 2
            - DEFAULT_LINE_THICKNESS_DP / 2;
    /**
     * Half the corner thickness plus the offset (2.5 + 1 = 3.5 dp in the example above), so each
     * vertical corner arm reaches past the horizontal arm and the bracket closes.
     */
    private static final float DEFAULT_CORNER_EXTENSION_DP = DEFAULT_CORNER_THICKNESS_DP / 2
            + DEFAULT_CORNER_OFFSET_DP;
    private static final float DEFAULT_CORNER_LENGTH_DP = 20;
    private final float mCornerOffset;
    private final float mCornerExtension;
    private final float mCornerLength;
    /**
     * View-space bounds the rectangle is drawn in and clamped to; setRatio can replace them.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Width-to-height ratio of the rectangle; 0 until setRatio is given a positive value, which
     * keeps drawing and touch handling off.
     */
    private float mRatio;
    /**
     * Fraction of the limiting image dimension that the rectangle spans when setRatio builds it.
     */
    private float rectanglePercent = 1f;
    private boolean isRectVisible = true;
    private float canvasToBitmapRatio = 1f;
    private Context mContext;
    private Paint mBackgroundPaint;
    private Paint mGuidelinePaint;
    private Paint mCornerPaint;
    private Paint mBorderPaint;
    private Bitmap mBitmap;
    private RectF mCurrentRect;
    private OnBoxSizeChangeListener mOnBoxSizeChangeListener;
    /**
     * True while a drag is under way; drawCorners uses it to pick the corner colour.
     */
    private boolean isFingerMoving = false;
    /**
     * A previousX of -1 means no earlier move sample in this gesture; only previousX is tested.
     */
    float previousX = -1;
    float previousY = -1;
    /**
     * Handle chosen on ACTION_DOWN: 1-4 corners clockwise from top left, 5-8 edges, 9 whole
     * rectangle, -1 none.
     */
    int currentMode = -1;
    private boolean disableAspectRatio;
    /**
     * Static, so it is shared by all instances; each constructor overwrites it with 10% of the
     * screen width.
     */
    private static float circleRadious = 40f;

    public interface OnBoxSizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Converts the dp constants to pixels with the display density, so the corner geometry keeps
     * the same physical size on each screen.
     */
    public FixedRectangleShapeManager(Context context, Bitmap bitmap, int imageHeight, int imageWidth) {
        mRatio = 0;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        mContext = context;
        circleRadious = Utils.getScreenWidth(context) * 0.1f;

        mBackgroundPaint = PaintUtil.newBackgroundPaint();

        mGuidelinePaint = PaintUtil.newGuidelinePaint();

        mCornerPaint = PaintUtil.newCornerPaint(context);

        mBorderPaint = PaintUtil.newBorderPaint(context);

        mBitmap = bitmap;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        mCornerOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CORNER_OFFSET_DP,
                metrics);

        mCornerExtension = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CORNER_EXTENSION_DP,
                metrics);

        mCornerLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CORNER_LENGTH_DP,
                metrics);
    }

    public FixedRectangleShapeManager(Context context, Bitmap bitmap, int imageHeight, int imageWidth,
            OnBoxSizeChangeListener listener) {
        this(context, bitmap, imageHeight, imageWidth);
        mOnBoxSizeChangeListener = listener;
    }


    /**
     * Paints four bands with the background paint, leaving the rectangle itself clear. The top and
     * bottom bands span the full width; the left and right bands cover only the rectangle's
     * vertical span, so no area is painted twice.
     */
    private void drawBackground(Canvas canvas) {

        RectF mCropRect = mCurrentRect;

        // Draw "top" background rect
        canvas.drawRect(
                0,
                0,
                imageWidth,
                mCropRect.top,
                mBackgroundPaint);

        // Draw "bottom" background rect
        canvas.drawRect(
                0,
                mCropRect.bottom,
                imageWidth,
                imageHeight,
                mBackgroundPaint);

        // Draw "left" background rect
        canvas.drawRect(
                0,
                mCropRect.top,
                mCropRect.left,
                mCropRect.bottom,
                mBackgroundPaint);

        // Draw "right" background rect
        canvas.drawRect(
                mCropRect.right,
                mCropRect.top,
                imageWidth,
                mCropRect.bottom,
                mBackgroundPaint);
    }

    /**
     * Draws an L bracket of two lines at each corner. When disableAspectRatio is set, it also
     * draws a bar 2 * mCornerLength long at the middle of each side, marking the edge handles that
     * only that mode accepts.
     */
    private void drawCorners(Canvas canvas) {
        RectF cropRect = mCurrentRect;
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        // Theme colour while a finger is dragging, white otherwise.
        mCornerPaint.setColor(isFingerMoving ? ContextCompat.getColor(mContext,
                R.color.brinoto_theme_color) : Color.WHITE);

        // Top left
        canvas.drawLine(left - mCornerOffset, top - mCornerExtension,
                left - mCornerOffset, top + mCornerLength, mCornerPaint);
        canvas.drawLine(left, top - mCornerOffset,
                left + mCornerLength, top - mCornerOffset, mCornerPaint);
        //TOP MIDDLE
        if (disableAspectRatio)
            canvas.drawLine((left + right) / 2 - mCornerLength, top - mCornerOffset,
                    (left + right) / 2 + mCornerLength, top - mCornerOffset, mCornerPaint);

        // Top right
        canvas.drawLine(right + mCornerOffset, top - mCornerExtension,
                right + mCornerOffset, top + mCornerLength, mCornerPaint);
        canvas.drawLine(right, top - mCornerOffset,
                right - mCornerLength, top - mCornerOffset, mCornerPaint);

        //RIGHT MIDDLE
        if (disableAspectRatio)
            canvas.drawLine(right + mCornerOffset, (top + bottom) / 2 - mCornerLength,
                    right + mCornerOffset, (top + bottom) / 2 + mCornerLength, mCornerPaint);

        // Bottom left
        canvas.drawLine(left - mCornerOffset, bottom + mCornerExtension,
                left - mCornerOffset, bottom - mCornerLength, mCornerPaint);
        canvas.drawLine(left, bottom + mCornerOffset,
                left + mCornerLength, bottom + mCornerOffset, mCornerPaint);

        //BOTTOM MIDDLE
        if (disableAspectRatio)
            canvas.drawLine((left + right) / 2 - mCornerLength, bottom + mCornerOffset,
                    (left + right) / 2 + mCornerLength, bottom + mCornerOffset, mCornerPaint);

        // Bottom right
        canvas.drawLine(right + mCornerOffset, bottom + mCornerExtension,
                right + mCornerOffset, bottom - mCornerLength, mCornerPaint);
        canvas.drawLine(right, bottom + mCornerOffset,
                right - mCornerLength, bottom + mCornerOffset, mCornerPaint);
        //LEFT MIDDLE
        if (disableAspectRatio)
            canvas.drawLine(left - mCornerOffset, (top + bottom) / 2 - mCornerLength,
                    left - mCornerOffset, (top + bottom) / 2 + mCornerLength, mCornerPaint);
    }

    /**
     * Splits the rectangle into thirds each way; e.g. a rectangle 300 wide at left 50 gets
     * vertical lines at 150 and 250.
     */
    private void drawRuleOfThirdsGuidelines(Canvas canvas) {
        float w = mCurrentRect.width();
        float h = mCurrentRect.height();

        float t = w / 3;
        float left = mCurrentRect.left;
        float top = mCurrentRect.top;
        float bottom = mCurrentRect.bottom;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(left + i * t, top, left + i * t, bottom, mGuidelinePaint);
        }

        t = h / 3;
        float right = mCurrentRect.right;

        for (int i = 1; i < 3; i++) {
            canvas.drawLine(left, top + i * t, right, top + i * t, mGuidelinePaint);
        }
    }

    /**
     * Applies a finger delta to the handle picked by mode. With the aspect ratio locked, the
     * vertical change of a corner comes from offsetX: with mRatio 2, dragging the top-left corner
     * right by 20 moves the top down by 10, keeping 2:1. The sign is flipped for top-right and
     * bottom-left, where the horizontal and vertical moves go in opposite directions. Any mode
     * that sets nothing (mode -1, or mode 5 in locked mode) leaves an empty rectangle, which
     * validateRectangle rejects as too small.
     */
    private RectF getOffSetRect(int mode, float offsetX, float offsetY, RectF rectF) {
        RectF offsetRectF = new RectF();
        switch (mode) {
            case 1: //top left
                offsetRectF.set(rectF.left + offsetX, rectF.top + (disableAspectRatio ?
                        offsetY : offsetX / mRatio), rectF.right, rectF.bottom);
                break;
            case 2: //top right
                offsetRectF.set(rectF.left, rectF.top + (disableAspectRatio ?
                        offsetY : offsetX / mRatio * -1), rectF.right + offsetX, rectF.bottom);
                break;
            case 3: //bottom right
                offsetRectF.set(rectF.left, rectF.top, rectF.right + offsetX, rectF.bottom + (disableAspectRatio ?
                        offsetY : offsetX / mRatio));
                break;
            case 4: //bottom left
                offsetRectF.set(rectF.left + offsetX, rectF.top, rectF.right, rectF.bottom + (disableAspectRatio ?
                        offsetY : offsetX / mRatio * -1));
                break;
            case 5: // top
                if (disableAspectRatio)
                    offsetRectF.set(rectF.left, rectF.top + offsetY, rectF.right, rectF.bottom);
                break;
            case 6: // right
                offsetRectF.set(rectF.left, rectF.top, rectF.right + offsetX, rectF.bottom);
                break;
            case 7: // bottom
                offsetRectF.set(rectF.left, rectF.top, rectF.right, rectF.bottom + offsetY);
                break;
            case 8: // left
                offsetRectF.set(rectF.left + offsetX, rectF.top, rectF.right, rectF.bottom);
                break;
            case 9: // whole rectangle
                offsetRectF.set(rectF.left + offsetX, rectF.top + offsetY, rectF.right + offsetX, rectF.bottom + offsetY);
                break;
        }
        return validateRectangle(offsetRectF, rectF, mode);
    }

    /**
     * Rejects any result narrower or shorter than the corner extension plus four corner lengths,
     * and any resize that leaves the image bounds. Both rejections return the previous rectangle.
     * For a whole-rectangle drag (mode 9), each axis is handled on its own. An axis moves only
     * when the old rectangle is strictly inside the bounds on that axis and the moved one is too,
     * so the rectangle can still slide along one axis while blocked on the other.
     */
    private RectF validateRectangle(RectF offsetRectF, RectF rectF, int i) {
        if (((mCornerExtension + 4 * mCornerLength) > offsetRectF.width()) ||
                ((mCornerExtension + 4 * mCornerLength) > offsetRectF.height()))
            return rectF;

        RectF boundRectF = new RectF(0, 0, imageWidth, imageHeight);
        if (boundRectF.contains(offsetRectF))
            return offsetRectF;
        else if (i == 9) {
            float top = rectF.top;
            float bottom = rectF.bottom;
            float left = rectF.left;
            float right = rectF.right;
            if (left > 0 && right < imageWidth) {
                left = offsetRectF.left;
                right = offsetRectF.right;
                if (left <= 0 || right >= imageWidth) {
                    left = rectF.left;
                    right = rectF.right;
                }
            }
            if (top > 0 && bottom < imageHeight) {
                top = offsetRectF.top;
                bottom = offsetRectF.bottom;
                if (top <= 0 || bottom >= imageHeight) {
                    top = rectF.top;
                    bottom = rectF.bottom;
                }
            }

            return new RectF(left, top, right, bottom);
        } else {
            return rectF;
        }
    }

    /**
     * Square hit area with side 2 * circleRadious, centred on the given point.
     */
    private RectF getRectAround(float x, float y) {
        return new RectF(x - circleRadious, y - circleRadious, x + circleRadious, y + circleRadious);
    }

    /**
     * Checks corners before edges, so a touch near a corner picks the corner even though it is
     * also near two edges. Edge tests compare one coordinate only, so they also match beyond the
     * rectangle's ends. They apply only when disableAspectRatio is set. A touch inside that
     * matches no handle moves the whole rectangle.
     */
    private int getSelectedPointMode(float x, float y, RectF rectF) {
        if (getRectAround(rectF.left, rectF.top).contains(x, y))
            return 1;

        if (getRectAround(rectF.right, rectF.top).contains(x, y))
            return 2;

        if (getRectAround(rectF.right, rectF.bottom).contains(x, y))
            return 3;

        if (getRectAround(rectF.left, rectF.bottom).contains(x, y))
            return 4;

        if (Math.abs(rectF.top - y) < circleRadious && disableAspectRatio)
            return 5;

        if (Math.abs(rectF.right - x) < circleRadious && disableAspectRatio)
            return 6;

        if (Math.abs(rectF.bottom - y) < circleRadious && disableAspectRatio)
            return 7;

        if (Math.abs(rectF.left - x) < circleRadious && disableAspectRatio)
            return 8;

        // TOUCH INSIDE RECTANGLE
        if (rectF.contains(x, y))
            return 9;

        return -1;
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    /**
     * Null until setRatio has built a rectangle.
     */
    public PointF getEnd() {
        if (mCurrentRect != null) {
            return new PointF(mCurrentRect.right, mCurrentRect.bottom);
        }
        return null;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public PointF getStart() {
        if (mCurrentRect != null) {
            return new PointF(mCurrentRect.left, mCurrentRect.top);
        }
        return null;
    }

    /**
     * True when the width-based size fits vertically; e.g. width 1000, percent 0.8, ratio 1 gives
     * 800 < height 1200.
     */
    private boolean isWidthEnough() {
        return (imageWidth * rectanglePercent) / mRatio < imageHeight;
    }

    /**
     * Draws the background first, then the guidelines and border, with the corners last so they
     * sit on top.
     */
    public void onDraw(Canvas canvas) {
        if (mRatio <= 0 || mCurrentRect == null || !isRectVisible) {
            return;
        }
        drawBackground(canvas);
        drawRuleOfThirdsGuidelines(canvas);
        canvas.drawRect(mCurrentRect, mBorderPaint);
        drawCorners(canvas);
    }

    /**
     * Always returns true.
     */
    public boolean onTouch(MotionEvent event) {
        if (mRatio <= 0)
            return true;

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                currentMode = getSelectedPointMode(x, y, mCurrentRect);
                break;
            case MotionEvent.ACTION_MOVE:
                isFingerMoving = true;
                // The first move after a down or up only records the position; deltas start from
                // the next move.
                if (previousX != -1)
                    mCurrentRect = getOffSetRect(currentMode, x - previousX,
                            y - previousY, mCurrentRect);
                // Notifies on every move, even when validation kept the rectangle unchanged.
                updateBoxSizeChange();
                previousX = x;
                previousY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                isFingerMoving = false;
                previousX = -1;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                isFingerMoving = false;
                previousX = -1;
                break;
            default:
        }
        return true;
    }

    /**
     * Scales the view-space box size to bitmap pixels and rounds odd values up to even ones; e.g.
     * width 150.5 with bitmap width 1000 and imageWidth 500 gives 301, reported as 302.
     */
    private void updateBoxSizeChange() {
        if (mOnBoxSizeChangeListener != null && mCurrentRect != null) {
            // Box size in bitmap pixels, rounded up to even values
            int boxWidth = (int) (mCurrentRect.width() * mBitmap.getWidth() / imageWidth);
            if (boxWidth % 2 != 0) boxWidth += 1;
            int boxHeight = (int) (mCurrentRect.height() * mBitmap.getHeight() / imageHeight);
            if (boxHeight % 2 != 0) boxHeight += 1;
            mOnBoxSizeChangeListener.onSizeChanged(boxWidth, boxHeight);
        }
    }

    public void setIsRectVisible(boolean isRectVisible) {
        this.isRectVisible = isRectVisible;
    }


    /**
     * Keeps the current image size and locks the aspect ratio.
     */
    public void setRatio(float ratio) {
        setRatio(ratio, false, -1, -1);
    }

    /**
     * Takes effect only the next time setRatio rebuilds the rectangle.
     */
    public void setRectanglePercent(float rectanglePercent) {
        this.rectanglePercent = rectanglePercent;
    }

    /**
     * A positive width replaces both image dimensions. A non-positive ratio keeps the previous
     * one. Example: 1000x800 with ratio 1.5 and percent 0.9 gives 900/1.5 = 600 < 800, so the
     * rectangle is 900x600 centred at (500, 400), from (50, 100) to (950, 700).
     */
    public void setRatio(float ratio, boolean disableAspectRatio, int width, int height) {
        if (width > 0) {
            this.imageWidth = width;
            this.imageHeight = height;
        }
        this.disableAspectRatio = disableAspectRatio;
        if (ratio > 0)
            mRatio = ratio;
        float mCentreX = (float) (this.imageWidth / 2.0);
        float mCentreY = (float) (this.imageHeight / 2.0);
        float mWidth;
        float mHeight;
        if (isWidthEnough()) {
            mWidth = imageWidth * rectanglePercent;
            mHeight = mWidth / mRatio;
        } else {
            mHeight = imageHeight * rectanglePercent;
            mWidth = mHeight * mRatio;
        }
        mCurrentRect = new RectF(mCentreX - (mWidth / 2), mCentreY - (mHeight / 2),
                mCentreX + (mWidth / 2), mCentreY + (mHeight / 2));
        updateBoxSizeChange();
    }

}
