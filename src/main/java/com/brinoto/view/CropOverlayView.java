/*
 * Shows a crop rectangle over an image and turns it into a cropped bitmap. setBitmap stores the
 * source and its aspect ratio, and onMeasure then sizes the view to that ratio. On the first draw,
 * a FixedRectangleShapeManager is created from that bitmap, the canvas size and the box listener,
 * and it draws the box and takes every later touch. Each crop method scales the box's start and
 * end from view units to bitmap pixels using bitmap size divided by view size. The results are
 * then clamped to the bitmap's bounds.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.brinoto.R;
import com.brinoto.activities.AppBaseActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.FixedRectangleShapeManager;

public class CropOverlayView extends View implements View.OnTouchListener {

    /**
     * Canvas height, updated on every draw.
     */
    private int mHeight;
    /**
     * Canvas width, updated on every draw.
     */
    private int mWidth;
    /**
     * Source image. The crop methods read it, so setBitmap must be called before any crop.
     */
    private Bitmap mBitmap;
    private FixedRectangleShapeManager mFixedRectangleShapeManager;
    /**
     * Only reaches the manager if set before the first onDraw, because the manager captures it
     * once at construction.
     */
    private FixedRectangleShapeManager.OnBoxSizeChangeListener mOnBoxSizeChangeListener;
    /**
     * Width divided by height of the bitmap. 0 means no bitmap yet, and onMeasure then uses the
     * parent's specs unchanged.
     */
    private float mBitmapRatio = 0;
    /**
     * The value is only stored here. The manager gets it through setRatio only once the manager
     * exists.
     */
    private float mRectRatio = 1;
    private AppBaseActivity mContext;


    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires this view to be inflated inside an AppBaseActivity; the async crop
        // uses it to show the processing dialog.
        mContext = (AppBaseActivity) context;
        // A View normally skips onDraw when it has no background; without this the box would never
        // be drawn.
        setWillNotDraw(false);
        setOnTouchListener(this);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    public Bitmap applyCrop() {
        // The box coordinates are relative to the image view's size, so that view's width and
        // height set the view-to-bitmap scale.
        int viewwidth = BrinoToApplication.getInstance().getGPUImageView().getWidth();
        int viewHeight = BrinoToApplication.getInstance().getGPUImageView().getHeight();
        return applyCrop(viewwidth, viewHeight);
    }

    /**
     * Resizes the given bitmap to the box's on-screen size, end minus start. For example, a box
     * from (100,50) to (400,350) gives 300x300. The input comes back unchanged while no box
     * exists.
     */
    public Bitmap applyCropAndScale(Bitmap outputBitmap) {
        if (mFixedRectangleShapeManager != null && mFixedRectangleShapeManager.getStart() != null &&
                mFixedRectangleShapeManager.getEnd() != null) {
            outputBitmap = Bitmap.createScaledBitmap(outputBitmap, (int) (mFixedRectangleShapeManager.getEnd().x
                    - mFixedRectangleShapeManager.getStart().x), (int) (mFixedRectangleShapeManager.getEnd().y - mFixedRectangleShapeManager.getStart().y), true);
        }
        return outputBitmap;
    }

    public float getBitmapRatio() {
        return mBitmapRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();
        if (mFixedRectangleShapeManager == null) {
            // Created lazily here because the canvas size is only known at draw time.
            mFixedRectangleShapeManager = new FixedRectangleShapeManager(mContext, mBitmap, mHeight, mWidth,
                    mOnBoxSizeChangeListener);
        }

        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmapRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Fit the view inside the available space keeping the bitmap's aspect ratio.
            if (width / mBitmapRatio < height) {
                height = Math.round(width / mBitmapRatio);
            } else {
                width = Math.round(height * mBitmapRatio);
            }

            // EXACTLY forces the computed size, so the box area matches the bitmap's shape.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouched = false;
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.onTouch(event);
            isTouched = true;
            invalidate();
        }
        return isTouched;
    }

    public void setBitmap(Bitmap bitmap) {
        // Float division keeps the fractional ratio; integer division would turn 4000/3000 into 1.
        mBitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        mBitmap = bitmap;
    }

    public void setOnBoxChangeListener(FixedRectangleShapeManager.OnBoxSizeChangeListener onBoxChangeListener) {
        mOnBoxSizeChangeListener = onBoxChangeListener;
    }

    public void setRatio(float ratio) {
        mRectRatio = ratio;
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.setRatio(ratio);
        }
    }

    public Bitmap applyCrop(float devWidth, float devHeight) {
        int imageHeight = mBitmap.getHeight();
        int imageWidth = mBitmap.getWidth();
        // Example: a 2000 px wide bitmap in a 1000 px wide view gives a factor of 2, so a box x
        // from 100 to 400 maps to startX 200 and width 800-200 = 600.
        float widthRatio = imageWidth / devWidth;
        float heightRatio = imageHeight / devHeight;

        float widthFactor = widthRatio;
        float heightFactor = heightRatio;

        // With no box drawn, the whole source bitmap is returned rather than a copy.
        if (mFixedRectangleShapeManager.getStart() == null || mFixedRectangleShapeManager.getEnd() == null) {
            return mBitmap;
        }

        float startX = mFixedRectangleShapeManager.getStart().x * widthFactor;
        float startY = mFixedRectangleShapeManager.getStart().y * heightFactor;
        float width = widthFactor * mFixedRectangleShapeManager.getEnd().x - startX;
        float height = heightFactor * mFixedRectangleShapeManager.getEnd().y
                - startY;
        // Clamp the crop so it doesn't go past the bitmap's bounds.
        if (imageHeight <= (int) height + (int) startY) {
            height = (imageHeight - (int) startY);
        }
        if (imageWidth <= (int) width + (int) startX) {
            width = (imageWidth - (int) startX);
        }
        return Bitmap.createBitmap(mBitmap, (int) startX, (int) startY, (int) width,
                (int) height);
    }

    /**
     * Like setRatio, but it also passes clearClip and a crop origin on to the manager.
     */
    public void setRatio(float ratio, boolean clearClip, int cropX, int cropY) {
        mRectRatio = ratio;
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.setRatio(ratio, clearClip, cropX, cropY);
        }
    }

    /**
     * Crops on a background thread and delivers the result to the callback on the main thread; the
     * bitmap argument is not read, and mBitmap is cropped.
     */
    public void applyCrop(Bitmap bitmap, final float devWidth, final float devHeight,
                          final Interfaces.OnBitmapRetrieved onBitmapRetrieved) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(false, mContext.getString(R.string.string_processing));
                final Bitmap finalBitmap;
                int imageHeight = mBitmap.getHeight();
                int imageWidth = mBitmap.getWidth();
                float widthRatio = imageWidth / devWidth;
                float heightRatio = imageHeight / devHeight;

                float widthFactor = widthRatio;
                float heightFactor = heightRatio;

                if (mFixedRectangleShapeManager.getStart() == null || mFixedRectangleShapeManager.getEnd() == null) {
                    finalBitmap = mBitmap;
                } else {
                    float startX = mFixedRectangleShapeManager.getStart().x * widthFactor;
                    float startY = mFixedRectangleShapeManager.getStart().y * heightFactor;
                    float width = widthFactor * mFixedRectangleShapeManager.getEnd().x - startX;
                    float height = heightFactor * mFixedRectangleShapeManager.getEnd().y
                            - startY;

                    int cropX = (int) startX;
                    int cropY = (int) startY;

                    // Here the size comes from the manager's current rectangle scaled by bitmap
                    // size over the manager's image size, while the origin still comes from start.
                    RectF currentRect = mFixedRectangleShapeManager.getCurrentRect();
                    int actualImageWidth = mFixedRectangleShapeManager.getImageWidth();
                    int actualImageHeight = mFixedRectangleShapeManager.getImageHeight();

                    // Example: rect width 300.5, bitmap 2000, manager image 1000 gives (int)601.0
                    // = 601, which the even step raises to 602.
                    int cropWidth = (int) (currentRect.width() * mBitmap.getWidth() / actualImageWidth);
                    int cropHeight = (int) (currentRect.height() * mBitmap.getHeight() / actualImageHeight);

                    // Keep crop dimensions even.
                    if (cropWidth % 2 != 0)
                        cropWidth += 1;
                    if (cropHeight % 2 != 0)
                        cropHeight += 1;

                    // Clamping comes after the round-up, so an even size bumped past the edge is
                    // pulled back inside and may end up odd.
                    if (imageHeight <= (cropY + cropHeight)) {
                        cropHeight = (imageHeight - cropY);
                    }

                    if (imageWidth <= (cropX + cropWidth)) {
                        cropWidth = imageWidth - cropX;
                    }

                    // A recycled bitmap cannot be read, so the result is null and the callback
                    // gets an error instead.
                    if (!mBitmap.isRecycled()) {
                        finalBitmap = Bitmap.createBitmap(mBitmap, cropX, cropY, cropWidth, cropHeight);
                    } else {
                        finalBitmap = null;
                    }
                }
                // Callbacks run on the main looper so receivers can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onBitmapRetrieved != null) {
                            if (finalBitmap != null)
                                onBitmapRetrieved.onSuccessfulResponse(finalBitmap);
                            else
                                onBitmapRetrieved.onErrorResponse(new VolleyError());
                        }
                    }
                });
            }
        }).start();
    }
}
