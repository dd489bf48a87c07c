package com.brinoto.view;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.feed.Enums;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Filters;
import com.brinoto.models.StickerList;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.sliderbox.DismissableSliderView;

import java.io.File;
import java.util.ArrayList;

/**
 * Editor layout that hosts the GPU video view and acts as the listener for network responses,
 * touch, encoder, seek bar, filter and overlay-layer callbacks. mSelectedUiButton records the open
 * tool: -1 none, 0 animation, 1 overlay, 2 APNG, 3 Lottie, 5 adjust, 6 audio.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>,
        Response.ErrorListener, View.OnTouchListener,
        VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

    BaseActivity mContext;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    protected VideoGPUImageView mGPUImageView;
    private TextureMovieEncoder mVideoEncoder;
    int mActualFrameCount;
    private int mFrameCount;

    protected TouchMode mTouchMode = TouchMode.IGNORE;
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    private int mSelectedUiButton = -1;
    private int mSelectedWidth;
    private int mSelectedHeight;
    private boolean initialProStatus;

    private OpenCVMotionFilter mMotionFilter;

    private boolean isConfigured = false;
    private EditFragment mFragment;

    private File mOutputFile;
    private Bitmap mBitmap;

    private RippleMaskView mRippleMaskView;

    private UiControlTools animationOptionUIControls;
    private HorizOverlayView horizOverlayView;
    private HorizAnimationView horizAnimationView;

    private boolean mIsSaved = true;

    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    private boolean launchSavePage;

    private AndOrAudioMediaPlayer audioPlayerInternal;

    private Bitmap mNoFilterBitmap;

    private Bitmap mMaskBitmap;

    private Bitmap mThumbBitmap;

    private DismissableSliderView rippleTypeSliderView = null;

    /**
     * Opens the APNG layer editor in the bottom slider. The content callback switches to button 2
     * and TOUCH_APNG before building the layer strip. Dismiss resets to no tool and unregisters
     * the strip.
     */
    public void inflateApngEditMode() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public void onDismiss() {
                RippleOverlayView.this.onDismiss();
                RippleOverlayView.this.invalidateView();
                mFragment.showHideReset(false);
                mSelectedUiButton = -1;
                if (horizOverlayView != null)
                    horizOverlayView.unregister();
                slideUpDownMenuOptions(0);
                showHideButtons(false);
                RippleOverlayView.this.showHideSeekBar();
            }

            @Override
            public View getPopulatedView() {
                mSelectedUiButton = 2;
                mTouchMode = TouchMode.TOUCH_APNG;
                checkAndEnableMaskMode();

                showHideButtons(true);
                horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT);
                horizOverlayView.setPulseListener(new HorizOverlayView.PulseListener() {
                    @Override
                    public GPUImageOverlayFilter.VideoLayer addPulse(Filters.Filter type) {
                        return null;
                    }

                    @Override
                    public int updatePulse(GPUImageOverlayFilter.VideoLayer type, HorizOverlayView.PulseListener pulseListener) {
                        inflateApngOptions(type, pulseListener, null);
                        return 0;
                    }

                    @Override
                    public int deletePulse(GPUImageOverlayFilter.VideoLayer videoLayer) {
                        return deleteApngLayer(videoLayer);
                    }

                    @Override
                    public void enablePulseMode(GPUImageOverlayFilter.VideoLayer type) {
                        inflateApngOptions(null, null, null);
                    }

                    @Override
                    public ArrayList<GPUImageOverlayFilter.VideoLayer> getPulseList() {
                        // Returns a copy, so the strip's list is not the filter's own list.
                        return new ArrayList<>(videoLayerGroupFilter.getApngLayer());
                    }
                });
                horizOverlayView.setSelectedApngLayer(getCurrentApngLayer());

                slideUpDownMenuOptions(15);

                return horizOverlayView.getPopulatedView();
            }
        });
        View view = rippleTypeSliderView.getPopulatedView();
        // The toolbar is cleared first so only this slider is shown. Nothing changes if no view
        // was produced.
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_APNG;
            showHideSeekBar();
            invalidateView();
        }
    }

    /**
     * Opens the overlay layer editor (button 1, OVERLAY touch mode). Both adding and enabling
     * pulse mode open overlay options with no layer, which starts a new one.
     */
    public void inflateOverlayEditMode() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {

            @Override
            public void onDismiss() {
                slideUpDownMenuOptions(0);
                invalidateView();
                RippleOverlayView.this.onDismiss();
                mFragment.showHideReset(false);

                mSelectedUiButton = -1;
                if (horizOverlayView != null)
                    horizOverlayView.unregister();
                showHideButtons(false);
                RippleOverlayView.this.showHideSeekBar();
            }

            @Override
            public View getPopulatedView() {
                mSelectedUiButton = 1;
                mTouchMode = TouchMode.OVERLAY;
                checkAndEnableMaskMode();
                showHideButtons(true);
                horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT);
                horizOverlayView.setPulseListener(new HorizOverlayView.PulseListener() {
                    @Override
                    public GPUImageOverlayFilter.VideoLayer addPulse(Filters.Filter type) {
                        inflateOverlayOptions(null, null, null);
                        return null;
                    }

                    @Override
                    public int updatePulse(GPUImageOverlayFilter.VideoLayer type, HorizOverlayView.PulseListener pulseListener) {
                        inflateOverlayOptions(type, pulseListener, null);
                        return 0;
                    }

                    @Override
                    public int deletePulse(GPUImageOverlayFilter.VideoLayer videoLayer) {
                        return deleteOverlayLayer(videoLayer);
                    }

                    @Override
                    public void enablePulseMode(GPUImageOverlayFilter.VideoLayer type) {
                        inflateOverlayOptions(null, null, null);
                    }

                    @Override
                    public ArrayList<GPUImageOverlayFilter.VideoLayer> getPulseList() {
                        // Copies the filter's overlay layers into a fresh list for the strip.
                        ArrayList<GPUImageOverlayFilter.VideoLayer> layers = new ArrayList<>();
                        layers.addAll(videoLayerGroupFilter.getOverlayLayer());
                        return layers;
                    }
                });

                horizOverlayView.setSelectedApngLayer(getCurrentLayer());

                slideUpDownMenuOptions(15);

                return horizOverlayView.getPopulatedView();
            }
        });
        View view = rippleTypeSliderView.getPopulatedView();
        // The toolbar is cleared first so only this slider is shown. Nothing changes if no view
        // was produced.
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.OVERLAY;
            showHideSeekBar();
            invalidateView();
        }

    }

    public void initAnimatedSticker() {
        // An empty preference means nothing is cached yet. If reading the bundled raw config
        // throws, the fetch is skipped and the error is only logged.
        if (TextUtils.isEmpty(DeviceResourceManager.getStringPreferences(mContext, "PREFF_ANIMATED_STICKERS"))) {
            try {
                Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.animated_stickers_config));
                fetchAnimatedStickers();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TextLog", "" + e.getLocalizedMessage());
            }
        } else {
            // 86400000 ms is 24 hours since the last recorded fetch.
            long fetchTime = DeviceResourceManager.getLongPreferences(mContext, "PREFF_ANIM_STICKER_LAST_FETCHED", 0l);
            // older than one day
            if (System.currentTimeMillis() - fetchTime > 86400000L) {
                fetchAnimatedStickers();
            }
            fetchAnimatedStickers();
        }
    }

    public void initApng() {
        String json = DeviceResourceManager.getStringPreferences(mContext, "PREFF_APNG");
        Gson gson = new Gson();
        StickerList stickerList = gson.fromJson(json, StickerList.class);
        // isEmpty must stay first: Gson returns null for null or empty JSON, so stickerList is
        // only dereferenced once json has content.
        if (TextUtils.isEmpty(json) || stickerList.getArrayList() == null || stickerList.getArrayList().size() == 0) {
            try {
                fetchApng();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 86400000 ms is 24 hours since the last recorded fetch.
            long fetchTime = DeviceResourceManager.getLongPreferences(mContext, "PREFF_APNG_LAST_FETCHED", 0l);
            // older than one day
            if (System.currentTimeMillis() - fetchTime > 86400000L) {
                fetchApng();
            }
            fetchApng();
        }
    }

    /**
     * Same cache-then-fetch pattern as the other init methods, keyed on the PREFF_AUDIO
     * preference.
     */
    public void initAudios() {
        if (TextUtils.isEmpty(DeviceResourceManager.getStringPreferences(mContext, "PREFF_AUDIO"))) {
            try {
                Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.apng_config));
                fetchAudios();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            long fetchTime = DeviceResourceManager.getLongPreferences(mContext, "PREFF_AUDIO_LAST_FETCHED", 0l);
            // older than one day
            if (System.currentTimeMillis() - fetchTime > 86400000L) {
                fetchAudios();
            }
            fetchAudios();
        }
    }

    /**
     * Maps speed 1..8 to the loop length in frames. Speeds 1-6 give 240 divided by the speed (for
     * example, 3 gives 80), and 7 and 8 give 30 and 24. Any other speed keeps the previous counts,
     * and those are still pushed to the controller.
     */
    public void initFrameCount() {
        switch (mFragment.getSpeed()) {
            case 1:
                mFrameCount = 240;
                mActualFrameCount = 240;
                break;
            case 2:
                mFrameCount = 120;
                mActualFrameCount = 120;
                break;
            case 3:
                mFrameCount = 80;
                mActualFrameCount = 80;
                break;
            case 4:
                mFrameCount = 60;
                mActualFrameCount = 60;
                break;
            case 5:
                mFrameCount = 48;
                mActualFrameCount = 48;
                break;
            case 6:
                mFrameCount = 40;
                mActualFrameCount = 40;
                break;
            case 7:
                mFrameCount = 30;
                mActualFrameCount = 30;
                break;
            case 8:
                mFrameCount = 24;
                mActualFrameCount = 24;
                break;
        }
        AnimationController.getInstance().setFrameCount(mFrameCount);
    }

    /**
     * Same cache-then-fetch pattern, keyed on the PREFF_OVERLAY preference.
     */
    public void initOverlay() {
        if (TextUtils.isEmpty(DeviceResourceManager.getStringPreferences(mContext, "PREFF_OVERLAY"))) {
            try {
                Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.overlay_config));
                fetchOverlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            long fetchTime = DeviceResourceManager.getLongPreferences(mContext, "PREFF_OVERLAY_LAST_FETCHED", 0l);
            // older than one day
            if (System.currentTimeMillis() - fetchTime > 86400000L) {
                fetchOverlay();
            }
            fetchOverlay();
        }
    }

    public boolean isAPNGMode() {
        return mSelectedUiButton == 2;
    }

    public boolean isAdjust() {
        return mSelectedUiButton == 5;
    }

    public boolean isAnimationMode() {
        return mSelectedUiButton == 0;
    }

    public boolean isAudio() {
        return mSelectedUiButton == 6;
    }

    public boolean isLottieMode() {
        return mSelectedUiButton == 3;
    }

    /**
     * Masking applies only in animation mode while manual select or erase is active.
     */
    public boolean isMask() {
        if (isAnimationMode() && (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE)) {
            return true;
        }
        return false;
    }

    public boolean isMotionPointsDrawn() {
        // More than two dynamic triangles must exist before motion counts as drawn.
        return mMotionFilter != null && mMotionFilter.getDynamicTraingleCount() > 2;
    }

    public boolean isOverlayMode() {
        return mSelectedUiButton == 1;
    }

    public boolean isSaved() {
        return mIsSaved;
    }

    public boolean isTools() {
        // Covers every tool code above 3, so adjust (5) and audio (6) both count.
        return mSelectedUiButton > 3;
    }

    public boolean isTransformMode() {
        return isAPNGMode() || isOverlayMode() || isLottieMode();
    }

    public void launchSavePage(boolean savePage) {
        this.launchSavePage = savePage;
    }

    /**
     * Only the animation tool restores state here. Premium users get their last motion touch mode
     * back; others keep the current mode.
     */
    public void notifyOnResume(boolean cameraPermissionGranted) {
        if (this.mSelectedUiButton == 0) {
            if (animationOptionUIControls != null) {
                if (cameraPermissionGranted)
                    animationOptionUIControls.recreateViews();
                if (!LoginManager.getInstance().isPremium()) {
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);
                } else {
                    animationOptionUIControls.setSelectedTouchMode(mLastMotionTouchMode);
                }
            }
            if (rippleTypeSliderView != null && rippleTypeSliderView.isVisible()) {
                if (mTouchMode == TouchMode.OVERLAY && horizOverlayView != null) {
                    horizOverlayView.refresh();
                } else if (mTouchMode == TouchMode.EFFECTS && horizAnimationView != null) {
                    horizAnimationView.refresh();
                }
            }
        } else {
            isAdjust();
        }
        invalidateView();
        inflateInitControlsUI();

        // The APNG editor refreshes its premium-dependent items after resume.
        if (horizOverlayView != null && horizOverlayView.getViewType() == (GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT))
            horizOverlayView.updateEditApngPro();
    }

    /**
     * Stops each player before releasing it. Each overlay player has its own try, so one failure
     * does not leave the rest running. videoLayerGroupFilter must be non-null here.
     */
    public void onDestroy() {
        if (audioPlayerInternal != null) {
            try {
                if (audioPlayerInternal.isPlaying()) {
                    audioPlayerInternal.stop();
                }
                audioPlayerInternal.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoLayerGroupFilter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerGroupFilter.getOverlayLayer()) {
                try {
                    videoLayer.mVideoPlayerInternal.stop();
                    videoLayer.mVideoPlayerInternal.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null and already-recycled bitmaps are skipped.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            mMaskBitmap.recycle();
        }
        if (mNoFilterBitmap != null && !mNoFilterBitmap.isRecycled()) {
            mNoFilterBitmap.recycle();
        }
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
        }
        if (mMotionFilter != null)
            mMotionFilter.delete();
        if (mRippleMaskView != null)
            mRippleMaskView.onDestroy();
    }

    /**
     * Returns to the no-tool state and clears the selected layer before redrawing.
     */
    public void onDismiss() {
        mSelectedUiButton = -1;
        mTouchMode = TouchMode.IGNORE;
        mFragment.hideSeekBar();
        showHideButtons(false);
        pausePlayback();
        setmCurrentLayer(null);
        invalidateView();
        checkAndEnableMaskMode();

        // The controls are rebuilt only when the premium status changed since it was last
        // recorded, and the new status is then stored.
        if (initialProStatus != (PurchaseManager.getInstance().isPremium())) {
            initialProStatus = (PurchaseManager.getInstance().isPremium());
            inflateInitControlsUI();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The selection and layer border are drawn only while playback is not animating. The
        // border needs a selected layer.
        if (!isAnimating()) {
            drawSelection(canvas);
            if (isLayerSelected())
                drawBorder(canvas, mCurrentLayer.textureView);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onDrawFrame(EGLContext eglContext, int texture) {
        // The encoder starts on the first rendered frame because it needs this render thread's EGL
        // context to share the blend texture. isConfigured keeps it from starting twice.
        if (!isConfigured) {
            isConfigured = true;
            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mOutputFile, mSelectedWidth, mSelectedHeight, getBitrate(mSelectedWidth, mSelectedHeight), eglContext));
            if (AnimationController.getInstance().getFilter() != null) {
                mVideoEncoder.setVideoFilter(AnimationController.getInstance().getFilter());
            }
            mVideoEncoder.setFrameEncodedListener(this);
        }
        // The texture id is refreshed on every frame, so it is set before the timestamp check.
        mVideoEncoder.setBlendTextureId(texture);
        // A negative timestamp skips encoding this frame. The controller's frame count only
        // advances through onFrameEncoded.
        long pts = AnimationController.getInstance().computePresentationTimeNsec();
        if (pts > -1)
            mVideoEncoder.frameAvailable(pts);
    }

    @Override
    public void onFilterClick(Filters.Filter mCurrentFilter) {
        // The click is ignored unless overlays exist and a layer is selected. The filter type's
        // position becomes the layer's blend mode.
        if (videoLayerGroupFilter.isOverlayAdded()) {
            if (mCurrentLayer != null) {
                mCurrentLayer.blendMode = mCurrentFilter.getType().getPosition();
                updateLayer();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A frame from the overlay video source enables blending and marks the filter ready before
        // the render request. The frame is ignored when no overlay is added.
        if (videoLayerGroupFilter.isOverlayAdded()) {
            mGPUImageView.enableVideoBlend(true);
            videoLayerGroupFilter.setPrepared(true);
            mGPUImageView.requestRender();
        }
    }

    @Override
    public void onFrameEncoded() {
        AnimationController.getInstance().incrementFrameCount();
    }

    @Override
    public void onGifExport(VideoGPUImageView videoGPUImageView, int width, int height, boolean b) {
        exportGif(videoGPUImageView, width, height, b);
    }

    public void onPause() {
        // Nothing happens without an audio player. The UI is switched to stopped before the player
        // pauses.
        if (audioPlayerInternal != null) {
            handleStopAnimationUi();
            audioPlayerInternal.pause();
        }
    }

    @Override
    public void onProgressUpdate(Enums.SliderType type, int seekId, int progress) {
        // type and seekId are not used; every slider drives the same adjustment.
        videoLayerGroupFilter.setAdjustmentProgress(progress);
        mGPUImageView.requestRender();
    }
}
