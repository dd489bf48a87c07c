/*
 * Checks the editor's adjust tool through the shared EditorScreen rule. A VIP user opens tool 5,
 * picks the contrast control and drags the two-way slider; the test then reads the result back
 * from the layer group filter's Adjustment. A user without VIP gets an upsell dialog, and the
 * adjust controls are never added to the panel.
 */
package com.brinoto.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinoto.R;
import com.brinoto.colorpicker.TwoWaySlider;
import com.brinoto.features.BaseFilter;
import com.brinoto.features.adjustment.Adjustment;
import com.brinoto.view.customviews.UiControlTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The editor's adjust tool (UiControlTools "adjust" module and the two-way slider), a VIP tool. */
@RunWith(RobolectricTestRunner.class)
public class AdjustmentToolTest {

    @Rule
    public final EditorScreen mScreen = new EditorScreen();

    @Test
    public void slidAdjustmentReachesTheLayerGroupForAVipUser() {
        // VIP must be signed in before the tap; otherwise the tool shows the upsell instead of the
        // panel.
        EditorScreen.signInVip();
        mScreen.tapTool(5);
        ViewGroup panel = mScreen.activity.findViewById(R.id.bottomToolbarSlider);
        // The child with id 1 inside UiControlTools is the control that the assert below shows
        // selects CONTRAST.
        EditorScreen.find(panel, UiControlTools.class).findViewById(1).performClick();
        EditorScreen.idle(300);
        assertEquals(BaseFilter.FilterType.CONTRAST, mScreen.editor.videoLayerGroupFilter.getAdjustmentType());

        TwoWaySlider slider = mScreen.activity.findViewById(R.id.twoWaySlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The slider needs a real 400x40 layout, or the touch x-coordinates have no width to map
        // onto.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 40);
        long now = SystemClock.uptimeMillis();
        // The touch goes down at x=200, the centre of the track, and comes up at x=300, three
        // quarters along; on -100..100 that is about 50, so the assert allows 40–60.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 20, 0));

        // A drag to three quarters of the slider (-100..100) raises the contrast only.
        Adjustment adjustment = mScreen.editor.videoLayerGroupFilter.getAdjustment();
        assertTrue(adjustment.flipContrast > 40 && adjustment.flipContrast < 60);
        assertEquals(0, adjustment.flipBrightness);
    }

    @Test
    public void adjustToolOffersVipToANonVipUser() {
        // No signInVip here, so the user is the one EditorScreen's cleanup leaves, with no VIP.
        mScreen.tapTool(5);

        assertNotNull(ShadowDialog.getLatestDialog());
        // The panel holds no UiControlTools, so the adjust controls were never opened.
        assertNull(EditorScreen.find(mScreen.activity.findViewById(R.id.bottomToolbarSlider), UiControlTools.class));
    }
}
