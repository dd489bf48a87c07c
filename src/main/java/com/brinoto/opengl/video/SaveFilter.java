package com.brinoto.opengl.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.brinoto.IGlVideoFilter;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.OpenGlUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The export's frame composer: draws each video frame as the editor shows the picture — the
 * photo warped by the ripple loop, the animation mode, the adjustments, the overlay videos (the
 * export's inputs, one per overlay layer) and the APNG and Lottie layers (frames from their
 * players) — through a copy of the editor's layer group made in the encoder's GL context.
 * <p>
 * Without overlay layers its one input is a blank base video that only sets the pace. Time comes
 * from input 0's frame timestamps: frame {@code k} at 30 frames a second advances the ripple loop
 * by one frame and the animation's cycle by {@code 1 / cycle frames}.
 */
public class SaveFilter extends IGlVideoFilter {

    private static final String TAG = "SaveFilter";
    private static final int FRAME_RATE = 30;

    private Bitmap mBitmap;
    private Mat mMask;
    private int mWidth;
    private int mHeight;
    private OpenCVMotionFilter mOpenCVMotionFilter;
    private int mFrameLength;
    private GPUVideoLayerGroupFilter mSource;
    private List<IPlayer> mPlayers = new ArrayList<>();

    // Encoder's GL thread.
    private int[] mVideoTextures = new int[0];
    private SurfaceTexture[] mSurfaceTextures = new SurfaceTexture[0];
    private int mImageTexture = OpenGlUtils.NO_TEXTURE;
    private GPUVideoLayerGroupFilter mGroup;
    private GPUMotionFilter mMotionFilter;
    private MotionFrames mMotionFrames;
    private MotionFrames.Waves mWaves;
    private int mFrame = -1;
    private Bitmap mMaskBitmap;
    private final List<Bitmap> mFrameBitmaps = new ArrayList<>();
    private FloatBuffer mCube;
    private FloatBuffer mTextureCoordinates;

    /**
     * The picture to export.
     *
     * @param bitmap       the photo
     * @param mask         the motion mask (non-zero where the photo may move), or null
     * @param width        output width
     * @param height       output height
     * @param motionFilter the photo's motion mesh, or null for no ripple
     * @param durationMs   length of the video; the composer ends it there (its requestDuration)
     * @param frameCount   frames of one ripple loop
     * @param filter       the editor's layer group (settings, layers)
     * @param players      players of the group's APNG and Lottie layers, in the layers' order
     */
    public void setValues(Bitmap bitmap, Mat mask, int width, int height, OpenCVMotionFilter motionFilter,
                          long durationMs, int frameCount, GPUVideoLayerGroupFilter filter, List<IPlayer> players) {
        mBitmap = bitmap;
        mMask = mask;
        mWidth = width;
        mHeight = height;
        mOpenCVMotionFilter = motionFilter;
        mFrameLength = frameCount;
        mSource = filter;
        mPlayers = players != null ? players : new ArrayList<IPlayer>();
    }

    /** One input per overlay layer, or the blank base video. */
    @Override
    public int count() {
        return hasOverlays() ? mSource.getOverlayLayer().size() : 1;
    }

    @Override
    public boolean isBaseImageMode() {
        return true;
    }

    /** Without overlays the input is the blank base video, looped as long as needed. */
    @Override
    public boolean isBlankVideoMode() {
        return !hasOverlays();
    }

    @Override
    public int getTextureId(int index) {
        return mVideoTextures[index];
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture, int index) {
        mSurfaceTextures[index] = surfaceTexture;
    }

    /**
     * Makes the GL objects in the current (encoder's) context: the inputs' video textures, the
     * photo's texture, and the copy of the layer group with its motion filter.
     */
    @Override
    public void setUpSurface() {
        int count = count();
        mVideoTextures = new int[count];
        mSurfaceTextures = new SurfaceTexture[count];
        GLES20.glGenTextures(count, mVideoTextures, 0);
        for (int texture : mVideoTextures) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        mImageTexture = OpenGlUtils.loadTexture(mBitmap, OpenGlUtils.NO_TEXTURE, false);

        mMotionFilter = new GPUMotionFilter();
        mMotionFilter.setHeightWidth(mBitmap.getWidth(), mBitmap.getHeight());
        mMotionFilter.setFifthBitmap(motionMaskBitmap());
        if (mOpenCVMotionFilter != null && mFrameLength > 1) {
            mMotionFrames = new MotionFrames(mOpenCVMotionFilter, mBitmap.getWidth(), mBitmap.getHeight());
            mMotionFrames.setRows(mMotionFilter.getCount(mMotionFrames.init(mFrameLength)));
            mWaves = new MotionFrames.Waves(mOpenCVMotionFilter.getRippleType(), mFrameLength);
            mMotionFilter.setIsAnimating(true);
        }

        mGroup = copyGroup();
        mGroup.setMotionFilter(mMotionFilter);
        mGroup.ifNeedInit();
        mGroup.onOutputSizeChanged(mWidth, mHeight);
        mCube = OpenGlUtils.floatBuffer(jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE);
        mTextureCoordinates = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    /** Draws the frame at input 0's current time into the current surface. */
    @Override
    public void draw() {
        int frame = currentFrame();
        if (frame > mFrame) {
            advanceTo(frame);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mGroup.onDraw(mImageTexture, mCube, mTextureCoordinates);
        for (Bitmap bitmap : mFrameBitmaps) {
            bitmap.recycle();
        }
        mFrameBitmaps.clear();
    }

    @Override
    public void release() {
        if (mGroup != null) {
            mGroup.destroy();
            mGroup = null;
        }
        if (mVideoTextures.length > 0) {
            GLES20.glDeleteTextures(mVideoTextures.length, mVideoTextures, 0);
        }
        if (mImageTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{mImageTexture}, 0);
            mImageTexture = OpenGlUtils.NO_TEXTURE;
        }
        for (IPlayer player : mPlayers) {
            try {
                player.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "player release", e);
            }
        }
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
    }

    private boolean hasOverlays() {
        return mSource != null && mSource.isOverlayAdded();
    }

    /** Frame number at 30 frames a second from input 0's timestamp (its loops included). */
    private int currentFrame() {
        long timestamp = mSurfaceTextures.length > 0 && mSurfaceTextures[0] != null
                ? mSurfaceTextures[0].getTimestamp() : 0;
        if (timestamp > 0) {
            return (int) Math.round(timestamp * (double) FRAME_RATE / 1_000_000_000L);
        }
        return mFrame + 1;
    }

    /** Moves the ripple, the effect cycle and the sticker players to {@code frame}. */
    private void advanceTo(int frame) {
        int steps = mFrame < 0 ? frame : frame - mFrame;
        mFrame = frame;
        mGroup.setProgress((frame % mGroup.getCycleFrames()) / (float) mGroup.getCycleFrames());
        if (mMotionFrames != null) {
            try {
                mWaves.advance(steps);
                mMotionFilter.setWrapMat(mMotionFrames.matrices(mWaves.first), mMotionFrames.matrices(mWaves.second),
                        mWaves.weight(mWaves.first), mWaves.weight(mWaves.second));
                Bitmap first = mMotionFrames.mask(mWaves.first);
                Bitmap second = mMotionFrames.mask(mWaves.second);
                mMotionFilter.setBitmap(first);
                mMotionFilter.setLastBitmap(second);
                mFrameBitmaps.add(first);
                mFrameBitmaps.add(second);
            } catch (RuntimeException e) {
                Log.w(TAG, "no ripple for frame " + frame, e);
            }
        }
        List<GPUImageOverlayFilter.VideoLayer> layers = mGroup.getCombinedApngAndLottieLayers();
        for (int i = 0; i < layers.size() && i < mPlayers.size(); i++) {
            Bitmap bitmap = mPlayers.get(i).getFrameAtIndex(frame);
            if (bitmap == null) {
                continue;
            }
            GPUImageOverlayFilter.VideoLayer layer = layers.get(i);
            if (layer.isLottie()) {
                mGroup.updateLottieFrame(layer.uuid, bitmap, false);
                mFrameBitmaps.add(bitmap);
            } else {
                mGroup.updateApngFrame(layer.uuid, bitmap, false);
            }
        }
    }

    /**
     * The editor's group for this context: same mode, speed, tilt and adjustments; overlay layers
     * on this filter's inputs, bitmap layers with the same placement (their frames come from the
     * players).
     */
    private GPUVideoLayerGroupFilter copyGroup() {
        GPUVideoLayerGroupFilter group = new GPUVideoLayerGroupFilter(mSource.getAnimationMode());
        group.setSpeed(mSource.getSpeed());
        group.setTilt(mSource.getTilt());
        group.setAdjustment(mSource.getAdjustment().copy());
        group.setBitmapWidth(mBitmap.getWidth());
        group.setBitmapHeight(mBitmap.getHeight());
        if (hasOverlays()) {
            List<GPUImageOverlayFilter.VideoLayer> overlays = mSource.getOverlayLayer();
            for (int i = 0; i < overlays.size() && i < mVideoTextures.length; i++) {
                GPUImageOverlayFilter.VideoLayer copy = copyLayer(overlays.get(i));
                copy.videoTextureId = mVideoTextures[i];
                group.addOverlayLayer(copy, null);
            }
            group.setPrepared(true);
        }
        for (GPUImageOverlayFilter.VideoLayer layer : mSource.getCombinedApngAndLottieLayers()) {
            group.getCombinedApngAndLottieLayers().add(copyLayer(layer));
        }
        return group;
    }

    private static GPUImageOverlayFilter.VideoLayer copyLayer(GPUImageOverlayFilter.VideoLayer layer) {
        GPUImageOverlayFilter.VideoLayer copy = new GPUImageOverlayFilter.VideoLayer();
        copy.mVideoPath = layer.mVideoPath;
        copy.mLayerWidth = layer.mLayerWidth;
        copy.mLayerHeight = layer.mLayerHeight;
        copy.mRotation = layer.mRotation;
        copy.textureView = layer.textureView;
        copy.blendMode = layer.blendMode;
        copy.mStrength = layer.mStrength;
        copy.isHidden = layer.isHidden;
        copy.viewType = layer.viewType;
        copy.mSelectedIndex = layer.mSelectedIndex;
        copy.mSelectedGroupIndex = layer.mSelectedGroupIndex;
        copy.uuid = layer.uuid;
        copy.fps = layer.fps;
        return copy;
    }

    /** The motion mask as a bitmap (white where the photo may move), or null. */
    private Bitmap motionMaskBitmap() {
        if (mMask == null || mMask.empty()) {
            return null;
        }
        Mat binary = new Mat();
        Mat rgba = new Mat();
        try {
            Imgproc.threshold(mMask, binary, 0, 255, Imgproc.THRESH_BINARY);
            rgba.create(binary.rows(), binary.cols(), CvType.CV_8UC4);
            rgba.setTo(new Scalar(0, 0, 0, 255));
            Imgproc.cvtColor(binary, rgba, binary.channels() == 1 ? Imgproc.COLOR_GRAY2BGRA : Imgproc.COLOR_BGR2BGRA);
            mMaskBitmap = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(rgba, mMaskBitmap);
            return mMaskBitmap;
        } catch (RuntimeException e) {
            Log.w(TAG, "motion mask unusable", e);
            return null;
        } finally {
            binary.release();
            rgba.release();
        }
    }

}
