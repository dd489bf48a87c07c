/*
 * Builds a native motion filter on a flat grey 200x100 picture with two dynamic points and one
 * static anchor, then checks its Delaunay mesh frame by frame. The filter() helper sets the
 * picture, the four corners, the frame length and the image size. It then adds the points and
 * calls applyPlayDelauney(0). Each frame must be selected with applyDelaunayForFrame before its
 * triangles or mask are read. The first test follows vertices and mask pixels between frame 0 and
 * frame 5. The second removes both dynamic points and counts the static triangles left.
 */
package com.brinoto.jni;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenCVMotionFilterTest {

    /**
     * FRAMES / 2 = 5 is the halfway frame, where each moving point has covered half its path.
     */
    private static final int W = 200, H = 100, FRAMES = 10;

    @Before
    public void loadLibraries() {
        NativeLibs.load();
    }

    /** Built the way RipplePointsManager.getMotionFilterFor builds it: two dynamic points, one anchor. */
    private static OpenCVMotionFilter filter() {
        int[] argb = new int[W * H];
        Arrays.fill(argb, 0xFF808080);
        OpenCVMotionFilter filter = new OpenCVMotionFilter();
        filter.setOriginalMat(NativeLibs.rgbOf(NativeLibs.bitmap(W, H, argb)));
        // The image corners join the mesh, so every triangle lies inside the 200x100 picture.
        filter.setInitialCoordinateArray(new MatOfPoint2f(new Point(0, 0), new Point(W, 0), new Point(W, H), new Point(0, H)));
        filter.setFrameLength(FRAMES);
        filter.setImageSize(new MatOfPoint2f(new Point(W, H)));
        // Each dynamic point is a start and an end; both move 20 pixels to the right.
        filter.addDynamicPointForPlay(new MatOfPoint2f(new Point(40, 50)), new MatOfPoint2f(new Point(60, 50)));
        filter.addDynamicPointForPlay(new MatOfPoint2f(new Point(60, 30)), new MatOfPoint2f(new Point(80, 30)));
        filter.addStaticPointForPlay(new MatOfPoint2f(new Point(150, 50)));
        // Triangulates only after all points are added, so the mesh includes all three.
        filter.applyPlayDelauney(0);
        return filter;
    }

    private static Point[] dynamicAt(OpenCVMotionFilter filter, int frame) {
        filter.applyDelaunayForFrame(frame);
        MatOfPoint2f triangles = new MatOfPoint2f();
        // The triangles come back as one flat point list, three points per triangle.
        filter.getDynamicTriangles(triangles);
        return triangles.toArray();
    }

    /** The mask of a frame as BrinotoAnimationThread.createMaskBitmap turns it into a bitmap. */
    private static Bitmap maskAt(OpenCVMotionFilter filter, int frame) {
        Mat mask = new Mat();
        filter.getProcessedMaskMat(mask, frame);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // matToBitmap needs the bitmap to match the mask's size, hence the W x H bitmap.
        Utils.matToBitmap(mask, bitmap);
        return bitmap;
    }

    /** Dynamic points move along start to end over the frame length; the anchor and its side stay. */
    @Test
    public void dynamicPointsMoveWhileTheAnchorStays() {
        OpenCVMotionFilter filter = filter();
        assertTrue(filter.getDynamicTraingleCount() > 2);
        filter.applyDelaunayForFrame(0);
        MatOfPoint2f original = new MatOfPoint2f();
        filter.getOriginalTriangles(original);
        Point[] rest = original.toArray();
        Point[] frame0 = dynamicAt(filter, 0);
        Point[] frame5 = dynamicAt(filter, FRAMES / 2);
        assertEquals(3 * filter.getDynamicTraingleCount(), frame5.length);

        boolean anchorInMesh = false;
        for (int i = 0; i < frame5.length; i++) {
            // The three arrays are compared index by index, so they must list vertices in the same
            // order; at frame 0 every vertex is still at rest.
            assertEquals(rest[i], frame0[i]);
            if (rest[i].equals(new Point(40, 50))) {
                // Halfway through a 20-pixel move gives 10 pixels: 40 + 10 = 50, and 60 + 10 = 70
                // for the second point.
                assertEquals(new Point(50, 50), frame5[i]);
            } else if (rest[i].equals(new Point(60, 30))) {
                assertEquals(new Point(70, 30), frame5[i]);
            } else {
                anchorInMesh |= rest[i].equals(new Point(150, 50));
                assertEquals(rest[i], frame5[i]);
            }
        }
        assertTrue(anchorInMesh);

        Bitmap mask0 = maskAt(filter, 0);
        Bitmap mask5 = maskAt(filter, FRAMES / 2);
        int moved = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The anchor (150,50) and the corners (200,0) and (200,100) form a triangle whose
                // inside satisfies x - 150 >= |y - 50|; any changed pixel must lie outside it. For
                // example, (190,50) gives 0 > 40, false, so it must not change.
                if (mask0.getPixel(x, y) != mask5.getPixel(x, y)) {
                    moved++;
                    // the triangle the anchor makes with the right corners does not move
                    assertTrue("pixel " + x + "," + y + " next to the anchor changed", Math.abs(y - 50) > x - 150);
                }
            }
        }
        // More than 100 changed pixels shows the motion really reaches the mask, so the check
        // above is not passing on an unchanged mask.
        assertTrue(moved > 100);
        // (190,50) lies in the anchor's still triangle and stays opaque black, while (50,50),
        // beside the moving points, does not.
        assertEquals(0xFF000000, mask5.getPixel(190, 50));
        assertNotEquals(0xFF000000, mask5.getPixel(50, 50));
        filter.delete();
    }

    /** Removing both dynamic points leaves only static triangles: nothing counts as drawn motion. */
    @Test
    public void removedDynamicPointsLeaveNoMovingTriangles() {
        OpenCVMotionFilter filter = filter();
        // A dynamic point is removed by its start position.
        filter.removeDynamicPoint(new MatOfPoint2f(new Point(40, 50)));
        filter.removeDynamicPoint(new MatOfPoint2f(new Point(60, 30)));
        assertEquals(0, filter.getDynamicTraingleCount());
        MatOfPoint2f still = new MatOfPoint2f();
        filter.getStaticTriangles(still);
        // Four corners plus one interior anchor triangulate into 4 triangles, so 3 * 4 = 12
        // vertices.
        assertEquals(3 * 4, still.toArray().length);
        filter.delete();
        // The second delete checks that releasing twice is tolerated.
        filter.delete();
    }
}
