package com.brinoto.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.RelativeLayout;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.MotionPoints;
import com.brinoto.opengl.TextureView;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import java.util.ArrayList;

/**
 * Overlay drawn over the GPU image view: motion arrows, stabilize points, geometry segments, the
 * live touch selection, a transform border and a magnifier around the selected point.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

    protected TouchMode mTouchMode = TouchMode.IGNORE;
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    BaseActivity mContext;
    private Paint mMotionStrokePaint;
    private Paint mMotionStrokePaintArrow;
    private Paint mMotionCircleFillPaint;
    private Paint mTransformCircleFillPaint;
    private org.opencv.core.Point mInitialMotionPoint;
    private org.opencv.core.Point mCurrentMotionPoint;
    private Paint mStabilizeCircleFillPaint;
    private int mCircleRadius = 0;
    private float mZoomCentreX = 0, mZoomCentreY = 0;
    private float mCurrentScale = 1;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    private int length;
    private float[] xs = new float[8];
    private float[] pointArray = new float[16];
    private ArrayList<MotionPoints> mMotionPoints;
    private MotionPoints motionPointGeometry;
    private Paint mCirclePaint;
    private android.graphics.Point mSelectedPoint;
    private boolean isPointSelectionOn = false;
    private Bitmap mBitmap;
    private int mPreviewWidth;
    protected int mViewWidth, mViewHeight;
    private int mPreviewHeight;
    private int mBitmapWidth;
    private int mBitmapHeight;
    protected VideoGPUImageView mGPUImageView;
    private ScaleUtils mScaleUtils;

    /**
     * Two barbs at ±20 degrees, drawn back from the end point. Barb length is 15dp divided by the
     * current scale of mScaleUtils.
     */
    private void drawArrow(Canvas canvas, double x0, double y0, double x1, double y1) {
        float arrowWidth = Utils.dpToPx(15);
        float a = (float) Math.toRadians(20);
        float b = (float) Math.atan2((y1 - y0), (x1 - x0));//angle
        float angle1 = a + b;
        arrowWidth = arrowWidth / mScaleUtils.getCurrentScale();
        for (int i = 0; i < 2; i++) {
            double x2 = arrowWidth * Math.cos(angle1);
            double y2 = arrowWidth * Math.sin(angle1);
            canvas.drawLine((float) x1, (float) y1, (float) (x1 - x2), (float) (y1 - y2), mMotionStrokePaint);
            angle1 = b - a;
        }
    }

    /**
     * Draws the closed quad of the texture's four corner points, plus a handle circle on each
     * corner.
     */
    private void drawBorder(Canvas canvas, TextureView texture) {
        // Same image left and top edge as in drawCurrentSelection.
        float mCropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
        float mCropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
        float x1 = mCropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
        float y1 = mCropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
        if (null == texture)
            return;

        // The point array must hold at least four points.
        org.opencv.core.Point p1 = texture.getPtArray().get(0);
        org.opencv.core.Point p2 = texture.getPtArray().get(1);
        org.opencv.core.Point p3 = texture.getPtArray().get(2);
        org.opencv.core.Point p4 = texture.getPtArray().get(3);

        // Corners are fractions of the updated view size, scaled and then offset by the image's
        // top-left.
        float x1_p1 = ((float) p1.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p1 = ((float) p1.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p2 = ((float) p2.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p2 = ((float) p2.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p3 = ((float) p3.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p3 = ((float) p3.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p4 = ((float) p4.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p4 = ((float) p4.y * mUpdatedViewHeight * mCurrentScale);

        x1_p1 = x1_p1 + x1;
        x1_p2 = x1_p2 + x1;
        x1_p3 = x1_p3 + x1;
        x1_p4 = x1_p4 + x1;

        y1_p1 = y1_p1 + y1;
        y1_p2 = y1_p2 + y1;
        y1_p3 = y1_p3 + y1;
        y1_p4 = y1_p4 + y1;

        // Four segments p1-p2, p2-p3, p3-p4, p4-p1, each as two x,y pairs, which close the
        // outline.
        pointArray[0] = x1_p1;
        pointArray[1] = y1_p1;
        pointArray[2] = x1_p2;
        pointArray[3] = y1_p2;
        pointArray[4] = x1_p2;
        pointArray[5] = y1_p2;
        pointArray[6] = x1_p3;
        pointArray[7] = y1_p3;
        pointArray[8] = x1_p3;
        pointArray[9] = y1_p3;
        pointArray[10] = x1_p4;
        pointArray[11] = y1_p4;
        pointArray[12] = x1_p4;
        pointArray[13] = y1_p4;
        pointArray[14] = x1_p1;
        pointArray[15] = y1_p1;

        canvas.drawLines(pointArray, mTransformCircleFillPaint);
        canvas.drawCircle((x1_p1), y1_p1, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p2), y1_p2, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p3), y1_p3, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p4), y1_p4, getCircleRadius(), mTransformCircleFillPaint);
    }

    /**
     * Magnifier showing the bitmap around the selected point, shown only while point selection is
     * on.
     */
    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
            float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
            float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
            float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
            // A point outside the image's screen bounds shows no magnifier.
            if (mSelectedPoint.x < x || mSelectedPoint.y < y || mSelectedPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mSelectedPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                return;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int l = 0;
            int t = 0;
            int r = mPreviewWidth;
            int b = mPreviewHeight;

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // The circle must be drawn before SRC_IN is set; the bitmap then appears only where
            // the circle is opaque.
            canvas.drawCircle(r / 2, r / 2, b / 2, paint);
            // The screen point is mapped into bitmap pixels, and a source rect half the preview
            // size fills the whole preview, a 2x zoom, e.g. 100x100 source pixels into a 200x200
            // preview.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // magnified part of the bitmap around the selected point
            canvas.drawBitmap(mBitmap, new Rect((int) ((mSelectedPoint.x - x) / mCurrentScale * mXScaleFactor) - r / 4, (int) ((mSelectedPoint.y - y) / mCurrentScale * mYScaleFactor) - b / 4,
                    (int) ((mSelectedPoint.x - x) / mCurrentScale * mXScaleFactor) + r / 4, (int) ((mSelectedPoint.y - y) / mCurrentScale * mYScaleFactor) + b / 4), new Rect(l, t, r, b), paint);
            // Centre marker with a radius of one tenth of the preview width.
            canvas.drawCircle(r / 2, r / 2, r / 10, mCirclePaint);

        }
    }

    /**
     * Inverts the transform from drawSelection, so the live touch points are drawn in plain view
     * coordinates.
     */
    private void drawCurrentSelection(Canvas canvas) {
        canvas.translate(-(float) mGPUImageView.getGPUImage().getRenderer().getXTranslation() * mViewWidth / (2 * mCurrentScale), (float) mGPUImageView.getGPUImage().getRenderer().getYTranslation() * mViewHeight / (2 * mCurrentScale));
        canvas.scale(1 / mCurrentScale, 1 / mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
        if (mCurrentMotionPoint != null) {
            if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                // Full 2dp width because the canvas is no longer scaled here.
                mMotionStrokePaint.setStrokeWidth(Utils.dpToPx(BrinoToApplication.getInstance(), 2));
                mMotionStrokePaintArrow.setStrokeWidth(Utils.dpToPx(BrinoToApplication.getInstance(), 2));
                float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                // Left and top screen edges of the image, e.g. zoom centre 540, no pan, bitmap
                // width 2000, scale 1, x factor 2 gives 540 - 1000 = 40; the right edge is 1040.
                float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                // Nothing is drawn while the finger is outside the image.
                if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                    return;

                // An arrow never starts outside the image; a start point outside it is moved to
                // the current point.
                if (mInitialMotionPoint.x < x || mInitialMotionPoint.y < y || mInitialMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mInitialMotionPoint.y > (cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)) {
                    mInitialMotionPoint = new org.opencv.core.Point(mCurrentMotionPoint.x, mCurrentMotionPoint.y);
                }

                canvas.drawLine((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y, (float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mMotionStrokePaint);

                drawArrow(canvas, mInitialMotionPoint.x, mInitialMotionPoint.y, mCurrentMotionPoint.x, mCurrentMotionPoint.y);
                canvas.drawCircle((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y, mCircleRadius, mMotionCircleFillPaint);
            } else if (mTouchMode == TouchMode.TOUCH_STABILIZE_POINT || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                    return;
                canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mCircleRadius, mStabilizeCircleFillPaint);
            } else if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
                // Only the first tap of a geometry is previewed; once segments exist they are
                // drawn by drawMotionLine.
                if (motionPointGeometry == null || motionPointGeometry.getArrayList().size() <= 0) {
                    float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                    float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                    float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                    float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                    if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                        return;
                    mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));
                    canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mCircleRadius, mMotionCircleFillPaint);
                }
            }
        }
    }


    /**
     * Draws every saved motion entry on the scaled canvas. Shared paints are recoloured per entry,
     * so each pass starts from white strokes and a pink start circle.
     */
    private void drawMotionLine(Canvas canvas) {
        // Dash length shrinks with zoom, e.g. 20 at scale 2 gives 10-unit dashes with 2.5-unit
        // gaps.
        length = (int) (BrushRadiusProgressView.getDashLength(mContext) / mCurrentScale);
        mMotionStrokePaint.setPathEffect(new DashPathEffect(new float[]{length, (float) length / 4}, 0));
        MotionPoints mCurrentSelectionPath;

        for (int j = 0; j < mMotionPoints.size(); j++) {
            mCurrentSelectionPath = mMotionPoints.get(j);

            mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
            mMotionStrokePaintArrow.setColor(Color.argb(255, 255, 255, 255));
            mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));

            if (mCurrentSelectionPath.isStabPoint()) {
                canvas.drawCircle((float) mCurrentSelectionPath.getEndPoint().x, (float) mCurrentSelectionPath.getEndPoint().y, getCircleRadius(), getCirclePaint(mCurrentSelectionPath));

            } else if (mCurrentSelectionPath.isGeometry()) {
                ArrayList<MotionPoints.MotionPoint> points = mCurrentSelectionPath.getArrayList();
                // Geometries are grey outside geometry mode; in that mode the active one is pink
                // and the others keep white strokes with white start circles.
                if (mLastMotionTouchMode != TouchMode.TOUCH_MOTION_GEOMETRY) {
                    mMotionStrokePaint.setColor(mContext.getResources().getColor(R.color.darker_gray));
                    mMotionStrokePaintArrow.setColor(mContext.getResources().getColor(R.color.darker_gray));
                    mMotionCircleFillPaint.setColor(mContext.getResources().getColor(R.color.darker_gray));

                } else if (mCurrentSelectionPath == motionPointGeometry) {
                    mMotionStrokePaint.setColor(Color.argb(255, 216, 27, 96));
                    mMotionStrokePaintArrow.setColor(Color.argb(255, 216, 27, 96));
                    mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));
                } else {
                    mMotionCircleFillPaint.setColor(Color.argb(255, 255, 255, 255));

                }
                for (int i = 0; i < points.size(); i++) {
                    drawPath(canvas, points.get(i));
                }
            } else {
                // A plain motion entry draws only its first segment, so its list must not be
                // empty.
                drawPath(canvas, mCurrentSelectionPath.getArrayList().get(0));
            }

        }
    }

    /**
     * Relies on length set by drawMotionLine earlier in the same pass.
     */
    private void drawPath(Canvas canvas, MotionPoints.MotionPoint cPath) {
        float x0 = (float) cPath.getStartPoint().x;
        float y0 = (float) cPath.getStartPoint().y;
        float x1 = (float) cPath.getEndPoint().x;
        float y1 = (float) cPath.getEndPoint().y;

        // draw arrow
        float a = (float) Math.toRadians(30);
        float b = (float) Math.atan2((y1 - y0), (x1 - x0));//angle
        float angle1 = a + b;
        // Barb length is 1.4 dash lengths, e.g. 14 for a length of 10.
        float arrowWidth = length * 1.4f;
        for (int i = 0; i < 2; i++) {
            double x2 = arrowWidth * Math.cos(angle1);
            double y2 = arrowWidth * Math.sin(angle1);
            // xs holds two line segments of four floats each, one per barb, for a single drawLines
            // call.
            int start = i * 4 + 0;
            xs[start] = x1;
            xs[start + 1] = y1;
            xs[start + 2] = (float) (x1 - x2);
            xs[start + 3] = (float) (y1 - y2);
            angle1 = b - a;
        }
        canvas.drawLine(x0, y0, x1, y1, mMotionStrokePaint);
        canvas.drawLines(xs, mMotionStrokePaintArrow);
        canvas.drawCircle(x0, y0, getCircleRadius(), mMotionCircleFillPaint);
    }

    private void drawSelection(Canvas canvas) {
        if (!isMask() && !isTools() && !isOverlayMode() && !isAPNGMode()) {
            // Scale first, then translate by the renderer offset divided by the scale;
            // drawCurrentSelection undoes these two steps in reverse order, so changing one means
            // changing the other.
            canvas.scale(mCurrentScale, mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
            canvas.translate((float) mGPUImageView.getGPUImage().getRenderer().getXTranslation() * mViewWidth / (2 * mCurrentScale), -(float) mGPUImageView.getGPUImage().getRenderer().getYTranslation() * mViewHeight / (2 * mCurrentScale));
            // Dividing by the scale keeps strokes at 2dp on screen once the canvas scale is
            // applied, e.g. scale 2 gives a 1dp width before scaling.
            mMotionStrokePaint.setStrokeWidth((Utils.dpToPx(BrinoToApplication.getInstance(), 2) / mCurrentScale));
            mMotionStrokePaintArrow.setStrokeWidth((Utils.dpToPx(BrinoToApplication.getInstance(), 2) / mCurrentScale));

            // Order matters: drawMotionLine sets length, which drawPath uses, and
            // drawCurrentSelection removes the canvas transform before drawCicle runs.
            drawMotionLine(canvas);
            drawCurrentSelection(canvas);
            drawCicle(canvas);
        }
    }

}
