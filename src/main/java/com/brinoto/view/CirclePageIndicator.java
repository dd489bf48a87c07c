/*
 * Draws one dot per adapter page, centered in the padded area, with a filled dot placed at the
 * current page plus the scroll offset so it slides between dots during a swipe. The view registers
 * itself as the pager's page-change listener and observes the adapter's data, so a change in the
 * page count remeasures and redraws it. Each page event updates mCurrentPage and mPageOffset,
 * which onDraw reads, and is then forwarded to the extra listeners. The adapter is read only in
 * setupWithViewPager, so a later adapter swap on the pager is not seen until that method is called
 * again.
 */
package com.brinoto.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brinoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled; the filled dot
 * slides with the pager while it scrolls. It passes the pager's page events on to the listeners
 * added with {@link #addOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Dot radius and the space between neighbouring dots, in dp; the constructor converts both to
     * pixels.
     */
    private static final float RADIUS_DP = 3.5f;
    private static final float GAP_DP = 8f;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCurrentPage;
    /**
     * Fraction of the way from mCurrentPage to the next page, 0 when the pager is settled.
     */
    private float mPageOffset;
    /**
     * Extra listeners, kept in the order added and without duplicates.
     */
    private final List<ViewPager.OnPageChangeListener> mListeners = new ArrayList<>();
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    /**
     * Remeasures as well as redraws, because the measured width depends on the page count.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.view_indicator_selected));
        mUnselectedPaint.setColor(ContextCompat.getColor(context, R.color.view_indicator_unselected));
    }

    /**
     * Follows the given pager: one dot per page of its adapter, the current item selected.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and adapter first so they stop updating this view.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = viewPager;
        // A null pager, or one without an adapter, leaves zero dots.
        mAdapter = viewPager == null ? null : viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            mCurrentPage = viewPager.getCurrentItem();
        }
        // Reset so the filled dot sits exactly on the current item until the pager scrolls.
        mPageOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Null and already-added listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        // Iterates a copy so a listener that calls addOnPageChangeListener during the callback
        // does not break the loop.
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already moves the dot, so the selected page is applied
        // only when no offset is pending; this stops the dot from jumping ahead of the swipe.
        if (mPageOffset == 0f) {
            mCurrentPage = position;
            invalidate();
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops, the dot snaps to the pager's current item with no offset.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0f;
            invalidate();
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is count dots plus count - 1 gaps; 3 dots at density 2 take 3 × 14 + 2 × 16 = 74
        // px.
        float dotsWidth = count > 0 ? count * 2 * mRadius + (count - 1) * mGap : 0;
        int width = (int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float dotsWidth = count * 2 * mRadius + (count - 1) * mGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centers the row in the padded width; startX is the first dot's center, one radius in
        // from the row's left edge.
        float startX = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + mRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, centerY, mRadius, mUnselectedPaint);
        }
        // Clamped so a current page past the last dot, e.g. after the adapter shrinks, still draws
        // on the last dot. With offset 0.5 from page 1, the dot sits halfway between dots 1 and 2.
        float selectedX = startX + (Math.min(mCurrentPage, count - 1) + mPageOffset) * step;
        canvas.drawCircle(selectedX, centerY, mRadius, mSelectedPaint);
    }
}
