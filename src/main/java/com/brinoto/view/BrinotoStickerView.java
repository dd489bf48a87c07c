/*
 * Places a resizable, rotatable sticker frame inside a full-size inflated layout, sizing it from
 * XML attributes or from the shared cutout bitmap. Clicks on the inner ZoomLayout are re-sent to
 * the outer listener with this view as the source, and the frame's push-button handle drives
 * resize and rotation through PushBtnTouchListener. Positioning happens lazily: the first
 * onMeasure after layout params exist calls setParamsForView, which resolves a target size and
 * hands it to setViewToAttr. That method sets the frame's size once and its margins on every run.
 * setParentWidthHeight clears the once-only flag so the next measure positions the frame again.
 */
package com.brinoto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;

public class BrinotoStickerView extends LinearLayout implements View.OnClickListener {
    private float mPushImageHeight;
    private float mPushImageWidth;
    private float mCustomHeight;
    private float mCustomWidth;
    private boolean mCenterInParent = true;
    private int mLeft = 0;
    private int mTop = 0;
    private float mImageHeight;
    private float mImageWidth;
    private String mViewType = "";
    private OnClickListener mOnClickListener;
    /**
     * Pixels per density-independent pixel, used to scale the attribute defaults.
     */
    private float _1dp;
    private int mParentHeight = -1;
    private int mParentWidth = -1;
    /**
     * Set by the first setViewToAttr; after that the frame keeps its current width and height and
     * only its margins are recomputed.
     */
    private boolean mParentDimSet = false;
    /**
     * Limits setParamsForView to one run per setParentWidthHeight call instead of one per measure
     * pass.
     */
    private boolean hasSetParamsForView = false;
    private ZoomLayout mZoomLayout;
    private boolean isCustomDimensions;

    public BrinotoStickerView(Context context) {
        this(context, null);
    }

    public BrinotoStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrinotoStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _1dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
        View view = View.inflate(context, R.layout.brinoto_sticker_view, null);
        // -1 is MATCH_PARENT for both dimensions, so the inflated layout fills this view.
        addView(view, -1, -1);
        mZoomLayout = view.findViewById(R.id.llFrameLayout);
        parseAttr(context, attrs);
        View btnScale = mZoomLayout.findViewById(R.id.imgPush);
        // The handle listener is created after parseAttr, so mViewType already holds the XML
        // value.
        PushBtnTouchListener pushBtnTouchListener = new PushBtnTouchListener(mZoomLayout, mViewType);
        btnScale.setOnTouchListener(pushBtnTouchListener);
        mZoomLayout.setOnClickListener(this);
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BrinotoStickerView);
        if (array != null) {
            int count = array.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);
                // Attributes are matched by their index within R.styleable.BrinotoStickerView.
                // Reordering the declared attributes would change which field each one sets.
                if (attr == 0) {
                    mCenterInParent = array.getBoolean(attr, true);
                } else if (attr == 2) {
                    mImageHeight = array.getDimension(attr, _1dp * 150);
                } else if (attr == 3) {
                    mImageWidth = array.getDimension(attr, _1dp * 150);
                } else if (attr == 7) {
                    mPushImageWidth = array.getDimension(attr, _1dp * 30);
                } else if (attr == 6) {
                    mPushImageHeight = array.getDimension(attr, _1dp * 30);
                } else if (attr == 4) {
                    mLeft = (int) array.getDimension(attr, _1dp * 0);
                } else if (attr == 8) {
                    mTop = (int) array.getDimension(attr, _1dp * 0);
                } else if (attr == 9) {
                    mViewType = array.getString(attr);
                }
            }
            array.recycle();
        }
        // For image stickers, the XML image size is replaced by a size taken from the cutout
        // bitmap.
        if (!TextUtils.isEmpty(mViewType) && mViewType.equals("image")) {

            Bitmap bitmap = BrinoToApplication.getInstance().getCutoutBitmap();
            if (bitmap != null) {
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                // Both branches reproduce the bitmap's own size. For 400 wide by 300 high, r is
                // 0.75 and the else branch gives width 300 / 0.75 = 400 and height 300.
                float r = ((float) bitmapHeight) / bitmapWidth;
                if (r > 1.0) {
                    mImageHeight = r * bitmapWidth;
                    mImageWidth = bitmapWidth;
                } else {
                    float ratioSide = (float) bitmapHeight / r;
                    mImageWidth = ratioSide;
                    mImageHeight = bitmapHeight;
                }
            } else {
                // With ratio fixed at 1, the else branch runs and the frame becomes a square whose
                // side is stickers_default_height.
                float ratio = 1.0f;
                if (ratio > 1.0) {
                    mImageWidth = getResources().getDimension(R.dimen.stickers_default_height);
                    mImageHeight = ratio * mImageWidth;
                } else {
                    mImageHeight = getResources().getDimension(R.dimen.stickers_default_height);
                    mImageWidth = mImageHeight / ratio;
                }
            }
        }

    }

    private void setImageDim() {

        Bitmap bitmap = BrinoToApplication.getInstance().getCutoutBitmap();
        if (bitmap != null) {
            float h = bitmap.getHeight();
            float w = bitmap.getWidth();
            // Fits the bitmap's aspect ratio to the custom size: tall images keep the custom
            // width, others keep the custom height. A bitmap 300 wide and 600 high with custom
            // width 200 gives ratio 2 and a 200 by 400 frame; custom sizes are first truncated to
            // whole pixels.
            float ratio = h / w;
            float paramWidth = isCustomDimensions ? (int) mCustomWidth : w;
            float paramHeight = isCustomDimensions ? (int) mCustomHeight : h;

            if (ratio > 1.0) {

                float finalSide = paramWidth;
                mImageHeight = ratio * finalSide;
                mImageWidth = finalSide;
            } else {
                float ratioSide = paramHeight / ratio;
                mImageWidth = ratioSide;
                mImageHeight = paramHeight;
            }
        }
    }

    /**
     * If the layout params (width/height) of the layout is match_parent or -1
     */
    private void setParamsForView(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && !hasSetParamsForView) {
            hasSetParamsForView = true;
            // -1 means MATCH_PARENT, so the size offered by the parent's measure spec is used;
            // otherwise the declared layout width or height is taken as is.
            int targetWidth = getLayoutParams().width == -1 ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            int targetHeight = getLayoutParams().height == -1 ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            setViewToAttr(targetWidth, targetHeight);
        }
    }

    private void setViewToAttr(int targetWidth, int targetHeight) {
        if (isCustomDimensions) {
            setImageDim();
        }
        // The cast requires the ZoomLayout to sit in a FrameLayout, since margins are set on these
        // params.
        FrameLayout.LayoutParams imgViewLayoutParams = (FrameLayout.LayoutParams) mZoomLayout.getLayoutParams();
        if (!mParentDimSet) {
            mParentDimSet = true;

            imgViewLayoutParams.width = (int) mImageWidth;
            imgViewLayoutParams.height = (int) mImageHeight;
        }

        int parentH = mParentHeight;
        int parentW = mParentWidth;
        if (mParentHeight == -1 || mParentWidth == -1) {
            parentW = targetWidth;
            // Without dimensions from setParentWidthHeight, the measured size is used, with twice
            // the abc_action_button_min_width dimension taken off the height.
            parentH = targetHeight - getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_button_min_width) * 2;
        }
        int left = 0;
        int top = 0;
        if (mCenterInParent) {
            // Centres using the frame's current params size: a parent 1080 wide and a frame 400
            // wide give left 540 - 200 = 340.
            left = (parentW / 2) - (imgViewLayoutParams.width / 2);
            top = (parentH / 2) - (imgViewLayoutParams.height / 2);
        } else {
            // Only positive XML offsets are applied; zero or a negative value leaves that margin
            // at 0.
            if (mLeft > 0)
                left = mLeft;
            if (mTop > 0)
                top = mTop;
        }

        imgViewLayoutParams.leftMargin = left;
        imgViewLayoutParams.topMargin = top;
        mZoomLayout.updateLayoutParams(imgViewLayoutParams);
    }

    public ViewGroup.LayoutParams getViewLayoutParams() {
        return mZoomLayout.getLayoutParams();
    }

    @Override
    public void onClick(View view) {
        // Forwards with this sticker as the source rather than the inner ZoomLayout that was
        // clicked.
        if (mOnClickListener != null)
            mOnClickListener.onClick(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setParamsForView(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The custom size is read by setImageDim when setViewToAttr next runs, and it changes the
     * frame's size only if that run is the first, since the size is set once.
     */
    public void setCustomImageWidth(boolean isCustomDimensions, float imageWidth, float imageHeight) {
        mCustomWidth = imageWidth;
        mCustomHeight = imageHeight;
        this.isCustomDimensions = isCustomDimensions;
        invalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener mOnClickListener) {
        // Stores the listener instead of registering it on this view; clicks reach it only through
        // the ZoomLayout handler set in the constructor.
        this.mOnClickListener = mOnClickListener;
    }

    public void setParentWidthHeight(int parentWidth, int parentHeight) {
        this.mParentWidth = parentWidth;
        this.mParentHeight = parentHeight;
        // Clearing the flag lets the next onMeasure run setParamsForView again and position the
        // frame with the new parent size.
        hasSetParamsForView = false;
        invalidate();
    }

    public void setScale(float scale) {
        FrameLayout.LayoutParams imgViewLayoutParams = (FrameLayout.LayoutParams) mZoomLayout.getLayoutParams();

        // Scales from the frame's laid-out size, not its params, so repeated calls compound: a 200
        // px frame at scale 1.5 becomes 300 px, truncated to int.
        int targetWidth = ((int) (BrinotoStickerView.this.mZoomLayout.getWidth() * scale));
        int targetHeight = ((int) (BrinotoStickerView.this.mZoomLayout.getHeight() * scale));
        imgViewLayoutParams.width = targetWidth;
        imgViewLayoutParams.height = targetHeight;
        BrinotoStickerView.this.mZoomLayout.setLayoutParams(imgViewLayoutParams);

    }


}
