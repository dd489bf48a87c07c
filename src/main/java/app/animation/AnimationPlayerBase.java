package app.animation;

import com.brinoto.opengl.video.IPlayer;

public abstract class AnimationPlayerBase implements IPlayer {
    /**
     * Default window of 2000 ms; LottieFrameSource sets its own from the animation length.
     */
    protected float frameDurationMs = 2000;

    public void setFrame(int targetFrameIndex) {

    }
}
