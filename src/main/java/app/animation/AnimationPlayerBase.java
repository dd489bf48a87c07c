package app.animation;

import com.brinoto.opengl.video.IPlayer;

public abstract class AnimationPlayerBase implements IPlayer {
    /**
     * Default window of 2000 ms; LottieFrameSource sets its own from the animation length.
     */
    protected float frameDurationMs = 2000;

    /**
     * Frames per second that getFrameAtIndex's indices count in; 0 (the default) means the
     * animation's own frames.
     */
    protected int fps;

    /** Sets the rate of getFrameAtIndex's indices, in frames per second; 0 or less clears it. */
    public void setFrame(int fps) {
        this.fps = Math.max(fps, 0);
    }
}
