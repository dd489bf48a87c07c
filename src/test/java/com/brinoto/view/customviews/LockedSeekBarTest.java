/*
 * Drives LockedSeekBar with synthetic drags on a track 400 px wide and records what its two
 * listeners report. setUp measures and lays out the view first, so touch x coordinates map onto a
 * real track. Each test then sets the pro flag, the range, the start value and the lock threshold,
 * and calls apply before dragging. For a non-pro user on the 1..8 speed range with threshold 0.45,
 * the expected results are: values stop at 4, nothing is locked at threshold 0, a pro user reaches
 * the max, and losing pro pulls the value back to 4.
 */
package com.brinoto.view.customviews;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockedSeekBarTest {

    /**
     * The track width in pixels; a drag from 0 to WIDTH crosses the whole track.
     */
    private static final int WIDTH = 400;

    private LockedSeekBar mSeekBar;
    /**
     * Every valueChanged value, in order; mFinalValues collects finalValue reports, and the tests
     * read its first entry.
     */
    private final List<Integer> mChanges = new ArrayList<>();
    private final List<Integer> mFinalValues = new ArrayList<>();

    @Before
    public void setUp() {
        mSeekBar = new LockedSeekBar(RuntimeEnvironment.getApplication());
        // An exact width with an unspecified height lets the bar choose its own height, which
        // layout then uses.
        mSeekBar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mSeekBar.layout(0, 0, WIDTH, mSeekBar.getMeasuredHeight());
        // The listener setters return the bar, so both listeners are set in one chain.
        mSeekBar.setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(LockedSeekBar seekbar) {
            }

            @Override
            public void valueChanged(LockedSeekBar seekbar, Number value) {
                mChanges.add(value.intValue());
            }

            @Override
            public void onStopTrackingTouch(LockedSeekBar seekbar) {
            }
        }).setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number value) {
                mFinalValues.add(value.intValue());
            }
        });
    }

    /** The editor's speed bar: 1..8, locked from 0.45 of the track. */
    private void setUpSpeedBar(boolean isPro, int start) {
        mSeekBar.setIsProUser(isPro);
        // The setters are chained and take effect through the closing apply call.
        mSeekBar.setMinValue(1).setMaxValue(8).setMinStartValue(start).setThresholdLockedPercentage(0.45f).apply();
    }

    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // All events share one down time; each later event is 1 ms after the one before, as a real
        // gesture's would be.
        mSeekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, so a drag from 0 to 400 moves through x = 40, 80, …, 400.
            float x = fromX + (toX - fromX) * i / 10f;
            mSeekBar.onTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // UP lands at toX after the last move, so the release point matches the final position.
        mSeekBar.onTouchEvent(MotionEvent.obtain(now, now + 11, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void nonProUserCannotDragPastTheLock() {
        setUpSpeedBar(false, 1);

        drag(0, WIDTH);

        // The last reported change must be 4, and the loop checks that no value on the way passed
        // it.
        assertEquals(Integer.valueOf(4), mChanges.get(mChanges.size() - 1));
        for (int value : mChanges) {
            assertTrue("value " + value + " passed the lock", value <= 4);
        }
        assertEquals(Integer.valueOf(4), mFinalValues.get(0));
        assertTrue(mSeekBar.isLockReached());
    }

    @Test
    public void proUserReachesTheMax() {
        setUpSpeedBar(true, 1);

        drag(0, WIDTH);

        assertEquals(Integer.valueOf(8), mFinalValues.get(0));
        assertFalse(mSeekBar.isLockReached());
    }

    @Test
    public void startValuePastTheLockIsHeldAtTheLock() {
        setUpSpeedBar(false, 8);

        // Pressing at the end asks for 8 again: the thumb is already at the lock, so nothing moves.
        drag(WIDTH, WIDTH);

        // The start value of 8 is expected to be already held at 4. A press asking for the same
        // spot reports no change but still reports the final value, 4.
        assertTrue(mChanges.isEmpty());
        assertEquals(Integer.valueOf(4), mFinalValues.get(0));
    }

    @Test
    public void zeroThresholdLocksNothing() {
        mSeekBar.setIsProUser(false);
        // Range 1..100 starting at 30; threshold 0 is expected to leave the whole track open.
        mSeekBar.setMinValue(1).setMaxValue(100).setMinStartValue(30).setThresholdLockedPercentage(0f).apply();

        drag(0, WIDTH);

        assertEquals(Integer.valueOf(100), mFinalValues.get(0));
    }

    @Test
    public void losingProPullsTheValueBackUnderTheLock() {
        setUpSpeedBar(true, 7);

        // The pro flag changes after apply, with no new apply, yet the next touch is expected to
        // settle below the lock.
        mSeekBar.setIsProUser(false);
        drag(WIDTH, WIDTH);

        assertEquals(Integer.valueOf(4), mFinalValues.get(0));
    }
}
