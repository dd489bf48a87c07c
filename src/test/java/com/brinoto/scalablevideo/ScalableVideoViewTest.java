/*
 * Checks the matrix ScalableVideoView computes for a video shown in a fixed 100x100 view, for the
 * crop and stretch scale types.
 */
package com.brinoto.scalablevideo;

import android.app.Application;
import android.graphics.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScalableVideoViewTest {

    /**
     * Measures and lays out the view at exactly 100x100 before the video size arrives, so the
     * transform is computed against a known view size. The player argument is null.
     */
    private static float[] transformOf(ScalableType type, int videoWidth, int videoHeight) {
        ScalableVideoView view = new ScalableVideoView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.setScalableType(type);
        view.onVideoSizeChanged(null, videoWidth, videoHeight);
        float[] values = new float[9];
        view.getTransform(new Matrix()).getValues(values);
        return values;
    }

    @Test
    public void centerCropCoversTheViewAndCutsTheOverflowEvenly() {
        // A 2:1 video in a square view is scaled to 200x100: twice as wide as the view, centred.
        float[] values = transformOf(ScalableType.CENTER_CROP, 200, 100);

        assertEquals(2f, values[Matrix.MSCALE_X], 1e-4f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 1e-4f);
        // The overflow is 200 - 100 = 100 pixels, cut half on each side, so the shift is -50.
        assertEquals(-50f, values[Matrix.MTRANS_X], 1e-4f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 1e-4f);
    }

    @Test
    public void noneStretchesTheVideoOverTheView() {
        float[] values = transformOf(ScalableType.NONE, 200, 100);

        // Identity scale leaves the video stretched to the view's 100x100, whatever its 2:1 shape.
        assertEquals(1f, values[Matrix.MSCALE_X], 1e-4f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 1e-4f);
    }
}
