package com.brinoto.videos;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The countdown on its worker thread, driven by the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrinoToCountDownTimerThreadTest {

    private static class Counter extends BrinoToCountDownTimerThread {
        int inits;
        int ticks;
        int finishes;
        boolean loop = true;

        Counter() {
            super(1000, 100);
        }

        @Override
        public void onTick() {
            ticks++;
        }

        @Override
        public void onFinish() {
            finishes++;
            if (loop) {
                repeat();
            }
        }

        @Override
        public void onInit() {
            inits++;
        }
    }

    /**
     * A 1000 ms cycle ticks every 100 ms (10 ticks) and then finishes; repeat starts the next
     * cycle at once; cancel stops everything.
     */
    @Test
    public void ticksThroughCyclesUntilCancelled() {
        Counter counter = new Counter();
        counter.startThread();
        ShadowLooper worker = shadowOf(workerLooper());
        worker.idle();
        assertEquals(1, counter.inits);

        counter.startTimer();
        worker.idleFor(Duration.ofMillis(999));
        assertEquals(10, counter.ticks);
        assertEquals(0, counter.finishes);

        // At the end of the cycle onFinish repeats, and the next cycle ticks right away.
        worker.idleFor(Duration.ofMillis(1));
        assertEquals(1, counter.finishes);
        assertEquals(11, counter.ticks);
        worker.idleFor(Duration.ofMillis(1000));
        assertEquals(2, counter.finishes);
        assertEquals(21, counter.ticks);

        counter.cancel();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(21, counter.ticks);
        assertEquals(2, counter.finishes);
        assertEquals(-1, counter.getThreadId());
        // A late start (a stopped preview's set-up finishing) starts nothing again.
        counter.startTimer();
        assertEquals(-1, counter.getThreadId());
    }

    /** Starting the timer again mid-cycle replaces the running cycle instead of running two. */
    @Test
    public void restartReplacesTheRunningCycle() {
        Counter counter = new Counter();
        counter.loop = false;
        counter.startTimer();
        ShadowLooper worker = shadowOf(workerLooper());
        worker.idleFor(Duration.ofMillis(499));
        assertEquals(5, counter.ticks);

        counter.startTimer();
        worker.idleFor(Duration.ofMillis(2000));
        assertEquals(15, counter.ticks);
        assertEquals(1, counter.finishes);
        counter.cancel();
    }

    /** A tick that takes 30 ms still leaves the next one on the 100 ms grid: 10 ticks a cycle. */
    @Test
    public void slowTicksKeepToTheGrid() {
        Counter counter = new Counter() {
            @Override
            public void onTick() {
                super.onTick();
                ShadowSystemClock.advanceBy(Duration.ofMillis(30));
            }
        };
        counter.loop = false;
        counter.startTimer();
        shadowOf(workerLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(10, counter.ticks);
        counter.cancel();
    }

    private static Looper workerLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("BrinoToCountDown".equals(looper.getThread().getName())) {
                return looper;
            }
        }
        assertNotNull("worker looper", null);
        return null;
    }
}
