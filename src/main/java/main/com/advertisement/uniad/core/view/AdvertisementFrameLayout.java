/*
 * FrameLayout whose height can follow its measured width: setAspectRatio stores a width-to-height
 * pair and onMeasure rewrites the height spec from it until clearSizeRatio turns it off.
 */
package main.com.advertisement.uniad.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * 这是一种简单封装了aspect ratio 设置的FrameLayout，用作广告容器。
 */
public class AdvertisementFrameLayout extends FrameLayout {
    private int mSuggestedWith = -1;
    private int mSuggestedHeight = -1;
    /**
     * When false, measuring is plain FrameLayout behaviour.
     */
    private boolean mIsRatioSet = false;
    public AdvertisementFrameLayout(Context context) {
        super(context);
    }

    public AdvertisementFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int width, int height) {
        mSuggestedWith = width;
        mSuggestedHeight = height;
        mIsRatioSet = true;
    }

    public boolean isRatioSet() {
        return mIsRatioSet;
    }

    public void clearSizeRatio() {
        mIsRatioSet = false;
        mSuggestedHeight = -1;
        mSuggestedWith = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mIsRatioSet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int specSize = MeasureSpec.getSize(widthMeasureSpec);

            if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
                // Integer arithmetic truncates: a 16:9 ratio on a 1080 width gives 1080 * 9 / 16 =
                // 607. The height spec reuses the width's mode, so an AT_MOST width yields an
                // AT_MOST height.
                int target = specSize * mSuggestedHeight / mSuggestedWith;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(target, mode);
            } else {
                // With an UNSPECIFIED width there is no size to scale, so the original specs are
                // measured unchanged.
                Log.e("adman", "Error, ratio is set but layout go wrong");
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
