package app.video.decoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Implements OnFrameAvailableListener so it can be registered on a SurfaceTexture.
 */
public final class SurfaceTextureSource extends TextureSourceBase implements SurfaceTexture.OnFrameAvailableListener {

    public final Surface getSurface() {
        throw null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }
}
