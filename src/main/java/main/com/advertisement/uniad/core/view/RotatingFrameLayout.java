/*
 * Rotates which child is drawn on top: setAdapter adds the adapter's views plus a trailing
 * background view, and a Handler message every interval advances mCurrentFrontItem, which
 * getChildDrawingOrder draws last. Rotation runs only while a positive interval is set, children
 * exist and the view is attached; attaching, setAdapter and setRotatingInterval each restart the
 * timer, and detaching cancels it.
 */
package main.com.advertisement.uniad.core.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 轮播展示多个广告View的FrameLayout，每隔固定时间把下一个子View绘制到最前面
 */
public class RotatingFrameLayout extends FrameLayout implements Handler.Callback {
    private int mRotatingInterval = 0;
    private View mBackgroundView;
    private Handler mHandler;
    /**
     * Child index of the item drawn on top; it cycles over the item children and never reaches the
     * background view.
     */
    private int mCurrentFrontItem = 0;

    public RotatingFrameLayout(Context context) {
        super(context);
    }

    public RotatingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 主动设置广告的轮播间隔，小于等于0时停止轮播
     */
    public void setRotatingInterval(int rotatingInterval) {
        this.mRotatingInterval = rotatingInterval;

        // A non-positive interval drops the Handler entirely, so later starts do nothing until a
        // positive interval is set.
        if (mRotatingInterval <= 0) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } else if (mHandler == null) {
            mHandler = new Handler(this);
        }
        startIfNecessary();
    }

    public void setAdapter(RotatingFrameViewAdapter rotatingFrameViewAdapter) {
        removeAllViews();

        mCurrentFrontItem = 0;
        int itemCount = rotatingFrameViewAdapter.getItemCount();

        if (itemCount > 0) {
            setChildrenDrawingOrderEnabled(true);
            // 为了能够让广告轮播起来，这里需要引入一个背景View
            if (mBackgroundView == null) {
                mBackgroundView = new FrameLayout(this.getContext());
            } else if (mBackgroundView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mBackgroundView.getParent();
                parent.removeView(mBackgroundView);
            }

            // Items are added in reverse, so adapter index 0 becomes the last item child and the
            // last adapter index becomes child 0, the first one shown on top.
            for (int i = itemCount - 1; i > -1; --i) {
                View child = rotatingFrameViewAdapter.createView(this, i);
                this.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Added last, the background sits at index itemCount, outside the range
            // mCurrentFrontItem cycles through.
            addView(mBackgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            startIfNecessary();
        } else {
            setChildrenDrawingOrderEnabled(false);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // The front item takes the final drawing slot and the others shift up past it, so the
        // background is always drawn just before it. Example with three items and front 1: order
        // 0, 2, 3 (background), 1.
        if (drawingPosition == childCount - 1) {
            return mCurrentFrontItem;
        } else {
            return drawingPosition >= mCurrentFrontItem ? drawingPosition + 1 : drawingPosition;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startIfNecessary();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopIfNecessary();
    }

    private void startIfNecessary() {
        if (mHandler != null && getChildCount() > 0) {
            // Clearing first keeps at most one pending rotation message however often this is
            // called.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0x1, mRotatingInterval);
        }
    }

    private void stopIfNecessary() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Excludes the background view; with no children the count is not positive and no further
        // message is posted.
        int rotatingCount = getChildCount() - 1;

        if (rotatingCount > 0) {
            // With three items the front index goes 0, 1, 2, 0.
            mCurrentFrontItem = (mCurrentFrontItem + 1) % rotatingCount;

            int nextEventTIme = mRotatingInterval;

            // 如果切换到的子View不可见，10ms之后就切换到下一个
            if (mCurrentFrontItem < getChildCount() && getChildAt(mCurrentFrontItem).getVisibility() == View.GONE) {
                nextEventTIme = 10;
            }

            mHandler.sendEmptyMessageDelayed(0x1, nextEventTIme);
            invalidate();
        }

        return true;
    }

    /**
     * 提供轮播的子View
     */
    public interface RotatingFrameViewAdapter {
        View createView(ViewGroup parent, int idx);

        int getItemCount();
    }
}
