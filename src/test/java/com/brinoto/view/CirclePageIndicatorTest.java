/*
 * Checks that a CirclePageIndicator bound to a ViewPager forwards page selections to listeners
 * added on the indicator itself. A minimal three-page adapter gives the pager something to select.
 * Moving to page 2 must reach the listener exactly once, with position 2.
 */
package com.brinoto.view;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CirclePageIndicatorTest {

    @Test
    public void passesPageSelectionsOnToItsListeners() {
        Application context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        // Each page is a bare View that serves as its own key object, which is why
        // isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(context);
        final List<Integer> selected = new ArrayList<>();
        // The indicator is bound first, and the listener is added to the indicator rather than the
        // pager, so a callback can only come through the indicator's forwarding.
        indicator.setupWithViewPager(pager);
        indicator.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // Passing false skips the scroll animation, so onPageSelected fires during this call.
        pager.setCurrentItem(2, false);

        // Exactly one entry: the selection is forwarded once, not once per path.
        assertEquals(1, selected.size());
        assertEquals(Integer.valueOf(2), selected.get(0));
    }
}
