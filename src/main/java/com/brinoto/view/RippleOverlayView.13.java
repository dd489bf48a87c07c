package com.brinoto.view;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.activities.VideoPlayerActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.GLApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.view.apng.APngPlayer;
import com.brinoto.view.apng.assist.PngImageLoader;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.stickers.Sticker;
import app.animation.LottieFrameSource;
import app.media.effects.time.Duration;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener,
        VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnProgressUpdateListener {


    BaseActivity mContext;
    private EditFragment mFragment;
    protected TouchMode mTouchMode = TouchMode.IGNORE;

    /**
     * These remember the mode to return to when toogleViewSelection reselects a tool.
     */
    protected TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;

    protected VideoGPUImageView mGPUImageView;

    private boolean mIsSaved = true;
    private boolean mSound = true;
    private Bitmap mBitmap;
    private UiControlTools animationOptionUIControls;
    private boolean isPanMode = false;
    private boolean animate;
    private Task task;
    private DisplayImageOptions displayImageOptions;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private Point mCurrentMotionPoint;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    private MotionPoints motionPointGeometry;
    private Point mInitialMotionPoint;
    private int mFrameCount;
    private OpenCVMotionFilter mMotionFilter;
    private ArrayList<MotionPoints> mMotionPoints;
    private RippleMaskView mRippleMaskView;
    /**
     * -1 means no tool button is selected yet.
     */
    private int mSelectedUiButton = -1;

    public boolean toggleMuteUnMute() {
        mSound = !mSound;
        setVolume();
        return mSound;
    }

    public boolean togglePan() {
        isPanMode = !isPanMode;
        invalidateView();
        return isPanMode;
    }

    /**
     * If an animation is running this stops it and returns false. Otherwise it builds metadata
     * from the current motion points and starts playback, returning true.
     */
    public boolean togglePlay(boolean showGoPro) {
        if (animate) {
            handleStopAnimationUi();
            return false;
        } else {
            animate = true;
            // Must run before getMetadata, which is passed mFrameCount.
            initFrameCount();
            Post.Metadata data = RipplePointsManager.getInstance()
                    .getMetadata(mBitmap, mMotionPoints, mFrameCount, getRippleType(), 1.0f);
            mMotionFilter.setMetadata(data);
            mMotionFilter.setRippleType(getRippleType());
            AnimationController.getInstance()
                    .startAnimation(mBitmap, getInvertedBitmap(),
                            mGPUImageView, mMotionFilter, videoLayerGroupFilter);
            startAudio();
            handleAnimationUI(showGoPro);
            invalidateView();
            // A failure to start the layer group is only logged. The ripple animation and audio
            // keep running, and the method still reports true.
            try {
                videoLayerGroupFilter.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public void toogleViewSelection(boolean isAnimationPlayed) {
        if (isAnimationPlayed) {
            // 0 restores the last motion mode and 1 the last mask mode. Any other value, including
            // the initial -1, leaves the mode as it is.
            switch (mSelectedUiButton) {
                case 0:
                    setToolMode(mLastMotionTouchMode);
                    break;
                case 1:
                    setToolMode(mLastMaskTouchMode);
                    break;

            }
        }
    }

    /**
     * Mask mode delegates undo to the mask view. Otherwise the fragment's undo, redo and save
     * buttons are refreshed after each undo.
     */
    public void undo(Interfaces.iProcessingCompleteListener mListener) {
        if (isMask()) {
            if (mRippleMaskView.isUndoModeAvailable()) {
                mRippleMaskView.undo();
            }
        } else {
            if (isUndoModeAvailable()) {
                undoPoints();
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());
                mFragment.enableShareAndUpload(enableSave());
            }
        }
    }

    /**
     * Reverts the newest task (index 0) and moves it to the front of the redo list, so both lists
     * stay newest-first.
     */
    public void undoPoints() {
        if (taskArrayList.size() > 0) {

            // A motion point that is still being placed is discarded first, without popping a
            // task. The next undo then reverts the task stack.
            if (motionPointGeometry == null && mCurrentMotionPoint != null) {
                mCurrentMotionPoint = null;
                mInitialMotionPoint = null;
                invalidateView();
            } else {

                // the most recent task is reverted and kept for redo
                Task task = taskArrayList.get(0);
                taskArrayList.remove(0);
                redoTaskArrayList.add(0, task);

                // An erase task is undone by adding its points back to mMotionPoints and the
                // filter. Any other task is undone by removing them.
                for (MotionPoints mp : task.motionPoints) {
                    if (task.isErase) {
                        if (!mp.isGeometry()) {
                            mMotionPoints.add(mp);

                            if (mp.isStabPoint())
                                mMotionFilter.addStaticPoint(

                                        new MatOfPoint2f(mp.getActualStartPoint()));
                            else
                                mMotionFilter.addDynamicPoint(
                                        new MatOfPoint2f(mp.getActualStartPoint()),
                                        new MatOfPoint2f(mp.getActualEndPoint()));
                        } else {
                            // Restored geometry groups are locked before their segment goes back
                            // into the filter.
                            mMotionPoints.add(mp);
                            mp.setLocked(true);
                            mMotionFilter.addDynamicPoint(
                                    new MatOfPoint2f(mp.getActualStartPoint()),
                                    new MatOfPoint2f(mp.getActualEndPoint()));

                        }

                    } else {
                        if (!mp.isGeometry()) {
                            mMotionPoints.remove(mp);

                            if (mp.isStabPoint())
                                mMotionFilter.removeStaticPoint(
                                        new MatOfPoint2f(mp.getActualStartPoint()));
                            else
                                mMotionFilter.removeDynamicPoint(
                                        new MatOfPoint2f(mp.getActualStartPoint()));
                        } else {
                            // Update tasks leave the points in place. For an added geometry
                            // segment, only that one segment is removed from its group.
                            if (!task.isUpdate && task.motionPoint != null) {

                                mp.getArrayList().remove(task.motionPoint);

                                // A group left with no segments is dropped from the list entirely.
                                if (mp.getArrayList().size() == 0)
                                    mMotionPoints.remove(mp);

                                // If the group being edited lost a segment, the pending start
                                // point is reset.
                                if (mp == motionPointGeometry) {
                                    setInitialPoint();
                                }
                                mMotionFilter.removeDynamicPoint(
                                        new MatOfPoint2f(task.motionPoint.getActualStartPoint()));
                            }
                        }
                    }
                }
                // The mesh is rebuilt once, after every point of the task has been applied.
                mMotionFilter.applyPlayDelauney(0);
                invalidateView();
            }
        }
    }


    @Override
    public void updateApngLayer(GPUImageOverlayFilter.VideoLayer layer
            , String mApngPath, final Sticker mSticker, final int type) {


        // The old player is stopped and reset before it is replaced. Errors are logged so a player
        // in a bad state does not block the swap.
        try {
            if (layer.mVideoPlayerInternal.isPlaying()) {
                layer.mVideoPlayerInternal.stop();
            }
            layer.mVideoPlayerInternal.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }


        APngPlayer aPngPlayer;

        Interfaces.OnApngBitmapCallbackListener apngBitmapCallbackListener =
                new Interfaces.OnApngBitmapCallbackListener() {
                    @Override
                    public void onBitmapLoaded(UUID uuid, Bitmap bitmap) {
                        videoLayerGroupFilter.updateApngFrame(uuid, bitmap, false);
                        mGPUImageView.requestRender();
                    }
                };

        aPngPlayer = new APngPlayer(mContext, mApngPath,
                apngBitmapCallbackListener);
        // 15 fps is used when no layer is given.
        aPngPlayer.setFPS(layer == null ? 15 : layer.fps);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.a(false);
        builder.b(true);
        displayImageOptions = builder.a();
        ImageLoader pngImageLoader = PngImageLoader.getInstance();
        // The first frame is loaded synchronously at a 480x480 target size. Its size becomes the
        // layer size, and it seeds the layer texture.
        ImageSize imageSize = new ImageSize(480, 480);
        Bitmap bitmap = pngImageLoader.loadImageSync(Uri.fromFile(new File(mApngPath)).toString(),
                imageSize, displayImageOptions);

        layer.mLayerWidth = bitmap.getWidth();
        layer.mLayerHeight = bitmap.getHeight();
        layer.scale = mSticker.getScale();
        layer.setDisplayName(mSticker.getDisplayName());

        layer.textureView = videoLayerGroupFilter.getGpuImagAPNGFilter().createTextureView(layer);
        videoLayerGroupFilter.updateApngFrame(layer.uuid, bitmap, true);

        // Frames are routed by identifier, so this must equal the layer uuid.
        aPngPlayer.setIdentifier(layer.uuid);
        layer.mVideoPlayerInternal = aPngPlayer;

        layer.mApngPath = mApngPath;
        layer.mThumbPath = mSticker.getThumbUrl();

        setmCurrentLayer(layer);
        invalidate();

        updateLayer();
        pauseAndPlay(false);
        showHideSeekBar();

    }


    @Override
    public void updateLayer() {
        // Any layer change marks the work unsaved.
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer();

        mGPUImageView.requestRender();

        mFragment.enableShareAndUpload(enableSave());

    }


    @Override
    public void updateLottieLayer(GPUImageOverlayFilter.VideoLayer layer
            , String mApngPath, final Sticker mSticker, final int type) {


        try {
            if (layer.mVideoPlayerInternal.isPlaying()) {
                layer.mVideoPlayerInternal.stop();
            }
            layer.mVideoPlayerInternal.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LottieFrameSource aPngPlayer;

        Interfaces.FrameLoadedListener apngBitmapCallbackListener =
                new Interfaces.FrameLoadedListener() {
                    @Override
                    public void onFrameLoaded(UUID uuid, Bitmap bitmap) {
                        videoLayerGroupFilter.updateLottieFrame(uuid, bitmap, false);
                        mGPUImageView.requestRender();
                    }
                };

        aPngPlayer = new LottieFrameSource(mApngPath,
                apngBitmapCallbackListener);
        aPngPlayer.setFrame(layer == null ? 15 : layer.fps);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.a(false);
        builder.b(true);
        displayImageOptions = builder.a();

        // The frame at time zero fixes the layer size and the initial texture.
        Bitmap bitmap = aPngPlayer.getFrameAtTime(Duration.zero());

        layer.mLayerWidth = bitmap.getWidth();
        layer.mLayerHeight = bitmap.getHeight();
        layer.scale = mSticker.getScale();
        layer.setDisplayName(mSticker.getDisplayName());

        layer.textureView = videoLayerGroupFilter.getGpuImagAPNGFilter().createTextureView(layer);
        videoLayerGroupFilter.updateLottieFrame(layer.uuid, bitmap, true);

        aPngPlayer.setFrameId(layer.uuid);
        layer.mVideoPlayerInternal = aPngPlayer;
        // The Lottie path also serves as the thumbnail and video path for this layer.
        layer.videoDuration = (long) aPngPlayer.getDuration();
        layer.mApngPath = mApngPath;
        layer.mThumbPath = mApngPath;
        layer.mVideoPath = mApngPath;

        setmCurrentLayer(layer);
        invalidate();

        updateLayer();
        pauseAndPlay(false);
        showHideSeekBar();

    }

    @Override
    public void updateVideoLayer(final GPUImageOverlayFilter.VideoLayer layer, final String path
            , final Sticker mSticker, final int selectedIndex, final int selectedGroupIndex) {

        try {

            // An empty path returns without touching the layer.
            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (layer != null) {
                try {
                    if (layer.mVideoPlayerInternal.isPlaying()) {
                        layer.mVideoPlayerInternal.stop();
                    }
                    layer.mVideoPlayerInternal.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));
                    // The retriever reports milliseconds. Multiplying by 1000 gives microseconds,
                    // e.g. 4500 ms becomes 4,500,000. If reading fails, the previous videoDuration
                    // is kept.
                    layer.videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;  //long
                    // duration

                    retriever.release();
                } catch (Exception retriverException) {
                    retriever.release();
                }

                try {

                    layer.mVideoPath = path;
                    layer.mVideoUrl = mSticker.getVideoUrl(BaseApplication.getInstance().isHdMode());
                    layer.mSelectedIndex = selectedIndex;
                    layer.mSelectedGroupIndex = selectedGroupIndex;
                    layer.mThumbPath = mSticker.getThumbUrl();
                    layer.blendMode = mSticker.getBlendType();
                    layer.mStrength = mSticker.getStrength(mSticker.getBlendType());
                    layer.overlayId = Integer.parseInt(mSticker.getId());

                    ((MediaPlayer) layer.mVideoPlayerInternal).setDataSource(mContext, Uri.parse(path), null/* optional Map<String, String> headers */);
                    ((MediaPlayer) layer.mVideoPlayerInternal).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mGPUImageView.enableVideoBlend(true);
                            updateLayer();
                            pauseAndPlay(false);
                        }
                    });
                    setCurrentLayer(layer);
                    ((MediaPlayer) layer.mVideoPlayerInternal).prepareAsync();
                } catch (Exception ioException) {
                    ioException.printStackTrace();
                }
            } else {

                // No layer is added when this returns null.
                final GPUImageOverlayFilter.VideoLayer layers = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);
                if (layers != null) {
                    mCurrentLayer = layers;

                    // Overlay mode takes precedence over APNG mode. APNG_EDIT is used when neither
                    // applies.
                    layers.setViewType(
                            isOverlayMode() ? GPUImageOverlayFilter.VIEW_TYPE.OVERLAY :
                                    isAPNGMode() ? GPUImageOverlayFilter.VIEW_TYPE.APNG :
                                            GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT);
                    layers.mThumbPath = mSticker.getThumbUrl();
                    videoLayerGroupFilter.addOverlayLayer(layers, new GPUImageOverlayFilter.LayerGeneratedListener() {
                        @Override
                        public void onLayerGenerated(GPUImageOverlayFilter.VideoLayer videoLayer) {
                            try {

                                // now we get layer
                                videoLayer.mSurfaceTexture.setOnFrameAvailableListener(RippleOverlayView.this);
                                videoLayer.mSelectedIndex = selectedIndex;
                                videoLayer.mSelectedGroupIndex = selectedGroupIndex;
                                videoLayer.mVideoUrl = mSticker.getVideoUrl(BaseApplication.getInstance().isHdMode());
                                videoLayer.blendMode = mSticker.getBlendType();
                                videoLayer.mStrength = mSticker.getStrength(mSticker.getBlendType());
                                videoLayer.overlayId = Integer.parseInt(mSticker.getId());

                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(GLApplication.getInstance(), Uri.parse(videoLayer.mVideoPath));
                                    videoLayer.videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;  //long
                                    // duration

                                    retriever.release();
                                } catch (Exception retriverException) {
                                    retriever.release();
                                }

                                try {
                                    createPlayer(videoLayer, false);

                                    Handler h = new Handler(Looper.getMainLooper());
                                    // These steps are posted to the main looper so the view and
                                    // seek bar update on the UI thread, whichever thread delivers
                                    // the callback.
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLayer();
                                            showHideSeekBar();
                                        }
                                    });

                                } catch (Exception initException) {
                                    initException.printStackTrace();
                                }

                            } catch (Throwable throwable) {
                                throw rethrow$(throwable);
                            }
                        }

                        // Rethrows any throwable without declaring it
                        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
                            // The type parameter is erased at run time. This lets a checked
                            // exception escape without being declared or wrapped.
                            throw (T) thrown;
                        }
                    });
                }
            }

            mGPUImageView.requestRender();

        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }

    }


    @Override
    public void valueChanged(LockedSeekBar lockedSeekBar, Number value) {

        // For brush modes the value is a radius. For layer modes a 0–100 value becomes a 0–1
        // transparency, e.g. 40 becomes 0.4.
        int mBrushProgress = value.intValue();
        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE:
                ((BrinotoActivity) mContext).setBrushProgressRadius(mBrushProgress);
                break;
            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE:
                ((BrinotoActivity) mContext).setBrushProgressRadius(mBrushProgress);

                break;
            case OVERLAY:

                // Only applies when an overlay exists and a layer is selected.
                if (videoLayerGroupFilter.isOverlayAdded() && mCurrentLayer != null) {
                    mCurrentLayer.textureView.setTransparency(value.intValue() / 100f);
                    updateLayer();
                }


                break;

            case TOUCH_APNG:

                if (videoLayerGroupFilter.isPngSequnceAdded() && mCurrentLayer != null) {
                    mCurrentLayer.textureView.setTransparency(value.intValue() / 100f);
                    updateLayer();
                }
            case TOUCH_STICKERS:
                if (videoLayerGroupFilter.isLottieAdded() && mCurrentLayer != null) {
                    mCurrentLayer.textureView.setTransparency(value.intValue() / 100f);
                    updateLayer();
                }

                break;
        }
    }


    public void pauseAndPlay(boolean showGoPro) {
        // Nothing to play when there is nothing to save and no audio player.
        if (!enableSave() && audioPlayerInternal == null)
        {

            return;
        }
        if (isAnimating())
            handleStopAnimationUi();
        // togglePlay flips on the animate flag, so the result depends on the state left by
        // handleStopAnimationUi.
        togglePlay(showGoPro);
    }


    public void setCurrentLayer(GPUImageOverlayFilter.VideoLayer viewLayer, boolean show) {
        mCurrentLayer = viewLayer;

        showHideButtons(show);

    }

    public void setmCurrentLayer(GPUImageOverlayFilter.VideoLayer layer, boolean soundEnabled) {
        mCurrentLayer = layer;

        showHideButtons(soundEnabled);

    }


    /**
     * showGoPro selects the paid-feature prompt. false selects the geometry prompt, which also
     * gets an info button.
     */
    public void showGoProAlert(final boolean showGoPro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.CustomDialogTheme);

        String goProMessage = mContext.getResources().getString(showGoPro ? R.string.want_paid_feature_text : R.string.want_geometry_text);
        String topButton = mContext.getResources().getString(showGoPro ? R.string.pro_page_popup_refer_text : R.string.go_premium_geometry_text);
        builder.b(goProMessage);
        builder.a(topButton);
        builder.c(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tool selection goes back to the current mode, but TOUCH_MOTION_GEOMETRY is
                // remembered as the last motion mode before the pro page opens.
                if (!showGoPro) {
                    mLastMotionTouchMode = TouchMode.TOUCH_MOTION_GEOMETRY;
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);

                }
                mContext.launchProPage();
            }
        });

        builder.a(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!showGoPro) {
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);
                }
                // Declining also runs the mask-mode check, which cancelling does not.
                checkAndEnableMaskMode();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!showGoPro) {
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);
                }
            }
        });

        String infoButton = mContext.getString(R.string.string_info);
        if (!showGoPro) {
            builder.b(infoButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!showGoPro) {
                        animationOptionUIControls.setSelectedTouchMode(mTouchMode);
                    }

                    Intent videIntent = new Intent(mContext, VideoPlayerActivity.class);
                    videIntent.putExtra("param", showGoPro ? 2 : 3);
                    mContext.startActivity(videIntent);
                }
            });
        }
        builder.a().show();
    }


    /**
     * One undoable step. isErase picks the revert direction. For an added geometry segment,
     * motionPoint holds that single segment.
     */
    static class Task {


        public Task() {
            motionPoints = new ArrayList<>();
        }

        private ArrayList<MotionPoints> motionPoints;
        private boolean isErase;
        private boolean isUpdate;
        private MotionPoints.MotionPoint motionPoint;

    }


    private double distance(double a, double b, double c, double d) {
        return Math.sqrt(Math.pow(a - b, 2) + Math.pow(c - d, 2));
    }

}
