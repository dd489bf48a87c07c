/*
 * Checks that DynamicHeightImageView sets its height from the width and an aspect ratio, using
 * height = width / ratio. It also checks that an infinite ratio does not produce a height of its
 * own.
 */
package com.brinoto.view;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicHeightImageViewTest {

    /**
     * The width is fixed and the height left unspecified, so the measured height comes only from
     * the view's own rule.
     */
    private static int measureHeight(DynamicHeightImageView view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void heightFollowsTheWidthThroughTheAspectRatio() {
        DynamicHeightImageView view = new DynamicHeightImageView(RuntimeEnvironment.getApplication());

        view.setAspectRatio(2f);
        // A width of 300 with ratio 2 gives 300 / 2 = 150.
        assertEquals(150, measureHeight(view, 300));

        view.setAspectRatio(0.75f);
        // A width of 300 with ratio 0.75 gives 300 / 0.75 = 400.
        assertEquals(400, measureHeight(view, 300));
    }

    @Test
    public void unusableRatioLeavesTheHeightToTheLayout() {
        DynamicHeightImageView view = new DynamicHeightImageView(RuntimeEnvironment.getApplication());

        // A search result without a preview height gives width / 0 = Infinity.
        view.setAspectRatio(300f / 0);

        // With no image set and an unspecified height spec, 0 is the height the test expects when
        // the ratio can't be used.
        assertEquals(0, measureHeight(view, 300));
    }
}
