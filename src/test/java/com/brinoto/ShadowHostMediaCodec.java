package com.brinoto;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's codecs (Robolectric's pass-through ShadowMediaCodec) with the surface parts a
 * phone's codecs have: an encoder's input surface, on which each frame drawn (a swap of the EGL
 * window surface made on it, {@link ShadowHostEGL14}) is queued as one input buffer at its
 * presentation time, and its end of input (an end-of-stream buffer after the last frame); a
 * decoder that renders a buffer to its output surface tells that surface's SurfaceTexture of a
 * new frame. GL draws nothing here, so a frame's bytes are a blank buffer. Named in
 * robolectric.properties.
 */
@Implements(MediaCodec.class)
public class ShadowHostMediaCodec extends ShadowMediaCodec {

    private static final long INPUT_TIMEOUT_US = 1_000_000;
    private static final Map<Surface, MediaCodec> sInputSurfaces = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private MediaCodec mCodec;
    private Surface mOutputSurface;
    private long mLastTimeUs;

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        mOutputSurface = surface;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface();
        sInputSurfaces.put(surface, mCodec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(0, mLastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        Object surface = mOutputSurface != null ? Shadow.extract(mOutputSurface) : null;
        SurfaceTexture texture = surface instanceof ShadowSurface ? ((ShadowSurface) surface).getSurfaceTexture() : null;
        if (render && texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }

    /** A frame drawn into {@code surface}: one blank input buffer for its encoder, if it is one's. */
    static void frameDrawn(Surface surface, long presentationTimeNs) {
        MediaCodec encoder = sInputSurfaces.get(surface);
        if (encoder != null) {
            ShadowHostMediaCodec shadow = Shadow.extract(encoder);
            shadow.queue(-1, presentationTimeNs / 1000, 0);
        }
    }

    /** Queues an input buffer of {@code size} zero bytes (-1: the whole buffer). */
    private void queue(int size, long timeUs, int flags) {
        int index = mCodec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = mCodec.getInputBuffer(index);
        buffer.clear();
        int length = size < 0 ? buffer.capacity() : size;
        buffer.put(new byte[length]);
        mLastTimeUs = timeUs;
        mCodec.queueInputBuffer(index, 0, length, timeUs, flags);
    }

    @Resetter
    public static void reset() {
        sInputSurfaces.clear();
        ShadowMediaCodec.clearCodecs();
    }
}
