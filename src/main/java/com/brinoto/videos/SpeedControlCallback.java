package com.brinoto.videos;

/**
 * Paces MoviePlayer's frames: preRender sleeps until a frame is due, by its presentation time or
 * by a fixed frame rate, so a movie plays at its own speed and not as fast as it decodes.
 */
public class SpeedControlCallback {
    private static final long NO_TIME = -1;
    /** Gaps longer than this (a seek, a damaged timestamp) are shown after one frame period. */
    private static final long MAX_GAP_USEC = 1000000L;
    private static final long DEFAULT_FRAME_USEC = 1000000L / 30;

    private long mPrevPresentUsec = NO_TIME;
    private long mPrevMonoUsec;
    private long mFixedFrameDurationUsec;
    private boolean mLoopReset;

    /** Plays at fps frames per second whatever the timestamps say; 0 or less follows them. */
    public void setFixedPlaybackRate(int fps) {
        mFixedFrameDurationUsec = fps > 0 ? 1000000L / fps : 0;
    }

    /** Waits until the frame with this presentation time should be shown. */
    public void preRender(long presentationTimeUsec) {
        if (mPrevPresentUsec == NO_TIME) {
            mPrevMonoUsec = System.nanoTime() / 1000;
            mPrevPresentUsec = presentationTimeUsec;
            return;
        }
        long frameDelta;
        if (mLoopReset) {
            // The first frame after a loop comes one period after the last one.
            frameDelta = mFixedFrameDurationUsec > 0 ? mFixedFrameDurationUsec : DEFAULT_FRAME_USEC;
            mLoopReset = false;
        } else if (mFixedFrameDurationUsec > 0) {
            frameDelta = mFixedFrameDurationUsec;
        } else {
            frameDelta = presentationTimeUsec - mPrevPresentUsec;
            if (frameDelta < 0 || frameDelta > MAX_GAP_USEC) {
                frameDelta = DEFAULT_FRAME_USEC;
            }
        }
        long due = mPrevMonoUsec + frameDelta;
        long now = System.nanoTime() / 1000;
        while (now < due - 100) {
            try {
                long sleep = Math.min(due - now, 500000L);
                Thread.sleep(sleep / 1000, (int) (sleep % 1000) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            now = System.nanoTime() / 1000;
        }
        mPrevMonoUsec += frameDelta;
        // A late frame doesn't make the next ones hurry to catch up.
        if (now > mPrevMonoUsec + frameDelta) {
            mPrevMonoUsec = now;
        }
        mPrevPresentUsec = presentationTimeUsec;
    }

    /** Called after each frame is sent to the surface. */
    public void postRender() {
    }

    /** The movie starts over: timestamps restart from the beginning. */
    public void loopReset() {
        mLoopReset = true;
    }
}
