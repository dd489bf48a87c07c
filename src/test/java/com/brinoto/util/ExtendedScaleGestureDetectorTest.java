/*
 * Feeds hand-built two-finger touch events to ExtendedScaleGestureDetector and checks both the
 * vector between the fingers and the release callback. The event helper builds each MotionEvent
 * from plain coordinates. The test captures the span vector right after the second finger lands
 * and again after it moves, then compares their angle with Vector2D.getAngle.
 */
package com.brinoto.util;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendedScaleGestureDetectorTest {

    /**
     * Pointer ids are the array indices and every pointer is a finger. All events share downTime 0
     * and eventTime 10. The trailing arguments are the meta and button states, unit precision, and
     * zero for device, edge flags, source and flags.
     */
    private static MotionEvent event(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 10, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The finger-to-finger vector follows the second finger: a quarter turn around the first
     * finger gives a 90 degree angle, and lifting the last finger is reported once.
     */
    @Test
    public void tracksTheTwoFingerVectorAndTheRelease() {
        final int[] releases = {0};
        final Vector2D start = new Vector2D();
        ExtendedScaleGestureDetector detector = new ExtendedScaleGestureDetector(RuntimeEnvironment.getApplication(),
                new ExtendedScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public void onActionUp(ExtendedScaleGestureDetector d, MotionEvent e) {
                        releases[0]++;
                    }
                });
        float[] first = {100, 100};
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, first));
        // Pointer index 1 in the action's index bits marks the second finger as the one going
        // down.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                first, new float[]{300, 100}));
        // Read right after the second finger lands: (300 - 100, 100 - 100) = (200, 0).
        start.set(detector.getCurrSpanDeltaX(), detector.getCurrSpanDeltaY());
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, first, new float[]{100, 300}));
        Vector2D current = new Vector2D();
        // After the move the vector is (100 - 100, 300 - 100) = (0, 200), a quarter turn from the
        // start.
        current.set(detector.getCurrSpanDeltaX(), detector.getCurrSpanDeltaY());
        assertEquals(0, releases[0]);

        assertEquals(200f, start.x, 0.001f);
        assertEquals(90f, Vector2D.getAngle(start, current), 0.001f);

        // The second finger lifts first, then the first finger, and the count is checked only
        // after both events.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                first, new float[]{100, 300}));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, first));
        assertEquals(1, releases[0]);
    }
}
