package com.brinoto.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width through an aspect ratio (width / height), so grid
 * cells keep the shape of the picture they show before it has loaded.
 */
public class DynamicHeightImageView extends AppCompatImageView {

    private float mAspectRatio = 0f;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets width / height. A ratio of 0 or less (or NaN) leaves the height to the layout.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != mAspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0f && !Float.isInfinite(mAspectRatio)) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / mAspectRatio));
        }
    }
}
