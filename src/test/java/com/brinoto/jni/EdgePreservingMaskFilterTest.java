/*
 * Checks the native edge-preserving mask brush on a 90x90 picture with a dark left half and a
 * light right half, including undo of committed masks.
 */
package com.brinoto.jni;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EdgePreservingMaskFilterTest {

    @Before
    public void loadLibraries() {
        NativeLibs.load();
    }

    /** A brush dab stops at the edge between dark and light; a manual dab does not; undo drops a commit. */
    @Test
    public void brushStopsAtEdgesAndCommitsUndo() {
        Mat image = new Mat(90, 90, CvType.CV_8UC3, new Scalar(20, 20, 20));
        // The edge lies between column 44 (dark) and column 45 (light), the boundary the brush
        // must not cross.
        image.colRange(45, 90).setTo(new Scalar(230, 230, 230));
        EdgePreservingMaskFilter filter = new EdgePreservingMaskFilter();
        filter.setBaseMat(image);
        filter.setBrushSize(20, 1f);
        // A dab of size 20 at column 40 would pass column 45 without the edge, so zero foreground
        // over columns 45 to 89 shows that it stopped there.
        filter.addBrushPoint(40, 45);
        Mat mask = new Mat();
        filter.getMaskMat(mask);
        assertEquals(255, (int) mask.get(45, 44)[0]);
        assertEquals(0, Core.countNonZero(mask.colRange(45, 90)));
        // Commits the current mask as a history entry; only then does undo become available.
        filter.updateProcessedMaskMatArray();
        assertTrue(filter.isUndoModeAvailable());

        // The manual dab at the same place ignores the edge, so column 48, three pixels past it,
        // becomes 255.
        filter.addManualBrushPoint(40, 45);
        filter.getMaskMat(mask);
        assertEquals(255, (int) mask.get(45, 48)[0]);
        filter.updateProcessedMaskMatArray();
        // Undo drops only the manual commit: column 48 returns to 0 and the edge-stopped dab at
        // column 44 stays.
        filter.undoFilter();
        filter.getMaskMat(mask);
        assertEquals(0, (int) mask.get(45, 48)[0]);
        assertEquals(255, (int) mask.get(45, 44)[0]);
        filter.getInvertMaskMat(mask);
        // The inverted mask turns the brushed 255 at column 44 into 0.
        assertEquals(0, (int) mask.get(45, 44)[0]);
        filter.undoReverseFilter();
        assertFalse(filter.isUndoModeAvailable());
        filter.delete();
    }
}
