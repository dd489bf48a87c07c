/*
 * Checks that the native mask generator turns the opaque areas of a transparent RGBA frame into
 * masks. It expects them ordered by size, each with a bounding rectangle, and a merged processed
 * mask, and it drops a one-pixel speck.
 */
package com.brinoto.jni;

import android.app.Application;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaskGenerationFilterTest {

    @Before
    public void loadLibraries() {
        NativeLibs.load();
    }

    /** Two opaque areas on a transparent frame are two masks, the larger first; a speck is none. */
    @Test
    public void findsEachMaskWithItsRectangleAndOutline() {
        // Alpha 0 everywhere, so only the shapes drawn below are opaque.
        Mat frame = new Mat(100, 100, CvType.CV_8UC4, new Scalar(0, 0, 0, 0));
        // Filled rectangles include both corners: 70..79 gives a 10x10 area of 100 pixels.
        Imgproc.rectangle(frame, new Point(70, 70), new Point(79, 79), new Scalar(255, 0, 0, 255), -1);
        // 10..39 by 10..29 gives 30x20 = 600 pixels, larger than the 100-pixel square, so it is
        // expected at index 0.
        Imgproc.rectangle(frame, new Point(10, 10), new Point(39, 29), new Scalar(0, 255, 0, 255), -1);
        // A single opaque pixel at row 95, column 5, too small to count as a mask.
        frame.put(95, 5, 9, 9, 9, 255);
        MaskGenerationFilter filter = new MaskGenerationFilter();
        filter.setOriginalFrame(frame);

        assertEquals(2, filter.findNumberOfMasks());
        // android.graphics.Rect takes left, top, right, bottom with an exclusive right and bottom,
        // so (10,10,40,30) spans exactly the 30x20 rectangle drawn.
        assertEquals(new Rect(10, 10, 40, 30), filter.findMaskRectAtIndex(0));
        assertEquals(new Rect(70, 70, 80, 80), filter.findMaskRectAtIndex(1));
        // Only indices 0 and 1 exist, so index 2 must throw rather than return a rectangle.
        assertThrows(IndexOutOfBoundsException.class, () -> filter.findMaskRectAtIndex(2));
        Mat mask = new Mat();
        filter.getProcessedMaskMat(mask);
        // 600 + 100 = 700 set pixels: both masks and no speck.
        assertEquals(30 * 20 + 10 * 10, Core.countNonZero(mask));
        MatOfPoint outline = new MatOfPoint();
        filter.getMaskPoints(frame, outline);
        assertEquals(4, outline.toArray().length);
        filter.destroyObject();
        // A second destroyObject checks that releasing twice is tolerated.
        filter.destroyObject();
    }
}
