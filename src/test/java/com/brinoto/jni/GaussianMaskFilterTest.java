/*
 * Exercises the native soft brush: a dab is read back at fixed offsets from its centre, then
 * erased, reverted to the last commit and undone. Each read through at() fetches the mask anew, so
 * it always reflects the latest dab or erase.
 */
package com.brinoto.jni;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaussianMaskFilterTest {

    @Before
    public void loadLibraries() {
        NativeLibs.load();
    }

    private static int at(GaussianMaskFilter filter, int x, int y) {
        Mat mask = new Mat();
        filter.getMaskMat(mask);
        return (int) mask.get(y, x)[0];
    }

    /** A brush dab is full at its centre and fades outwards; erase lowers it; the uncommitted dab can be reverted. */
    @Test
    public void softDabsFadeFromTheirCentre() {
        GaussianMaskFilter filter = new GaussianMaskFilter();
        filter.setMaskFilterSize(90, 60);
        filter.setBrushSize(15, 1f);
        filter.setEraseSize(15, 1f);
        filter.addBrushPoint(new MatOfPoint(new Point(30, 30)));
        // Samples taken 0, 3 and 6 pixels right of the dab centre along row 30 show the fall-off.
        int centre = at(filter, 30, 30), near = at(filter, 33, 30), far = at(filter, 36, 30);
        assertEquals(255, centre);
        assertTrue(near < centre && far < near && far > 0);
        // Column 60 is 30 pixels from the centre, twice the brush size of 15, so the dab leaves it
        // untouched.
        assertEquals(0, at(filter, 60, 30));
        filter.updateProcessedMaskMatArray();

        // The erase comes after the commit, so it is the uncommitted change that the revert below
        // discards.
        filter.addEraseXY(30, 30, 1f);
        assertEquals(0, at(filter, 30, 30));
        Mat mask = new Mat();
        // The revert writes the last committed mask into the given Mat, so the dab's centre reads
        // 255 again.
        filter.revertToLastProcessedMaskMat(mask);
        assertEquals(255, (int) mask.get(30, 30)[0]);
        // Undoing the one commit leaves a mask with no set pixel, as before the first dab.
        filter.undoFilter();
        filter.getMaskMat(mask);
        assertEquals(0, Core.countNonZero(mask));
        filter.delete();
    }
}
