package com.brinoto.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.brinoto.features.BaseFilter;
import com.brinoto.features.adjustment.Adjustment;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.GPUImageOverlayFilter.VideoLayer;
import com.brinoto.opengl.video.IPlayer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The editor's whole picture as one filter: the photo, warped by the motion filter, moved by the
 * animation mode's camera effect, adjusted, then the overlay videos and the APNG and Lottie
 * sticker layers blended over it in turn (each by its blend mode, opacity and corners).
 * <p>
 * Passes run on the image in its own frame (the first pass fills an intermediate frame buffer
 * with it), so layer corners and effects are placed on the image whatever the view's letterbox,
 * zoom or pan; a last pass draws the result into the caller's quad and frame buffer. With a
 * single pass (only the motion filter) that pass draws straight into the caller's quad.
 * <p>
 * Bookkeeping (any thread): overlay layers each have their own {@link GPUImageOverlayFilter}
 * (which creates the layer's video texture and SurfaceTexture on the GL thread); APNG and Lottie
 * layers share one bitmap-layer filter and each get a 2D texture that the newest frame
 * ({@code update*Frame}) is uploaded into at the next draw. Overlays are drawn only once
 * {@link #setPrepared prepared} (their video has delivered a frame). The layer lists are live:
 * callers remove layers from them and then call {@code update*Layer()}, which frees the removed
 * layers' GL objects.
 */
public class GPUVideoLayerGroupFilter extends GPUImageFilter implements IBaseVideoFilter {

    private static final String TAG = "GPUVideoLayerGroup";
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 8;
    private static final int DEFAULT_SPEED = 4;
    private static final float DEFAULT_TILT = 50f;
    private static final int PLACEHOLDER_LAYER_SIZE = 512;
    private static final float[] FULL_CUBE = jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE;
    private static final float[] FRAME_BUFFER_COORDINATES =
            TextureRotationUtil.getRotation(jp.co.cyberagent.android.gpuimage.util.Rotation.NORMAL, false, true);

    private volatile int mAnimationMode;
    private volatile int mSpeed = DEFAULT_SPEED;
    private volatile float mTilt = DEFAULT_TILT;
    private volatile float mProgress;
    private volatile boolean mPrepared;
    private volatile boolean mLayersDirty = true;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private volatile GPUMotionFilter mMotionFilter;
    private Adjustment mAdjustment = new Adjustment();
    private BaseFilter.FilterType mAdjustmentType = BaseFilter.FilterType.BRIGHTNESS;

    private final List<VideoLayer> mOverlayLayers = new CopyOnWriteArrayList<>();
    private final List<VideoLayer> mBitmapLayers = new CopyOnWriteArrayList<>();
    private final Map<VideoLayer, GPUImageOverlayFilter> mOverlayFilters =
            Collections.synchronizedMap(new IdentityHashMap<VideoLayer, GPUImageOverlayFilter>());
    private final Map<VideoLayer, float[]> mPerspectives =
            Collections.synchronizedMap(new IdentityHashMap<VideoLayer, float[]>());
    private final Map<UUID, PendingFrame> mPendingFrames = new ConcurrentHashMap<>();
    /** Bitmap layers that have a texture (GL thread). */
    private final List<VideoLayer> mTexturedLayers = new ArrayList<>();
    private final GPUImageOverlayFilter mBitmapLayerFilter = GPUImageOverlayFilter.createBitmapLayerFilter();

    private final GPUImageFilter mCopyFilter = new GPUImageFilter();
    private final AnimationEffectFilter mEffectFilter = new AnimationEffectFilter();
    private final AdjustmentFilter mAdjustmentFilter = new AdjustmentFilter();
    private GPUMotionFilter mInitialisedMotionFilter;
    private final int[] mFrameBuffers = {0, 0};
    private final int[] mFrameTextures = {0, 0};
    private int mFrameWidth;
    private int mFrameHeight;
    private final FloatBuffer mFullCube = OpenGlUtils.floatBuffer(FULL_CUBE);
    private final FloatBuffer mFrameBufferCoordinates = OpenGlUtils.floatBuffer(FRAME_BUFFER_COORDINATES);

    public GPUVideoLayerGroupFilter() {
        this(0);
    }

    /**
     * A group with the given animation mode (a {@code BaseFilter.FilterType.ANIM_*} position).
     */
    public GPUVideoLayerGroupFilter(int animationMode) {
        super();
        setAnimationMode(animationMode);
    }

    // ---- settings -------------------------------------------------------------------------

    public void setBitmapWidth(int width) {
        mBitmapWidth = width;
        mBitmapLayerFilter.setBitmapWidth(width);
        for (GPUImageOverlayFilter filter : overlayFilters()) {
            filter.setBitmapWidth(width);
        }
        updateAspectRatio();
    }

    public void setBitmapHeight(int height) {
        mBitmapHeight = height;
        mBitmapLayerFilter.setBitmapHeight(height);
        for (GPUImageOverlayFilter filter : overlayFilters()) {
            filter.setBitmapHeight(height);
        }
        updateAspectRatio();
    }

    /** The filter that warps the photo (drawn first); null draws the photo unwarped. */
    public void setMotionFilter(GPUMotionFilter motionFilter) {
        mMotionFilter = motionFilter;
    }

    public int getAnimationMode() {
        return mAnimationMode;
    }

    /** The camera effect: a {@code BaseFilter.FilterType.ANIM_*} position, 0 for none. */
    public void setAnimationMode(int animationMode) {
        mAnimationMode = animationMode;
        mEffectFilter.setMode(animationMode);
    }

    public int getSpeed() {
        return mSpeed;
    }

    /** Animation speed, 1 (slowest) to 8; values outside are clamped. */
    public void setSpeed(int speed) {
        mSpeed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
    }

    public float getTilt() {
        return mTilt;
    }

    /** Strength of the camera effect, 0..100; values outside are clamped. */
    public void setTilt(float tilt) {
        mTilt = Math.max(0f, Math.min(100f, tilt));
        mEffectFilter.setAmount(mTilt / 100f);
    }

    /** Position in the effect's cycle (0..1; only the fraction counts). */
    public void setProgress(float progress) {
        mProgress = progress;
        mEffectFilter.setProgress(progress);
    }

    /**
     * Frames per effect cycle at 30 frames a second for the current speed (speed 1: 6 s, speed 8:
     * 1 s), the steps the preview's animation thread uses outside 8 s clips.
     */
    public int getCycleFrames() {
        switch (mSpeed) {
            case 1:
                return 180;
            case 2:
            case 3:
                return 90;
            case 4:
            case 5:
                return 60;
            case 6:
                return 45;
            case 7:
                return 36;
            default:
                return 30;
        }
    }

    /** Starts a run of the animation at the beginning of its cycle. */
    public void setAnimationValues() {
        setProgress(0f);
    }

    /** Ends a run: back to the beginning of the cycle (the still frame). */
    public void resetAnimation() {
        setProgress(0f);
    }

    /** Overlay videos are drawn only once prepared (their video has a frame). */
    public void setPrepared(boolean prepared) {
        mPrepared = prepared;
    }

    /**
     * True when the picture has an effect with a loop of its own (an animation mode or any
     * layer), so the export's default duration should follow it.
     */
    public boolean shouldUpdateMinDuration() {
        return mAnimationMode > 0 || !mOverlayLayers.isEmpty() || !mBitmapLayers.isEmpty();
    }

    // ---- adjustments ----------------------------------------------------------------------

    public Adjustment getAdjustment() {
        return mAdjustment;
    }

    /** Takes the adjustment values (null: none). */
    public void setAdjustment(Adjustment adjustment) {
        mAdjustment = adjustment != null ? adjustment : new Adjustment();
        applyAdjustment();
    }

    public void resetAdjustment() {
        mAdjustment.reset();
        mAdjustment.setProgress(0);
        applyAdjustment();
    }

    public BaseFilter.FilterType getAdjustmentType() {
        return mAdjustmentType;
    }

    /** The adjustment the slider edits. */
    public void setAdjustmentType(BaseFilter.FilterType type) {
        mAdjustmentType = type;
        mAdjustment.adjustFilters(type);
    }

    /** The slider value of the current adjustment. */
    public int getAdjustmentProgress() {
        return mAdjustment.getAdjustmentProgress(mAdjustmentType);
    }

    /** Sets the current adjustment to a slider value (-100..100). */
    public void setAdjustmentProgress(int progress) {
        Adjustment a = mAdjustment;
        switch (mAdjustmentType) {
            case EXPOSURE:
                a.flipExposure = progress;
                break;
            case CONTRAST:
                a.flipContrast = progress;
                break;
            case BRIGHTNESS:
                a.flipBrightness = progress;
                break;
            case GAMMA:
                a.flipGaama = progress;
                break;
            case WARMTH:
                a.flipWarmth = progress;
                break;
            case TINT:
                a.flipTint = progress;
                break;
            case HUE:
                a.flipHue = progress;
                break;
            case SATURATION:
                a.flipSaturation = progress;
                break;
            case RED:
                a.flipRed = progress;
                break;
            case GREEN:
                a.flipGreen = progress;
                break;
            case BLUE:
                a.flipBlue = progress;
                break;
            case SHADOW:
                a.flipShadow = progress;
                break;
            case HIGHLIGHT:
                a.flipHighlight = progress;
                break;
            default:
                break;
        }
        a.setProgress(progress);
        applyAdjustment();
    }

    private void applyAdjustment() {
        Adjustment a = mAdjustment;
        mAdjustmentFilter.setValue(BaseFilter.FilterType.EXPOSURE, a.flipExposure);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.CONTRAST, a.flipContrast);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.BRIGHTNESS, a.flipBrightness);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.GAMMA, a.flipGaama);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.WARMTH, a.flipWarmth);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.TINT, a.flipTint);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.HUE, a.flipHue);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.SATURATION, a.flipSaturation);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.RED, a.flipRed);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.GREEN, a.flipGreen);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.BLUE, a.flipBlue);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.SHADOW, a.flipShadow);
        mAdjustmentFilter.setValue(BaseFilter.FilterType.HIGHLIGHT, a.flipHighlight);
    }

    // ---- overlay video layers ---------------------------------------------------------------

    /**
     * Checks that the path holds a video track and makes a layer of its size and rotation; null
     * (and the file deleted) when it doesn't. The layer's own overlay filter is made here.
     */
    public VideoLayer createAndVerifyLayer(Context context, String path) {
        GPUImageOverlayFilter filter = newOverlayFilter();
        VideoLayer layer = filter.createAndVerifyLayer(context, path);
        if (layer != null) {
            layer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.OVERLAY);
            mOverlayFilters.put(layer, filter);
        }
        return layer;
    }

    /**
     * Adds an overlay layer. At the next draw, on the GL thread, its video texture, SurfaceTexture
     * and corners are made and the listener is called with it; it is drawn once prepared. Until a
     * new video delivers a frame the group is not prepared.
     */
    public void addOverlayLayer(VideoLayer layer, GPUImageOverlayFilter.LayerGeneratedListener listener) {
        if (layer == null) {
            return;
        }
        GPUImageOverlayFilter filter = mOverlayFilters.get(layer);
        if (filter == null) {
            filter = newOverlayFilter();
            mOverlayFilters.put(layer, filter);
        }
        if (layer.viewType == null) {
            layer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.OVERLAY);
        }
        mPrepared = false;
        if (!mOverlayLayers.contains(layer)) {
            mOverlayLayers.add(layer);
        }
        filter.addOverlayLayer(layer, listener);
        mLayersDirty = true;
    }

    /** The overlay layers, live (callers remove from it, then call {@link #updateOverlayLayer()}). */
    public List<VideoLayer> getOverlayLayer() {
        return mOverlayLayers;
    }

    /** True when an overlay layer has a video and a chosen item. */
    public boolean isOverlayAdded() {
        for (VideoLayer layer : mOverlayLayers) {
            if (!TextUtils.isEmpty(layer.mVideoPath) && layer.mSelectedIndex > -1) {
                return true;
            }
        }
        return false;
    }

    /** Back to its first placement: corners, blend mode, strength and opacity. */
    public void reset(VideoLayer layer) {
        GPUImageOverlayFilter filter = mOverlayFilters.get(layer);
        resetLayer(layer, filter != null ? filter : mBitmapLayerFilter);
    }

    /** Frees the GL objects of overlay layers no longer in the list. */
    public void updateOverlayLayer() {
        List<VideoLayer> removed = new ArrayList<>();
        synchronized (mOverlayFilters) {
            for (VideoLayer layer : mOverlayFilters.keySet()) {
                if (!mOverlayLayers.contains(layer) && layer.videoTextureId != -1) {
                    removed.add(layer);
                }
            }
        }
        for (final VideoLayer layer : removed) {
            final GPUImageOverlayFilter filter = mOverlayFilters.remove(layer);
            mPerspectives.remove(layer);
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (layer.mSurfaceTexture != null) {
                        layer.mSurfaceTexture.release();
                        layer.mSurfaceTexture = null;
                    }
                    deleteTexture(layer.videoTextureId);
                    layer.videoTextureId = -1;
                    if (filter != null) {
                        filter.destroy();
                    }
                }
            });
        }
        mLayersDirty = true;
    }

    // ---- APNG and Lottie layers -----------------------------------------------------------

    /**
     * Adds an APNG layer: its size is that of the first frame of its file (a square placeholder
     * if it can't be read); the listener is called on the GL thread once its texture exists.
     */
    public void addAPngLayer(VideoLayer layer, GPUImageOverlayFilter.LayerGeneratedListener listener) {
        layer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.APNG);
        addBitmapLayer(layer, GpuUtility.getBitmap(layer.mVideoPath), listener);
    }

    /**
     * Adds a Lottie layer with its first frame (which gives its size); the listener is called on
     * the GL thread once its texture exists.
     */
    public void addLottieLayer(VideoLayer layer, Bitmap firstFrame, GPUImageOverlayFilter.LayerGeneratedListener listener) {
        layer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS);
        addBitmapLayer(layer, firstFrame, listener);
    }

    private void addBitmapLayer(final VideoLayer layer, Bitmap firstFrame,
                                final GPUImageOverlayFilter.LayerGeneratedListener listener) {
        if (firstFrame != null) {
            layer.mLayerWidth = firstFrame.getWidth();
            layer.mLayerHeight = firstFrame.getHeight();
            mPendingFrames.put(layer.uuid, new PendingFrame(firstFrame, true));
        } else if (layer.mLayerWidth <= 0 || layer.mLayerHeight <= 0) {
            layer.mLayerWidth = PLACEHOLDER_LAYER_SIZE;
            layer.mLayerHeight = PLACEHOLDER_LAYER_SIZE;
        }
        if (layer.textureView == null) {
            layer.textureView = mBitmapLayerFilter.createTextureView(layer);
        }
        if (!mBitmapLayers.contains(layer)) {
            mBitmapLayers.add(layer);
        }
        mLayersDirty = true;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                uploadPendingFrames();
                if (listener != null) {
                    listener.onLayerGenerated(layer);
                }
            }
        });
    }

    /** The APNG and Lottie layers together, live, in drawing order. */
    public List<VideoLayer> getCombinedApngAndLottieLayers() {
        return mBitmapLayers;
    }

    /** A copy of the list of APNG layers. */
    public List<VideoLayer> getApngLayer() {
        List<VideoLayer> layers = new ArrayList<>();
        for (VideoLayer layer : mBitmapLayers) {
            if (layer.isApng()) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** A copy of the list of Lottie layers. */
    public List<VideoLayer> getLottieLayer() {
        List<VideoLayer> layers = new ArrayList<>();
        for (VideoLayer layer : mBitmapLayers) {
            if (layer.isLottie()) {
                layers.add(layer);
            }
        }
        return layers;
    }

    public boolean isPngSequnceAdded() {
        for (VideoLayer layer : mBitmapLayers) {
            if (layer.isApng()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLottieAdded() {
        for (VideoLayer layer : mBitmapLayers) {
            if (layer.isLottie()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest frame of an APNG layer; uploaded at the next draw. {@code newSize}: the frame may
     * differ in size from the layer's texture (a new sticker), which is then made anew.
     */
    public void updateApngFrame(UUID uuid, Bitmap frame, boolean newSize) {
        updateBitmapFrame(uuid, frame, newSize);
    }

    /** As {@link #updateApngFrame}, for a Lottie layer. */
    public void updateLottieFrame(UUID uuid, Bitmap frame, boolean newSize) {
        updateBitmapFrame(uuid, frame, newSize);
    }

    private void updateBitmapFrame(UUID uuid, Bitmap frame, boolean newSize) {
        if (uuid == null || frame == null) {
            return;
        }
        PendingFrame previous = mPendingFrames.get(uuid);
        mPendingFrames.put(uuid, new PendingFrame(frame, newSize || (previous != null && previous.newSize)));
        mLayersDirty = true;
    }

    public void resetApng(VideoLayer layer) {
        resetLayer(layer, mBitmapLayerFilter);
    }

    public void resetLottie(VideoLayer layer) {
        resetLayer(layer, mBitmapLayerFilter);
    }

    /** Frees the textures of APNG layers no longer in the list. */
    public void updateApngLayer() {
        pruneBitmapLayers();
    }

    /** Frees the textures of Lottie layers no longer in the list. */
    public void updateLottieLayer() {
        pruneBitmapLayers();
    }

    /** The filter that draws APNG and Lottie layers; it also places new layers. */
    public GPUImageOverlayFilter getGpuImagAPNGFilter() {
        return mBitmapLayerFilter;
    }

    /** Layers were moved, turned or restyled: their placement is recomputed at the next draw. */
    public void updateLayer() {
        mLayersDirty = true;
    }

    // ---- playback ---------------------------------------------------------------------------

    /** Pauses every layer's player. */
    public void pause() {
        for (VideoLayer layer : allLayers()) {
            IPlayer player = layer.mVideoPlayerInternal;
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
    }

    /** Starts every layer's player. */
    public void start() {
        for (VideoLayer layer : allLayers()) {
            IPlayer player = layer.mVideoPlayerInternal;
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        }
    }

    // ---- video source (IBaseVideoFilter) --------------------------------------------------

    @Override
    public int generateBaseVideoTexture() {
        return mBitmapLayerFilter.generateBaseVideoTexture();
    }

    /** Width of the first overlay video, 0 without one. */
    @Override
    public int getVideoWidth() {
        VideoLayer first = firstOverlay();
        return first != null ? first.mLayerWidth : 0;
    }

    /** Height of the first overlay video, 0 without one. */
    @Override
    public int getVideoHeight() {
        VideoLayer first = firstOverlay();
        return first != null ? first.mLayerHeight : 0;
    }

    private VideoLayer firstOverlay() {
        Iterator<VideoLayer> layers = mOverlayLayers.iterator();
        return layers.hasNext() ? layers.next() : null;
    }

    /** Latches the newest frame of every overlay video. GL thread only. */
    @Override
    public void updateTexImage() {
        for (VideoLayer layer : mOverlayLayers) {
            if (layer.mSurfaceTexture != null) {
                try {
                    layer.mSurfaceTexture.updateTexImage();
                } catch (RuntimeException e) {
                    Log.w(TAG, "overlay frame not latched", e);
                }
            }
        }
    }

    // ---- drawing ----------------------------------------------------------------------------

    @Override
    public void onInit() {
        super.onInit();
        mCopyFilter.ifNeedInit();
        mEffectFilter.ifNeedInit();
        mAdjustmentFilter.ifNeedInit();
        mBitmapLayerFilter.ifNeedInit();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mCopyFilter.onOutputSizeChanged(width, height);
        mEffectFilter.onOutputSizeChanged(width, height);
        mAdjustmentFilter.onOutputSizeChanged(width, height);
        mBitmapLayerFilter.onOutputSizeChanged(width, height);
        GPUMotionFilter motion = mMotionFilter;
        if (motion != null) {
            motion.onOutputSizeChanged(width, height);
        }
        for (GPUImageOverlayFilter filter : overlayFilters()) {
            if (filter.isInitialized()) {
                filter.onOutputSizeChanged(width, height);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GPUImageFilter base = prepareMotionFilter();
        uploadPendingFrames();
        List<VideoLayer> overlays = drawableOverlays();
        List<VideoLayer> stickers = drawableBitmapLayers();
        boolean effect = mEffectFilter.isActive();
        boolean adjust = mAdjustmentFilter.isActive();
        boolean dirty = mLayersDirty;
        mLayersDirty = false;

        if (!effect && !adjust && overlays.isEmpty() && stickers.isEmpty()) {
            base.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        ensureFrameBuffers();
        int current = 0;
        bindFrameBuffer(current);
        mFullCube.position(0);
        base.onDraw(textureId, mFullCube, textureBuffer);
        int input = mFrameTextures[current];
        if (effect) {
            current = 1 - current;
            bindFrameBuffer(current);
            mEffectFilter.onDraw(input, fullCube(), frameCoordinates());
            input = mFrameTextures[current];
        }
        if (adjust) {
            current = 1 - current;
            bindFrameBuffer(current);
            mAdjustmentFilter.onDraw(input, fullCube(), frameCoordinates());
            input = mFrameTextures[current];
        }
        for (VideoLayer layer : overlays) {
            GPUImageOverlayFilter filter = mOverlayFilters.get(layer);
            if (filter == null) {
                continue;
            }
            current = 1 - current;
            bindFrameBuffer(current);
            drawLayer(filter, layer, layer.videoTextureId, input, dirty);
            input = mFrameTextures[current];
        }
        for (VideoLayer layer : stickers) {
            current = 1 - current;
            bindFrameBuffer(current);
            drawLayer(mBitmapLayerFilter, layer, layer.textureId, input, dirty);
            input = mFrameTextures[current];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        cubeBuffer.position(0);
        mCopyFilter.onDraw(input, cubeBuffer, frameCoordinates());
    }

    @Override
    public void onDestroy() {
        deleteFrameBuffers();
        mCopyFilter.destroy();
        mEffectFilter.destroy();
        mAdjustmentFilter.destroy();
        mBitmapLayerFilter.destroy();
        if (mInitialisedMotionFilter != null) {
            mInitialisedMotionFilter.destroy();
            mInitialisedMotionFilter = null;
        }
        for (VideoLayer layer : mTexturedLayers) {
            deleteTexture(layer.textureId);
            layer.textureId = -1;
        }
        mTexturedLayers.clear();
        for (GPUImageOverlayFilter filter : overlayFilters()) {
            filter.destroy();
        }
        super.onDestroy();
    }

    /** The first pass: the motion filter set now (initialised and sized here), or a copy. */
    private GPUImageFilter prepareMotionFilter() {
        GPUMotionFilter motion = mMotionFilter;
        if (motion == null) {
            return mCopyFilter;
        }
        if (motion != mInitialisedMotionFilter || !motion.isInitialized()) {
            motion.ifNeedInit();
            motion.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            mInitialisedMotionFilter = motion;
        }
        return motion;
    }

    /** Draws one layer over {@code input}; its placement is recomputed when layers changed. */
    private void drawLayer(GPUImageOverlayFilter filter, VideoLayer layer, int layerTexture, int input, boolean dirty) {
        float[] perspective = mPerspectives.get(layer);
        if (perspective == null) {
            perspective = new float[9];
            mPerspectives.put(layer, perspective);
            dirty = true;
        }
        filter.setPerspectiveArray(perspective);
        if (dirty) {
            filter.updatePerspectiveArray(layer.textureView);
        }
        filter.updatePerspectiveTexture(layer.blendMode, layer.mStrength, layer.getTransparency(), perspective);
        filter.onDraw(layerTexture, input, fullCube(), layer.textureView.getTextureBuffer(), frameCoordinates());
    }

    /** Overlay layers ready to draw; their filters are set up (and pending work run) first. */
    private List<VideoLayer> drawableOverlays() {
        List<VideoLayer> layers = new ArrayList<>();
        for (VideoLayer layer : mOverlayLayers) {
            GPUImageOverlayFilter filter = mOverlayFilters.get(layer);
            if (filter == null) {
                continue;
            }
            if (!filter.isInitialized()) {
                filter.ifNeedInit();
                filter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
            filter.runPendingTasks();
            if (mPrepared && !layer.isHidden() && layer.videoTextureId != -1 && layer.textureView != null
                    && !TextUtils.isEmpty(layer.mVideoPath) && layer.mSelectedIndex > -1) {
                layers.add(layer);
            }
        }
        return layers;
    }

    private List<VideoLayer> drawableBitmapLayers() {
        List<VideoLayer> layers = new ArrayList<>();
        for (VideoLayer layer : mBitmapLayers) {
            if (!layer.isHidden() && layer.textureId != -1 && layer.textureView != null) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** Uploads the newest frame of each bitmap layer into its texture. GL thread only. */
    private void uploadPendingFrames() {
        if (mPendingFrames.isEmpty()) {
            return;
        }
        for (VideoLayer layer : mBitmapLayers) {
            PendingFrame frame = mPendingFrames.remove(layer.uuid);
            if (frame == null || frame.bitmap.isRecycled()) {
                continue;
            }
            if (frame.newSize && layer.textureId != -1) {
                deleteTexture(layer.textureId);
                layer.textureId = -1;
            }
            layer.textureId = OpenGlUtils.loadTexture(frame.bitmap, layer.textureId, false);
            if (!mTexturedLayers.contains(layer)) {
                mTexturedLayers.add(layer);
            }
        }
    }

    /** Frees, at the next draw, the textures of bitmap layers no longer in the list. */
    private void pruneBitmapLayers() {
        mLayersDirty = true;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (VideoLayer layer : new ArrayList<>(mTexturedLayers)) {
                    if (!mBitmapLayers.contains(layer)) {
                        mTexturedLayers.remove(layer);
                        mPerspectives.remove(layer);
                        mPendingFrames.remove(layer.uuid);
                        deleteTexture(layer.textureId);
                        layer.textureId = -1;
                    }
                }
            }
        });
    }

    private void resetLayer(VideoLayer layer, GPUImageOverlayFilter filter) {
        if (layer == null) {
            return;
        }
        layer.textureView = filter.createTextureView(layer);
        layer.blendMode = 0;
        layer.mStrength = 0;
        mLayersDirty = true;
    }

    private GPUImageOverlayFilter newOverlayFilter() {
        GPUImageOverlayFilter filter = new GPUImageOverlayFilter();
        filter.setBitmapWidth(mBitmapWidth);
        filter.setBitmapHeight(mBitmapHeight);
        if (mBitmapWidth > 0) {
            filter.setAspectRatio((float) mBitmapHeight / mBitmapWidth);
        }
        return filter;
    }

    private void updateAspectRatio() {
        if (mBitmapWidth <= 0 || mBitmapHeight <= 0) {
            return;
        }
        float aspect = (float) mBitmapHeight / mBitmapWidth;
        mBitmapLayerFilter.setAspectRatio(aspect);
        for (GPUImageOverlayFilter filter : overlayFilters()) {
            filter.setAspectRatio(aspect);
        }
    }

    private List<GPUImageOverlayFilter> overlayFilters() {
        synchronized (mOverlayFilters) {
            return new ArrayList<>(mOverlayFilters.values());
        }
    }

    private List<VideoLayer> allLayers() {
        List<VideoLayer> layers = new ArrayList<>(mOverlayLayers);
        layers.addAll(mBitmapLayers);
        return layers;
    }

    private void ensureFrameBuffers() {
        if (mFrameBuffers[0] != 0 && mFrameWidth == mOutputWidth && mFrameHeight == mOutputHeight) {
            return;
        }
        deleteFrameBuffers();
        GLES20.glGenFramebuffers(2, mFrameBuffers, 0);
        GLES20.glGenTextures(2, mFrameTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOutputWidth, mOutputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFrameWidth = mOutputWidth;
        mFrameHeight = mOutputHeight;
    }

    private void deleteFrameBuffers() {
        if (mFrameBuffers[0] != 0 || mFrameTextures[0] != 0) {
            GLES20.glDeleteTextures(2, mFrameTextures, 0);
            GLES20.glDeleteFramebuffers(2, mFrameBuffers, 0);
        }
        mFrameBuffers[0] = mFrameBuffers[1] = 0;
        mFrameTextures[0] = mFrameTextures[1] = 0;
    }

    private void bindFrameBuffer(int index) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[index]);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    private FloatBuffer fullCube() {
        mFullCube.position(0);
        return mFullCube;
    }

    private FloatBuffer frameCoordinates() {
        mFrameBufferCoordinates.position(0);
        return mFrameBufferCoordinates;
    }

    private static void deleteTexture(int texture) {
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }


    /** A bitmap layer's newest frame waiting for upload. */
    private static final class PendingFrame {
        final Bitmap bitmap;
        final boolean newSize;

        PendingFrame(Bitmap bitmap, boolean newSize) {
            this.bitmap = bitmap;
            this.newSize = newSize;
        }
    }
}
