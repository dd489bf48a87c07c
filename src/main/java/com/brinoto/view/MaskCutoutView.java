/*
 * Abstract Android view that lets the user paint a keep/remove mask over a bitmap with a round
 * brush and hands each finished stroke to a native edge-preserving cut-out filter. setBitmap must
 * run first: it builds the OpenCV Mats, the mask bitmap and the filter, whose setup is queued on a
 * single-thread executor so it runs before any later stroke, undo or redo task. A subclass routes
 * touches through handleSelectionMode; onDraw then rasterises the live path into mMaskBitmap in
 * bitmap coordinates and draws a magnifier. On finger lift, applyCutout converts the mask to
 * grayscale and submits it to the filter. Background tasks share mMaskMat and mMaskBitmap with the
 * UI thread and report back through updateFilter and posts to the main Handler, while onDestroy
 * frees the native resources.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.brinoto.R;
import com.brinoto.activities.AppBaseActivity;
import com.brinoto.activities.BaseActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.feed.Enums;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.EdgePreservingGrabCutPointFilter;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.view.customviews.UiControlTools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Implements the slider, strength, progress and touch-mode callbacks so the edit screen's controls
 * can drive brush size, edge strength, smoothness and mode directly; subclasses supply the preview
 * through updateFilter, onTouchDown and onFilterChange.
 */
public abstract class MaskCutoutView extends View implements Interfaces.OnSlideListener, Interfaces.OnStrengthListener,
        UiControlTools.OnTouchModeChangeListener, Interfaces.OnProgressUpdateListener {

    private static final int DESIRED_SIZE = 100;

    /**
     * Side of the square magnifier in screen pixels, set by setBitmap to a quarter of the display
     * width; mPreviewHeight always equals it.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    protected LayoutInflater mInflater;
    private AppBaseActivity mContext;
    protected UiControlTools uiControlTools;
    protected Interfaces.FirstTouchListener mFirstTouchListener;
    public VideoGPUImageView mGPUImageView;
    protected Bitmap mBitmap;
    /**
     * Mask drawn by the brush strokes, same size as mBitmap; white (select paint) marks kept
     * pixels and black (erase paint) removed ones.
     */
    protected Bitmap mMaskBitmap;
    protected Bitmap mOriginalBitmap;
    protected TouchMode mSelectedId;
    protected TouchMode mLastTouchMode = TouchMode.MANUAL_SELECT_MODE;
    protected TouchMode mTouchMode;
    /**
     * Single-channel mask the filter works on; nonzero values mark the pixels createCutout keeps.
     * If a subclass sets it before setBitmap, it is treated as a preset mask.
     */
    protected Mat mMaskMat;
    private Mat mOriginalMat;
    private Mat mMaskRGBAMat;
    private boolean isPointSelectionOn = false;
    /**
     * Touch points of the stroke in progress, cleared when the stroke is applied.
     */
    private ArrayList<org.opencv.core.Point> mSelectedPoints;
    private org.opencv.core.Point mSelectedPoint;
    protected boolean isFirstTouch;
    private ScaleUtils mScaleUtils;
    protected Handler mHandler;
    private int mViewWidth, mViewHeight, mBitmapWidth, mBitmapHeight;
    private float mLastX, mLastY;
    private Path mDrawPath;
    private Paint mCirclePaint, mMaskSelectionPaint, mMaskTransparentPaint;
    private int mBrushRadius = 10;
    /**
     * Slider position matching the default radius 10 under onSlide's mapping: 50 * 20 / 100 = 10.
     */
    private int mBrushRadiusProgress = 10 * 100 / 20;
    private int mEdgeStrength = 10;
    /**
     * Same mapping as the brush progress, so the default strength 10 starts the slider at 50.
     */
    private int mEdgeStrengthProgress = mEdgeStrength * 100 / 20;
    private int mSmoothnessRadius = 7;
    /**
     * View centre; together with the ScaleUtils pan offsets it gives where the bitmap's centre is
     * drawn.
     */
    private float mZoomCentreX = 0f, mZoomCentreY = 0f;
    private float mCurrentScale = 1.0f;
    /**
     * Bitmap pixels per view pixel at scale 1, set by onSizeChanged to the larger of the two axis
     * ratios so the whole bitmap fits.
     */
    private float mXScaleFactor = 1.0f, mYScaleFactor = 1.0f;
    private EdgePreservingGrabCutPointFilter mCutOutFilter;
    private ExecutorService mExecutor;
    private boolean mIsMaskPreset = false;
    private boolean isDrawn = false;
    private boolean touchModeReset = false;
    /**
     * Blocks a second undo or redo until the previous one has updated the preview on the main
     * thread.
     */
    private boolean isProcessing = false;
    /**
     * False until the first onSizeChanged, so only later size changes force updateFilter(true).
     */
    private boolean mHasSizeChanged = false;
    /**
     * Set by the queued setup task once the native filter has its image and parameters;
     * setBrushRadius only calls into the filter after that.
     */
    private boolean mInitSuccess;
    private boolean mEnableCutOutMode = false;
    private AppBaseFragment mFragment;
    private boolean isDestroyed;

    /**
     * The context must be an AppBaseActivity that is also a BaseActivity, since both casts are
     * unchecked; mContext is assigned before configureBrush, which needs it to convert dp to
     * pixels.
     */
    public MaskCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler(Looper.getMainLooper());
        isFirstTouch = true;
        mContext = (AppBaseActivity) context;
        mInflater = LayoutInflater.from(mContext);
        // One executor thread runs filter setup, strokes, undo, redo and smoothing in submission
        // order, so no two of them touch the native filter at once.
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();
        mFragment = ((BaseActivity) mContext).getCurrentFragment();
        // Without this a View skips onDraw, and onDraw is where strokes are rasterised into the
        // mask.
        this.setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
    }

    /**
     * Called on finger lift after a stroke was drawn; only the two brush modes do anything.
     */
    private void applyCutout() {
        if (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE) {
                // The point list only covers the current stroke, so it is emptied before the next
                // one starts.
                mSelectedPoints.clear();
                switch (mTouchMode) {
                    case MANUAL_SELECT_MODE:
                        mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // The mask bitmap is RGBA while the filter takes the
                                // single-channel mMaskMat, so it is converted to gray; white
                                // strokes become 255 and unpainted black areas 0.
                                Mat tempMask = new Mat();
                                Bitmap bmp32 = mMaskBitmap;
                                Utils.bitmapToMat(bmp32, tempMask);
                                Imgproc.cvtColor(tempMask, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
                                tempMask.release();
                                mCutOutFilter.setManualBrushMask(mMaskMat);
                                applyFilterOnMaskBitmap();

                                // A new stroke gives something to undo and makes any earlier redo
                                // step unreachable, so the buttons are set accordingly.
                                undoButtonEnable(true);
                                redoButtonEnable(false);
                            }
                        });
                        break;
                    case MANUAL_ERASE_MODE:
                        mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                Mat tempMask = new Mat();
                                Bitmap bmp32 = mMaskBitmap;
                                Utils.bitmapToMat(bmp32, tempMask);
                                Imgproc.cvtColor(tempMask, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
                                tempMask.release();
                                // Same conversion as the select case, but the mask is passed as an
                                // erase mask.
                                mCutOutFilter.setManualEraseMask(mMaskMat);
                                applyFilterOnMaskBitmap();

                                undoButtonEnable(true);
                                redoButtonEnable(false);
                            }
                        });
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Copies mMaskMat back into mMaskBitmap, then smooths the Mat's borders and refreshes the
     * preview; runs on the executor thread.
     */
    private void applyFilterOnMaskBitmap() {
        if (com.brinoto.util.Utils.hasMarshMellow()) {
            Utils.matToBitmap(mMaskMat, mMaskBitmap);
        } else {
            // Below Marshmallow the gray Mat is first widened to four channels; create reallocates
            // the buffer that the previous call released.
            mMaskRGBAMat.create(mMaskMat.rows(), mMaskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(mMaskMat, mMaskRGBAMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(mMaskRGBAMat, mMaskBitmap);
            mMaskRGBAMat.release();
        }
        mCutOutFilter.smoothenBorders(mMaskMat, mSmoothnessRadius);
        updateFilter(false);
    }

    /**
     * Used when only the smoothness radius changes: re-smooths the current mask, softens it with a
     * 5x5 Gaussian blur unless cut-out mode is on, and shows it.
     */
    private void applyFilterOnProcessedMask() {
        mCutOutFilter.smoothenBorders(mMaskMat, mSmoothnessRadius);
        if (!mEnableCutOutMode) {
            Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5, 5), 0);
        }
        Utils.matToBitmap(mMaskMat, mMaskBitmap);
        updateFilter(false);
    }

    /**
     * Draws a round magnifier in the view's top-left corner while a finger is down, skipping it
     * when the finger is outside the drawn bitmap.
     */
    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            // Displayed bitmap centre is the view centre plus the pan offset scaled by half the
            // view size; the Y offset is subtracted, so positive values move the bitmap up.
            // Example: view 1000x1000, bitmap 2000x1000, scale 1 gives factor 2, displayed size
            // 1000x500, centre (500,500), left 0, top 250.
            float newX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
            float newY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);

            float left = newX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
            float top = newY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;

            if (mSelectedPoint.x < left || mSelectedPoint.y < top ||
                    mSelectedPoint.x > (newX + mBitmapWidth / 2f * mCurrentScale / mXScaleFactor) ||
                    mSelectedPoint.y > (newY + mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)) {
                return;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0x0, 0x0, 0x0, 0x0);
            paint.setColor(0xff424242);
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewHeight / 2, paint);
            // With SRC_IN the bitmap only shows where the grey disc was just drawn, which clips
            // the magnified image to a circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Magnified preview of the bitmap area around the touched point
            int srcX = (int) (((float) mSelectedPoint.x - left) / mCurrentScale * mXScaleFactor);
            // View point converted to bitmap pixels. The source rect spans half the preview on
            // each axis, so the preview shows it at twice bitmap size; a 270-pixel preview shows a
            // 134-pixel square around the point.
            int srcY = (int) (((float) mSelectedPoint.y - top) / mCurrentScale * mYScaleFactor);
            canvas.drawBitmap(mBitmap, new Rect(srcX - mPreviewWidth / 4, srcY - mPreviewHeight / 4, srcX + mPreviewWidth / 4, srcY + mPreviewHeight / 4), new Rect(0, 0, mPreviewWidth, mPreviewHeight), paint);

            // Small ring in the middle marks the touched spot.
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewWidth / 10, mCirclePaint);
        }
    }

    /**
     * Returns a new ARGB_8888 copy of bmp; the mask must be at least as large as bmp, since it is
     * read with bmp's width and height.
     */
    public static Bitmap eraseColor(Bitmap bmp, Bitmap mask, int color) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap src = bmp.copy(Bitmap.Config.ARGB_8888, true);
        src.setHasAlpha(true);

        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] maskPixels = new int[width * height];
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);

        // Pixels matching the color become transparent; others take their alpha from the mask
        for (int i = 0; i < pixels.length; i++) {
            // The mask's low (blue) byte is shifted into the alpha position and ANDed in, so an
            // opaque white mask pixel leaves the pixel intact while mask 0xFF808080 turns an
            // opaque pixel's alpha into 0x80.
            pixels[i] = maskPixels[i] == color ? 0x0 : pixels[i] & (0xFF_FF_FF | (maskPixels[i] << 24));
        }
        src.setPixels(pixels, 0, width, 0, 0, width, height);

        return src;
    }

    /**
     * Splits the segment into graduationQuantity equal steps and returns the points after point1
     * up to and including point2, rounded to two decimals. Example: (0,0) to (10,0) with 4 gives x
     * = 2.5, 5, 7.5, 10. Equal points, or a quantity of 0, give an empty list.
     */
    private ArrayList<org.opencv.core.Point> getMorePoints(org.opencv.core.Point point1, org.opencv.core.Point point2, int graduationQuantity) {
        double dx = (point2.x - point1.x) / graduationQuantity;
        double dy = (point2.y - point1.y) / graduationQuantity;
        ArrayList<org.opencv.core.Point> result = new ArrayList<org.opencv.core.Point>();
        if (dx != 0 || dy != 0)
            for (int i = 1; i <= graduationQuantity; i++) {
                double x = Math.round((float) (point1.x + dx * i) * 100);
                double y = Math.round((float) (point1.y + dy * i) * 100);
                result.add(new org.opencv.core.Point(x / 100, y / 100));
            }
        return result;
    }

    private void hideProgress() {
        if (mContext != null) {
            mContext.hideDialog();
        }
    }

    /**
     * Densifies mSelectedPoints toward about 100 points by inserting evenly spaced points between
     * neighbours. With 4 points the step is 25: 25 points go in after index 0, the old second
     * point moves to index 26, and the next pass starts there because i advances by step + 1.
     */
    private void interpolate() {
        int quantityOfPoints = mSelectedPoints.size();
        if (quantityOfPoints > 0) {
            int graduationQuantity = 100 / quantityOfPoints;
            for (int i = 0; i < 100; i += graduationQuantity + 1) {
                if (mSelectedPoints.size() > i + 1) {
                    mSelectedPoints.addAll(i + 1, getMorePoints(mSelectedPoints.get(i), mSelectedPoints.get(i + 1), graduationQuantity));
                }
            }
        }
    }

    private void showProgress() {
        if (mContext != null) {
            mContext.showDialog(false, mContext.getString(R.string.string_processing));
        }
    }

    /**
     * Called from handleSelectionMode on ACTION_DOWN.
     */
    public abstract void onTouchDown();

    /**
     * Called from onTouchModeChanged for every mode except TOUCH_ZOOM.
     */
    public abstract void onFilterChange();

    /**
     * Refreshes the preview from the current mask; called from both the main thread and the
     * executor thread, with true after setBitmap and size changes and false after mask edits.
     */
    protected abstract void updateFilter(boolean update);

    /**
     * Stroke width is the brush radius times 4 dp, so the default radius 10 draws a 40 dp line;
     * select paints white (mask 255) and erase paints black (mask 0).
     */
    protected void configureBrush() {
        float px = com.brinoto.util.Utils.dpToPx(mContext, 4);
        mMaskSelectionPaint = new Paint();
        mMaskSelectionPaint.setColor(Color.argb(255, 255, 255, 255));
        mMaskSelectionPaint.setStyle(Paint.Style.STROKE);
        mMaskSelectionPaint.setStrokeWidth(mBrushRadius * px);
        mMaskSelectionPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskSelectionPaint.setAntiAlias(true);

        mMaskTransparentPaint = new Paint();
        mMaskTransparentPaint.setColor(Color.argb(255, 0, 0, 0));
        mMaskTransparentPaint.setStyle(Paint.Style.STROKE);
        mMaskTransparentPaint.setStrokeWidth(mBrushRadius * px);
        mMaskTransparentPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskTransparentPaint.setAntiAlias(true);

        mDrawPath = new Path();
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.argb(255, 255, 255, 255));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(px);
    }

    /**
     * Builds the cut-out image: original RGB pixels where mMaskMat is nonzero and black elsewhere,
     * converted to a bitmap and made transparent by eraseColor wherever the mask bitmap is pure
     * black. The result is stored on the application object.
     */
    protected void createCutout() {
        Mat tempMat = new Mat();
        tempMat.create(mOriginalMat.rows(), mOriginalMat.cols(), CvType.CV_8UC3);
        tempMat.setTo(new Scalar(0, 0, 0));
        mOriginalMat.copyTo(tempMat, mMaskMat);
        Bitmap transparentBmp = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), com.brinoto.util.Utils.getConfig(mBitmap));
        // The true flag asks OpenCV to premultiply alpha during conversion.
        Utils.matToBitmap(tempMat, transparentBmp, true);
        transparentBmp = eraseColor(transparentBmp, mMaskBitmap, Color.BLACK);
        BrinoToApplication.getInstance().setCutoutBitmap(transparentBmp);
        tempMat.release();
    }

    /**
     * Makes undo, redo and smoothing skip the Gaussian blur, and makes undo and redo rebuild the
     * cut-out bitmap.
     */
    public void enableCutOutMode() {
        mEnableCutOutMode = true;
    }

    public int getBrushRadiusProgress() {
        return mBrushRadiusProgress;
    }

    /**
     * Returns the last brush mode, which switching to TOUCH_ZOOM does not overwrite.
     */
    public TouchMode getDefaultTouchMode() {
        return mLastTouchMode;
    }

    public int getEdgeStrengthProgress() {
        return mEdgeStrengthProgress;
    }

    public int getSmoothnessRadius() {
        return mSmoothnessRadius;
    }

    public TouchMode getTouchMode() {
        return mTouchMode;
    }

    /**
     * Subclasses pass each touch here with their ScaleUtils, which onDraw and the magnifier then
     * use for the pan offset and scale. Always returns true so the event is consumed, even outside
     * the brush modes.
     */
    protected boolean handleSelectionMode(ScaleUtils _mScaleUtils, MotionEvent motionEvent) {
        mScaleUtils = _mScaleUtils;
        mCurrentScale = mScaleUtils.getCurrentScale();
        if (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Every event of the stroke, including ones outside the bitmap, is recorded.
                mSelectedPoints.add(new org.opencv.core.Point(x, y));
                mSelectedPoint = new org.opencv.core.Point(x, y);
                isPointSelectionOn = true;

                float newX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
                float newY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);

                float left = newX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
                float top = newY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A new stroke starts a fresh path; the finished one was already
                        // rasterised into the mask by onDraw.
                        mDrawPath.reset();
                        mDrawPath.moveTo(x, y);
                        onTouchDown();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves outside the drawn bitmap are ignored and also skip the
                        // mLastX/mLastY update, so the next inside move curves from the last
                        // inside point.
                        if (x < left || y < top || x > (newX + mBitmapWidth / 2f * mCurrentScale / mXScaleFactor) ||
                                y > (newY + mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)) {
                            return true;
                        }
                        isDrawn = true;
                        // Curving to the midpoint with the previous point as control smooths the
                        // line between touch samples.
                        mDrawPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mDrawPath.reset();
                        isPointSelectionOn = false;
                        // A tap without movement never sets isDrawn, so it changes nothing in the
                        // filter.
                        if (isDrawn) {
                            applyCutout();
                        }
                        isDrawn = false;
                        invalidate();
                        break;
                }
                mLastX = x;
                mLastY = y;
        }
        return true;
    }

    /**
     * Both queries go to the native filter, so they need setBitmap to have created it.
     */
    public boolean isRedoModeAvailable() {
        return mCutOutFilter.isRedoModeAvailable();
    }

    public boolean isUndoModeAvailable() {
        return mCutOutFilter.isUndoModeAvailable();
    }

    /**
     * isDestroyed lets the setup task skip the filter and Mats if it runs after this.
     */
    public synchronized void onDestroy() {

        // Resources are freed under the same lock the setup task holds, so that task either
        // finishes first or waits and then sees isDestroyed.
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            mMaskBitmap.recycle();
        }
        if (mCutOutFilter != null) {
            mCutOutFilter.delete();
        }

        if (mMaskMat != null) {
            mMaskMat.release();
        }
        if (mOriginalMat != null) {
            mOriginalMat.release();
        }

        if (mMaskRGBAMat != null) {
            mMaskRGBAMat.release();
        }

        isDestroyed = true;
    }

    /**
     * Brush strokes reach mMaskBitmap only here: each redraw replays the whole current path onto
     * the mask in bitmap coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTouchMode == null)
            return;

        float newX, newY, left, top;

        switch (mTouchMode) {
            case MANUAL_SELECT_MODE:
                newX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
                newY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);

                left = newX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
                top = newY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;

                Canvas tempCanvas1 = new Canvas(mMaskBitmap);
                // Scale then translate maps view point (x, y) to ((x - left) * factor / scale,
                // ...); with factor 2, scale 1 and left 0, view x 100 lands on bitmap x 200.
                tempCanvas1.scale(mXScaleFactor / mCurrentScale, mYScaleFactor / mCurrentScale);
                tempCanvas1.translate(-left, -top);
                tempCanvas1.drawPath(mDrawPath, mMaskSelectionPaint);
                // Pushes the freshly painted mask to the preview on every frame of the stroke.
                updateFilter(false);
                break;
            case MANUAL_ERASE_MODE:
                newX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
                newY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);

                left = newX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
                top = newY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;

                Canvas tempCanvas2 = new Canvas(mMaskBitmap);
                tempCanvas2.scale(mXScaleFactor / mCurrentScale, mYScaleFactor / mCurrentScale);
                tempCanvas2.translate(-left, -top);
                tempCanvas2.drawPath(mDrawPath, mMaskTransparentPaint);
                updateFilter(false);
                break;
            default:
                break;
        }
        // The magnifier is drawn on the view's own canvas after the mask update.
        drawCicle(canvas);
    }

    @Override
    public void onProgressUpdate(Enums.SliderType sliderType, int progress, int strength) {
        // Only progress 1 changes anything here; strength 0..100 maps to radius 1..15, e.g. 50
        // gives 50 * 14 / 100 + 1 = 8.
        if (progress == 1) {
            setSmoothnessRadius((strength * 14 / 100) + 1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());

        mViewWidth = (int) (w - xpad);
        mViewHeight = (int) (h - ypad);

        // Uses the bitmap size from setBitmap; the larger ratio is used on both axes so the bitmap
        // fits the view with its aspect kept.
        mXScaleFactor = (float) mBitmapWidth / (float) mViewWidth;
        mYScaleFactor = (float) mBitmapHeight / (float) mViewHeight;

        mXScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        mYScaleFactor = mXScaleFactor;

        mZoomCentreX = mViewWidth / 2;
        mZoomCentreY = mViewHeight / 2;

        // The first call comes from the initial layout and is skipped.
        if (mHasSizeChanged) {
            updateFilter(true);
        }
        mHasSizeChanged = true;
    }

    /** Maps a slider value between 0 and 100 to a brush radius between 1 and 20. */
    @Override
    public void onSlide(int value) {
        mBrushRadiusProgress = value;
        int radius;
        if (mBrushRadiusProgress == 0) {
            radius = 1;
        } else if (mBrushRadiusProgress == 100){
            radius = 20;
        } else {
            // Ceiling keeps any value above 0 at radius 1 or more, e.g. 37 gives ceil(7.4) = 8; 0
            // is special-cased because the formula would give 0.
            radius = (int) Math.ceil(mBrushRadiusProgress * 20f / 100f);
        }

        // Only a changed radius resets the paints and filter.
        if (mBrushRadius != radius) {
            setBrushRadius(radius);
        }
    }

    @Override
    public void onStrengthSlide(int progress) {
        mEdgeStrengthProgress = progress;
        int strength;
        if (mEdgeStrengthProgress == 0) {
            strength = 1;
        } else if (mEdgeStrengthProgress == 100) {
            strength = 20;
        } else {
            // Same mapping as onSlide, from 0..100 to an edge strength of 1..20; e.g. 99 gives
            // ceil(19.8) = 20.
            strength = (int) Math.ceil(mEdgeStrengthProgress * 20f / 100f);
        }
        if (mEdgeStrength != strength) {
            setEdgeStrength(strength);
        }
    }

    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean showUiControl, BaseFilter.FilterType filterType) {
        boolean visible;
        if (touchModeReset || uiControlTools == null) {
            visible = false;
        } else {
            visible = uiControlTools.getVisibility() == View.VISIBLE;
        }
        touchModeReset = false;
        switch (touchMode) {
            case MANUAL_ERASE_MODE:
                mSelectedId = touchMode;
                mTouchMode = mLastTouchMode = TouchMode.MANUAL_ERASE_MODE;
                if (visible) {
                    ((EditFragment) mFragment).showActionBarBrush(true);
                    ((EditFragment) mFragment).showStrengthSelectionView(this, getBrushRadiusProgress(), true);
                }
                break;
            case MANUAL_SELECT_MODE:
                mSelectedId = touchMode;
                mTouchMode = mLastTouchMode = TouchMode.MANUAL_SELECT_MODE;
                if (visible) {
                    ((EditFragment) mFragment).showActionBarBrush(true);
                    ((EditFragment) mFragment).showStrengthSelectionView(this, getBrushRadiusProgress(), true);
                }
                break;
            case TOUCH_ZOOM:
                mTouchMode = TouchMode.TOUCH_ZOOM;
                break;
        }
        if (touchMode != TouchMode.TOUCH_ZOOM) {
            onFilterChange();
        }
    }

    /**
     * On the executor the filter steps forward and writes its mask into mMaskMat, the buttons are
     * updated, the mask is blurred or turned into a cut-out, and the preview update and flag reset
     * are posted back to the main thread.
     */
    public void redo() {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        showProgress();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mCutOutFilter.applyRedoMode();
                mCutOutFilter.getProcessedMaskMat(mMaskMat);
                undoButtonEnable(mCutOutFilter.isUndoModeAvailable());
                redoButtonEnable(mCutOutFilter.isRedoModeAvailable());
                // Blur softens the mask edges for the preview; in cut-out mode the hard mask is
                // kept and the cut-out bitmap is rebuilt instead.
                if(!mEnableCutOutMode) {
                    Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5, 5), 0);
                }
                Utils.matToBitmap(mMaskMat, mMaskBitmap);
                if (mEnableCutOutMode){
                    createCutout();
                }

                // This local Handler shadows the field but also posts to the main looper.
                Handler mHandler = new Handler(mContext.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilter(false);
                        hideProgress();
                        isProcessing = false;
                    }
                });
            }
        });
    }

    /**
     * May be called from the executor thread; the post moves the fragment call to the main thread.
     * mFragment must be an EditFragment.
     */
    public void redoButtonEnable(final boolean isEnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditFragment) mFragment).showRedoEnabled(isEnable);
            }
        });
    }

    /**
     * Must run before touches, undo or redo, since it creates the Mats, mask bitmap, point list
     * and filter those use.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // mOriginalBitmap is only replaced when one was already set; otherwise it stays null.
        if (mOriginalBitmap != null) {
            mOriginalBitmap = bitmap;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The magnifier is a square a quarter of the screen width, e.g. 270 pixels on a 1080-wide
        // display.
        mPreviewWidth = dm.widthPixels / 4;
        mPreviewHeight = mPreviewWidth;

        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        Mat tempMat = new Mat();
        Bitmap bmp32 = mBitmap;
        Utils.bitmapToMat(bmp32, tempMat);
        mOriginalMat = new Mat();
        // The filter and createCutout work on three channels, so alpha is dropped here.
        Imgproc.cvtColor(tempMat, mOriginalMat, Imgproc.COLOR_RGBA2RGB);
        tempMat.release();

        mMaskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), com.brinoto.util.Utils.getConfig(bitmap));
        // A Mat set by a subclass before this call is kept as a preset mask and later passed to
        // the filter; otherwise the mask starts all zero, so nothing is selected.
        if (mMaskMat == null) {
            mMaskMat = new Mat();
            mMaskMat.create(mMaskBitmap.getHeight(), mMaskBitmap.getWidth(), CvType.CV_8UC1);
            mMaskMat.setTo(new Scalar(0.0));
            mIsMaskPreset = false;
        } else {
            mIsMaskPreset = true;
        }

        Utils.matToBitmap(mMaskMat, mMaskBitmap);
        mMaskRGBAMat = new Mat();
        mMaskRGBAMat.create(mMaskMat.rows(), mMaskMat.cols(), CvType.CV_8UC4);


        // The filter is created once; later setBitmap calls do not pass the new mOriginalMat to
        // it.
        if (mCutOutFilter == null) {
            mCutOutFilter = new EdgePreservingGrabCutPointFilter();
            // Setup is queued on the single executor thread, so it completes before any stroke,
            // undo or redo task submitted afterwards.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (MaskCutoutView.this) {
                        if (isDestroyed) {
                            return;
                        }
                        mCutOutFilter.setOriginalMat(mOriginalMat);
                        // Radius is passed with the square root of the current zoom, e.g. scale 4
                        // gives 2.
                        mCutOutFilter.setBrushRadius(mBrushRadius , (float) Math.sqrt(mCurrentScale));
                        mCutOutFilter.setEraseRadius(mBrushRadius , (float) Math.sqrt(mCurrentScale));
                        mCutOutFilter.setEdgeStrength(mEdgeStrength);
                        if (mIsMaskPreset) {
                            mCutOutFilter.setManualBrushMask(mMaskMat);
                        }

                        mInitSuccess = true;
                    }
                }
            });

        }
        mSelectedPoints = new ArrayList<>();
        updateFilter(true);
    }

    /**
     * Before setup finishes only the paints change; the setup task reads mBrushRadius when it
     * runs, so it still picks up the latest value.
     */
    public void setBrushRadius(int radius) {
        mBrushRadius = radius;
        if(mInitSuccess && mCutOutFilter != null) {
            mCutOutFilter.setBrushRadius(mBrushRadius, (float) Math.sqrt(mCurrentScale));
            mCutOutFilter.setEraseRadius(mBrushRadius, (float) Math.sqrt(mCurrentScale));
        }

        // Keeps the stroke width at radius times 4 dp, as in configureBrush.
        float px = com.brinoto.util.Utils.dpToPx(mContext, 4);
        if(mMaskSelectionPaint != null) {
            mMaskSelectionPaint.setStrokeWidth(mBrushRadius * px);
        }
        if(mMaskTransparentPaint != null) {
            mMaskTransparentPaint.setStrokeWidth(mBrushRadius * px);
        }
   }

    public void setEdgeStrength(int strength) {
        mEdgeStrength = strength;
        if(mCutOutFilter != null) {
            mCutOutFilter.setEdgeStrength(mEdgeStrength);
        }
    }

    public void setFirstTouchListener(Interfaces.FirstTouchListener firstTouchListener) {
        mFirstTouchListener = firstTouchListener;
    }

    /**
     * Only a changed radius triggers work: the current mask is re-smoothed on the executor behind
     * a progress dialog.
     */
    protected void setSmoothnessRadius(int smoothnessRadius) {
        if (mSmoothnessRadius != smoothnessRadius) {
            mSmoothnessRadius = smoothnessRadius;
            showProgress();
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    applyFilterOnProcessedMask();
                    hideProgress();
                }
            });
        }
    }

    public void setToolMode(TouchMode touchMode) {
        mTouchMode = touchMode;
    }

    /**
     * Mirror of redo but steps the filter back; isProcessing drops any further undo or redo until
     * the main-thread post completes.
     */
    public void undo() {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        showProgress();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                mCutOutFilter.undoFilter();
                mCutOutFilter.getProcessedMaskMat(mMaskMat);
                undoButtonEnable(mCutOutFilter.isUndoModeAvailable());
                redoButtonEnable(mCutOutFilter.isRedoModeAvailable());
                if(!mEnableCutOutMode) {
                    Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5, 5), 0);
                }
                Utils.matToBitmap(mMaskMat, mMaskBitmap);
                if (mEnableCutOutMode){
                    createCutout();
                }

                Handler mHandler = new Handler(mContext.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilter(false);
                        hideProgress();
                        isProcessing = false;
                    }
                });
            }
        });
    }

    /**
     * Same threading as redoButtonEnable, for the undo button.
     */
    public void undoButtonEnable(final boolean isEnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditFragment) mFragment).showUndoEnabled(isEnable);
            }
        });
    }

    /**
     * Only replaces the bitmap read by the magnifier and by createCutout's size; the Mats, filter
     * and stored sizes from setBitmap stay unchanged.
     */
    public void updateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
