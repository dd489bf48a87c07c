package app.video.decoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnFrameAvailableListener so it can be registered on a SurfaceTexture.
 * A decoder renders into getSurface(); the SurfaceTexture starts detached from any GL context, so
 * the GL thread that draws it calls attachToGLContext(texture) once and updateTexImage per frame.
 */
public final class SurfaceTextureSource extends TextureSourceBase implements SurfaceTexture.OnFrameAvailableListener {
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final Semaphore frameAvailable = new Semaphore(0);

    public SurfaceTextureSource() {
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public final Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Waits up to timeoutMs for a frame rendered since the last wait; true if one came. */
    public boolean awaitFrame(long timeoutMs) throws InterruptedException {
        boolean got = frameAvailable.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        frameAvailable.drainPermits();
        return got;
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable.release();
    }
}
