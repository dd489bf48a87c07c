package com.brinoto.videos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * A countdown on a worker thread of its own: startThread starts the thread and runs onInit there;
 * startTimer (from any thread) counts down one cycle, calling onTick every tick interval and
 * onFinish at the end; repeat starts the next cycle; cancel ends the timer and the thread.
 */
public abstract class BrinoToCountDownTimerThread {
    /** One animation cycle: 4 s at 30 ticks per second. */
    private static final long DEFAULT_CYCLE_MS = 4000;
    private static final long DEFAULT_TICK_MS = 1000 / 30;

    private final long mCycleMs;
    private final long mTickMs;
    private HandlerThread mThread;
    private Handler mHandler;
    /** Bumped by every start and cancel, so ticks of an older cycle stop themselves. */
    private int mGeneration;
    private boolean mCancelled;

    protected BrinoToCountDownTimerThread() {
        this(DEFAULT_CYCLE_MS, DEFAULT_TICK_MS);
    }

    protected BrinoToCountDownTimerThread(long cycleMs, long tickMs) {
        if (cycleMs <= 0 || tickMs <= 0) {
            throw new IllegalArgumentException("cycle and tick must be positive");
        }
        mCycleMs = cycleMs;
        mTickMs = tickMs;
    }

    /** Called on each tick of a running cycle, on the worker thread. */
    public abstract void onTick();

    /** Called when a cycle has run out, on the worker thread. */
    public abstract void onFinish();

    /** Called once on the worker thread after startThread. */
    public abstract void onInit();

    /** Starts the worker thread and runs onInit on it; later calls do nothing. */
    public synchronized void startThread() {
        if (mThread != null) {
            return;
        }
        mCancelled = false;
        mThread = new HandlerThread("BrinoToCountDown");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onInit();
                }
            }
        });
    }

    /**
     * Starts a cycle, replacing a running one; starts the worker thread first if needed. Once
     * cancelled, nothing starts again (a late start of a stopped preview's set-up).
     */
    public synchronized void startTimer() {
        if (mCancelled) {
            return;
        }
        if (mThread == null) {
            startThread();
        }
        final int generation = ++mGeneration;
        final Handler handler = mHandler;
        final long cycleEnd = SystemClock.uptimeMillis() + mCycleMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                synchronized (BrinoToCountDownTimerThread.this) {
                    if (generation != mGeneration || mCancelled) {
                        return;
                    }
                }
                if (now >= cycleEnd) {
                    onFinish();
                    return;
                }
                onTick();
                // The next tick keeps to the tick grid even when onTick took a while.
                long next = now + mTickMs * ((SystemClock.uptimeMillis() - now) / mTickMs + 1);
                handler.postAtTime(this, Math.min(next, cycleEnd));
            }
        });
    }

    /** Starts the next cycle; called from onFinish to loop. */
    public void repeat() {
        startTimer();
    }

    /** Stops the timer and ends the worker thread; onTick and onFinish are not called again. */
    public synchronized void cancel() {
        mCancelled = true;
        mGeneration++;
        if (mThread != null) {
            mHandler.removeCallbacksAndMessages(null);
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    /** Id of the worker thread, -1 before startThread or after cancel. */
    public synchronized long getThreadId() {
        return mThread == null ? -1 : mThread.getId();
    }

    private synchronized boolean isCancelled() {
        return mCancelled;
    }
}
