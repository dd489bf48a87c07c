package com.brinoto.activities;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicator bound to a ViewPager, itself also a ViewPager.j.
 */
public interface PageIndicator extends ViewPager.j {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.j listener);

    void notifyDataSetChanged();
}
