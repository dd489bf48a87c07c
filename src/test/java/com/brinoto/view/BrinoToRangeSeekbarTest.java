/*
 * Checks BrinoToRangeSeekbar's two thumbs on a 400-pixel-wide bar with range 0..10 and values
 * 2..6. A touch helper sends down, move and up events, and the listener records each callback in
 * order, asserting on every change that left never passes right. Dragging one thumb across the
 * other stops it on the other thumb's value. Values set from code are clipped to the range and
 * collapsed so that left stays at or under right; those changes report fromUser=false.
 */
package com.brinoto.view;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrinoToRangeSeekbarTest {

    private static final int WIDTH = 400;

    private BrinoToRangeSeekbar mSeekbar;
    private final List<String> mCalls = new ArrayList<>();
    /**
     * These hold the last values the listener received, so the asserts see what was reported and
     * not the bar's own state.
     */
    private float mLeft;
    private float mRight;

    @Before
    public void setUp() {
        mSeekbar = new BrinoToRangeSeekbar(RuntimeEnvironment.getApplication());
        // The width is exact so that pixel positions map onto 0..10; the height is unspecified, so
        // the bar picks its own.
        mSeekbar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mSeekbar.layout(0, 0, WIDTH, mSeekbar.getMeasuredHeight());
        mSeekbar.setOnRangeChangedListener(new BrinoToRangeSeekbar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float left, float right, boolean fromUser) {
                // Every change report, from a touch or from code, must keep left ≤ right.
                assertTrue("left " + left + " passed right " + right, left <= right);
                mLeft = left;
                mRight = right;
                mCalls.add("changed fromUser=" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
                mCalls.add("start isLeft=" + isLeft);
            }

            @Override
            public void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
                mCalls.add("stop isLeft=" + isLeft);
            }
        });
        mSeekbar.setRange(0, 10);
        mSeekbar.setValue(2, 6);
        // Setup's own setRange and setValue callbacks are cleared so each test sees only its own
        // calls.
        mCalls.clear();
    }

    /**
     * The three events are 1 ms apart, with a single move at the midpoint, all at y=10.
     */
    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        mSeekbar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        mSeekbar.onTouchEvent(MotionEvent.obtain(now, now + 1, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        mSeekbar.onTouchEvent(MotionEvent.obtain(now, now + 2, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void leftThumbDraggedPastTheRightStopsOnIt() {
        // The left thumb sits at 2 of 0..10, near the start of the track.
        drag(WIDTH * 0.2f, WIDTH);

        // The left thumb, dragged to the end of the track, stops on the right thumb's value of 6.
        assertEquals(6f, mLeft, 0f);
        assertEquals(6f, mRight, 0f);
        assertEquals("start isLeft=true", mCalls.get(0));
        assertTrue(mCalls.contains("changed fromUser=true"));
        assertEquals("stop isLeft=true", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void rightThumbDraggedPastTheLeftStopsOnIt() {
        // The right thumb at 6 of 10 sits at x = 400 × 0.6 = 240; the drag goes to 0, past the
        // left thumb at 2.
        drag(WIDTH * 0.6f, 0);

        assertEquals(2f, mLeft, 0f);
        assertEquals(2f, mRight, 0f);
        assertEquals("start isLeft=false", mCalls.get(0));
        assertEquals("stop isLeft=false", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void valuesSetByCodeKeepLeftUnderRightAndInsideTheRange() {
        // The right value of 20 lies outside 0..10 and is clipped to 10.
        mSeekbar.setValue(8, 20);

        assertEquals(8f, mLeft, 0f);
        assertEquals(10f, mRight, 0f);

        // With left 7 above right 3, both end at 3, so the left value is pulled down onto the
        // right one.
        mSeekbar.setValue(7, 3);

        assertEquals(3f, mLeft, 0f);
        assertEquals(3f, mRight, 0f);
        assertEquals("changed fromUser=false", mCalls.get(mCalls.size() - 1));
    }
}
