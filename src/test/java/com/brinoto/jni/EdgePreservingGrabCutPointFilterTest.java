/*
 * Drives the native GrabCut point filter on a synthetic 120x120 picture and checks the
 * single-channel masks it returns, pixel by pixel. Each test builds its own filter and releases it
 * with delete. The native libraries are loaded before every test. The seeding test sets the
 * original Mat, brush radius, edge strength and brush points before processOnOriginalMat runs. The
 * history test feeds manual brush and erase masks and then walks them back and forth with undo,
 * redo and a redo reset.
 */
package com.brinoto.jni;

import android.app.Application;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EdgePreservingGrabCutPointFilterTest {

    /**
     * Side of the square test picture; the square inside it covers 40 of these 120 pixels each
     * way, so it holds 1600 pixels.
     */
    private static final int SIZE = 120;

    @Before
    public void loadLibraries() {
        // OpenCV Mat objects call into the native library from their constructors, so this must
        // run before any test builds a Mat.
        NativeLibs.load();
    }

    /** A blue picture with a red square over x and y 40..79. */
    private static Mat picture() {
        int[] argb = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The bounds are half-open, so the square is exactly 40 pixels wide and tall; that
                // is where the 40 * 40 foreground count comes from.
                boolean square = x >= 40 && x < 80 && y >= 40 && y < 80;
                argb[y * SIZE + x] = square ? 0xFFE02020 : 0xFF2040D0;
            }
        }
        // Going through a Bitmap gives the Mat the same channel layout the filters get from real
        // images, rather than a hand-built Mat.
        return NativeLibs.rgbOf(NativeLibs.bitmap(SIZE, SIZE, argb));
    }

    private static int at(Mat mask, int x, int y) {
        // Mat.get takes the row first, so y comes before x; callers pass x, y in the same order as
        // the Points used for the brush.
        return (int) mask.get(y, x)[0];
    }

    /** A brush stroke inside the square seeds GrabCut: the stroke and the square it lies in become foreground. */
    @Test
    public void brushPointsMarkTheBrushedRegionAsForeground() {
        EdgePreservingGrabCutPointFilter filter = new EdgePreservingGrabCutPointFilter();
        Mat picture = picture();
        filter.setOriginalMat(picture);
        filter.setBrushRadius(5, 1f);
        filter.setEdgeStrength(20);
        // Both stroke ends, (55,60) and (65,60), lie well inside the square, so only the square's
        // colour is seeded as foreground.
        filter.setBrushPointArray(new MatOfPoint(new Point(55, 60), new Point(65, 60)));
        Mat mask = new Mat();
        filter.processOnOriginalMat(picture, mask);

        assertEquals(CvType.CV_8UC1, mask.type());
        assertEquals(255, at(mask, 55, 60));
        assertEquals(255, at(mask, 65, 60));
        // (42,42) and (78,77) are near the square's corners and far from the stroke, so a 255 here
        // shows the segmentation grew from the stroke to the whole square.
        assertEquals(255, at(mask, 42, 42));
        assertEquals(255, at(mask, 78, 77));
        // Column 36 is four pixels left of the square's edge at 40, so the foreground must stop at
        // the colour edge and not spill past it.
        assertEquals(0, at(mask, 36, 60));
        assertEquals(0, at(mask, 5, 5));
        // Exactly 1600 non-zero pixels means the whole square is foreground and nothing outside
        // it.
        assertEquals(40 * 40, Core.countNonZero(mask));
        assertTrue(filter.isUndoModeAvailable());
        filter.delete();
        // The second delete checks that releasing an already released filter does not fail.
        filter.delete();
    }

    /** The mask brush's path: drawn masks are taken as drawn, undo and redo step through them. */
    @Test
    public void undoRestoresThePreviousMask() {
        EdgePreservingGrabCutPointFilter filter = new EdgePreservingGrabCutPointFilter();
        // A fresh filter has no history yet, so undo is unavailable before any mask is set.
        assertFalse(filter.isUndoModeAvailable());
        filter.setOriginalMat(picture());
        Mat drawn = Mat.zeros(SIZE, SIZE, CvType.CV_8UC1);
        Imgproc.circle(drawn, new Point(30, 30), 10, new Scalar(255), -1);
        filter.setManualBrushMask(drawn);
        Mat first = new Mat();
        // first is read before the same drawn Mat is changed below, so it keeps the radius-10
        // disc.
        filter.getProcessedMaskMat(first);
        // Clearing a radius-5 hole at the disc's centre makes the erase step differ from the brush
        // step at (30,30).
        Imgproc.circle(drawn, new Point(30, 30), 5, new Scalar(0), -1);
        filter.setManualEraseMask(drawn);

        Mat mask = new Mat();
        filter.getProcessedMaskMat(mask);
        assertEquals(0, at(mask, 30, 30));
        filter.undoFilter();
        filter.getProcessedMaskMat(mask);
        // absdiff with zero non-zero pixels means the mask after one undo equals the first state
        // exactly.
        assertEquals(0, Core.countNonZero(diff(mask, first)));
        assertEquals(255, at(mask, 30, 30));
        assertTrue(filter.isRedoModeAvailable());
        // A second undo goes back past the brush step to the empty state before any drawing, after
        // which no undo is left.
        filter.undoFilter();
        filter.getProcessedMaskMat(mask);
        assertEquals(0, Core.countNonZero(mask));
        assertFalse(filter.isUndoModeAvailable());

        // After two undos a single redo brings back the brush-only state, not the erase step.
        filter.applyRedoMode();
        filter.getProcessedMaskMat(mask);
        assertEquals(0, Core.countNonZero(diff(mask, first)));
        filter.resetRedoMode();
        assertFalse(filter.isRedoModeAvailable());
        filter.delete();
    }

    /** smoothenBorders removes specks smaller than its radius from the caller's mask. */
    @Test
    public void smoothenBordersDropsSpecksAndKeepsShapes() {
        EdgePreservingGrabCutPointFilter filter = new EdgePreservingGrabCutPointFilter();
        filter.setOriginalMat(picture());
        Mat mask = Mat.zeros(SIZE, SIZE, CvType.CV_8UC1);
        Imgproc.rectangle(mask, new Point(20, 20), new Point(70, 70), new Scalar(255), -1);
        // One isolated foreground pixel at row 100, column 100, far from the 51x51 rectangle.
        mask.put(100, 100, 255);
        // With a radius of 3 the one-pixel speck is removed, while the rectangle, much wider than
        // the radius, still covers its interior at (45,45).
        filter.smoothenBorders(mask, 3);
        assertEquals(0, at(mask, 100, 100));
        assertEquals(255, at(mask, 45, 45));
        filter.delete();
    }

    /**
     * Both inputs must have the same size and type; the result is zero at each pixel where they
     * agree.
     */
    private static Mat diff(Mat a, Mat b) {
        Mat d = new Mat();
        Core.absdiff(a, b, d);
        return d;
    }
}
