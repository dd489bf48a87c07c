package com.brinoto.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.models.Filters;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.SaveVideoConfig;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImage;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.sliderbox.DismissableSliderView;

import app.audio.effects.LayerSettings;
import app.audio.mixer.VideoExporter;

import java.io.File;
import java.util.ArrayList;

/**
 * Editing overlay for the ripple screen. It hosts the mask-drawing view over the GL preview,
 * routes slider, touch and layer callbacks by the current TouchMode, and runs GIF and video
 * export.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {
    private static final int DEFAULT_STROKE_WIDTH_IN_DP = 20;
    private static final long DELAY_TO_INITIALIZE_VIDEO_CLASSES = 300;
    private View mViewReference;
    protected VideoGPUImageView mGPUImageView;
    private EditFragment mFragment;
    BaseActivity mContext;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private Bitmap mOriginalBitmap;
    private Bitmap mBitmap;
    private Bitmap mMaskBitmap;
    protected TouchMode mTouchMode = TouchMode.IGNORE;
    protected TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    private BaseFilter.FilterType mSelectedFilter = BaseFilter.FilterType.FILTER_NONE;
    private RippleMaskView mRippleMaskView;
    private int mStrokeWidth = DEFAULT_STROKE_WIDTH_IN_DP;
    private HorizOverlayView horizOverlayView;
    ExportDialog exportDialog;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private GPUMotionFilter gpuMotionFilter;
    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    private boolean animate;
    private int mSelectedUiButton = -1;
    private HorizAnimationView horizAnimationView;
    private DismissableSliderView rippleTypeSliderView = null;
    private float finalUpdatedScale = 1.0F;

    private ArrayList<MotionPoints> mMotionPoints;
    private File mOutputFile;
    private Uri audioPath;
    private boolean mSound = true;

    private int mFrameCount;
    int mActualFrameCount;
    private int arrowLengthProgress = 30;

    public ArrayList<GPUImageOverlayFilter.VideoLayer> getLottieLayerList()
    {
        // Returns a copy, so callers can add to or remove from the list without changing the
        // filter's own lottie layers.
        ArrayList<GPUImageOverlayFilter.VideoLayer> arrayList = new ArrayList<>(this.videoLayerGroupFilter.getLottieLayer());
        return arrayList;
    }

    public GPUImageOverlayFilter.VideoLayer getmCurrentLayer() {
        return mCurrentLayer;
    }

    @Override
    public GPUImageOverlayFilter.VideoLayer getCurrentLayer() {
        return mCurrentLayer;
    }

    public ArrayList<GPUImageOverlayFilter.VideoLayer> getApngLayerList()
    {
        // Returns a copy, so changes by the caller never reach the filter's apng layer list.
        ArrayList<GPUImageOverlayFilter.VideoLayer> arrayList = new ArrayList<GPUImageOverlayFilter.VideoLayer>(this.videoLayerGroupFilter.getApngLayer());
        return arrayList;
    }
    @Override
    public GPUImageOverlayFilter.VideoLayer getCurrentApngLayer() {
        // Finds the apng layer whose uuid matches the current layer. Returns null when there is no
        // current layer or no apng layer matches.
        for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerGroupFilter.getApngLayer()) {
            if (this.mCurrentLayer != null && this.mCurrentLayer.getUuid() == videoLayer.getUuid())
                return videoLayer;
        }
        return null;
    }

    @Override
    public GPUImageOverlayFilter.VideoLayer getCurrentLottieLayer() {
        // Same lookup as getCurrentApngLayer, but over the lottie layers. Returns null when there
        // is no current layer or no lottie layer matches.
        for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerGroupFilter.getLottieLayer()) {
            if (this.mCurrentLayer != null && this.mCurrentLayer.getUuid() == videoLayer.getUuid())
                return videoLayer;
        }
        return null;
    }

    public float getStrokeWidthInPixels() {
        return Utils.dpToPx(mContext, mStrokeWidth);
    }

    @Override
    public BaseFragment getFragment() {
        return mFragment;
    }

    @Override
    public int getAnimationMode() {
        return videoLayerGroupFilter.getAnimationMode();
    }

    public Bitmap getInvertedBitmap() {
        return mRippleMaskView.getInvertedBitmap();
    }

    public String getScreenName() {
        return mContext.getResources().getString(R.string.ga_ripple);
    }

    /**
     * Saving is allowed once any content exists: drawn motion points, an overlay, a PNG sequence,
     * a lottie layer, or any animation mode above 0.
     */
    public boolean enableSave() {
        if(isMotionPointsDrawn() || videoLayerGroupFilter.isOverlayAdded()
                || videoLayerGroupFilter.isPngSequnceAdded() ||
                videoLayerGroupFilter.isLottieAdded() || videoLayerGroupFilter.getAnimationMode() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void finalValue(LockedSeekBar lockedSeekBar, Number number) {
        switch (this.mTouchMode) {
            case EFFECTS:
                int value = number.intValue();
                // The filter speed is the slider value plus one, so slider 0 gives speed 1. The
                // animation view reads the speed back from the filter so both always show the same
                // value.
                this.videoLayerGroupFilter.setSpeed(value + 1);
                this.horizAnimationView.setSpeed(this.videoLayerGroupFilter.getSpeed());
                this.mFragment.setSeekBarProgress(value);
                break;
            case TOUCH_SPEED:
                this.mFragment.finalValue(lockedSeekBar, number);
                break;
            case MANUAL_SELECT_MODE:
            case MANUAL_ERASE_MODE:
                ((BrinotoActivity)this.mContext).hideBrushProgress();
                this.mRippleMaskView.onSlide(number.intValue());
                break;
            // After storing the arrow length this falls into default, which only breaks.
            case TOUCH_MOTION_SEQUENCE:
                ((BrinotoActivity)this.mContext).hideBrushProgress();
                this.arrowLengthProgress = number.intValue();
                this.setArrowLength();
            default:
                break;
        }

    }

    public void export() {
        // Any open dialog is dismissed first, so a repeated export never stacks two dialogs. This
        // only happens while the activity is alive.
        if (this.exportDialog != null && this.exportDialog.isShowing() && mContext.isAlive()) {
            this.exportDialog.dismiss();
        }
        // Without overlay support no dialog is created and export does nothing.
        if (Utils.isOverlaySupported()) {
            this.exportDialog = new ExportDialog(mContext, this, mFragment.getSpeed(), mOriginalBitmap);
            this.exportDialog.updateMinDefaultDuration(videoLayerGroupFilter.shouldUpdateMinDuration());
            if (mContext.isAlive()) {
                this.exportDialog.show();
            }
        }
    }

    public void exportGif(final VideoGPUImageView videoGPUImageView, final int duration, final int maxSize, boolean flag) {
        this.mContext.showBrinotoProgress(true, false, this.mContext.getString(R.string.exporting));
        // A call made while recording is in progress stops that recording and re-enables the
        // dialog instead of starting a second export.
        if (AnimationController.getInstance().isRecording()) {
            this.stopRecording(videoGPUImageView, null);
            if (this.exportDialog != null) {
                this.exportDialog.enableExporting();
            }
            return;
        }
        // GIF metadata uses mActualFrameCount and mBitmap. The video path uses mFrameCount and
        // mOriginalBitmap.
        final Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(this.mBitmap, this.mMotionPoints, this.mActualFrameCount, this.getRippleType(), 1.0f);
        final Bitmap transformedBitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(this.getFilterForType(this.mSelectedFilter, false), this.mBitmap);

        // pixel budget of the GIF for the chosen size option
        int maxSize1;
        // Option 3 gives 307200 pixels, option 4 gives 230400, and every other value gives 421600.
        if (maxSize == 3) {
            maxSize1 = 640 * 480;
        } else if(maxSize == 4) {
            maxSize1 = 480 * 480;
        }
        else {
            maxSize1 = 421600;
        }

        final RipplePointsManager.RippleInstance ripple = RipplePointsManager.getInstance().getRippleInstanceFor(transformedBitmap, this.getInvertedBitmap(), metadata, maxSize1, 1.0f);

        if (videoGPUImageView != null) {
            videoGPUImageView.enableCompleteView(false);
            videoGPUImageView.setScaleType(VideoGPUImage.ScaleType.CENTER_INSIDE);
            // The aspect ratio comes from the ripple bitmap, e.g. 640x480 gives 1.333.
            videoGPUImageView.setRatio((float)ripple.getBitmap().getWidth() / (float)ripple.getBitmap().getHeight());
            videoGPUImageView.setImage(ripple.getBitmap());
            videoGPUImageView.setFilter(new GPUImageFilter());
        }

        // This Handler binds to the calling thread's Looper, so exportGif must run on a looper
        // thread. Saving starts 300 ms after the view is reconfigured.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnimationController.getInstance().startSaveGif(ripple.getBitmap(), videoGPUImageView, ripple.getOpenCVMotionFilter(), duration, new Interfaces.iFileSavedListener() {
                    @Override
                    public void onProgressUpdate(int progress) {
                        mContext.updateProgress(progress);
                    }
                    @Override
                    public void onFileSaved(String filePath) {
                        RippleOverlayView.this.stopRecording(videoGPUImageView,new TextureMovieEncoder.OnRecordingEndedListener() {
                            @Override
                            public void onRecordingEnded() {
                                // The saved path comes from mOutputFile, not from the filePath
                                // given to onFileSaved.
                                String gifSavedPath = mOutputFile.getAbsolutePath();
                                // Dialog, field and activity work is posted to the main-looper
                                // handler, because the recording-ended callback is not tied to the
                                // UI thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContext.hideDialog();
                                        // The selected export size is cleared once the export has
                                        // finished.
                                        mSelectedHeight = 0;
                                        mSelectedWidth = 0;

                                        if (exportDialog != null) {
                                            exportDialog.enableExporting();
                                        }
                                        Intent intent = new Intent(mContext, SaveShareActivity.class);
                                        intent.putExtra("param", gifSavedPath);
                                        intent.putExtra("WIDTH", ripple.getBitmap().getWidth());
                                        intent.putExtra("HEIGHT", ripple.getBitmap().getHeight());

                                        // Audio is passed on only when sound is on and an audio
                                        // path is set.
                                        if(audioPath != null && mSound) {
                                            intent.putExtra("param1", audioPath.toString());

                                        }
                                        intent.putExtra("param2", duration);
                                        mContext.startActivity(intent);

                                    }
                                });
                            }
                        });

                    }
                }, RippleOverlayView.this.videoLayerGroupFilter, maxSize != 5);
            }
        }, DELAY_TO_INITIALIZE_VIDEO_CLASSES);
    }

    private int mSelectedWidth;
    private int mSelectedHeight;

    /**
     * The duration is in seconds, as the fallback path multiplies it by 1000. The selected width
     * and height are kept in fields until the export ends, fails or is cancelled.
     */
    public void exportVideo(final VideoGPUImageView gpuImageView, final int duration, final int repeat, final int width, final int height, int selectedWidth, int selectedHeight) {
        this.mContext.showBrinotoProgress(true, false, this.mContext.getString(R.string.exporting));
        // While recording, this call acts as a stop and returns without exporting.
        if (AnimationController.getInstance().isRecording()) {
            this.stopRecording(gpuImageView, null);
            if (this.exportDialog != null) {
                this.exportDialog.enableExporting();
            }
            return;
        }
        mSelectedHeight = selectedHeight;
        mSelectedWidth = selectedWidth;

        final Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(this.mBitmap, this.mMotionPoints, this.mFrameCount, this.getRippleType(), 1.0f);
        final Bitmap invertedBitmap = this.getInvertedBitmap();

        final Bitmap transformedBitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(this.getFilterForType(this.mSelectedFilter, false), this.mOriginalBitmap);

        // The mask is rescaled to the filtered bitmap only when the scale is above 1, e.g. scale 2
        // with a 2160x2160 image gives a 2160x2160 mask. Otherwise the inverted mask is used as it
        // is.
        Bitmap scaledMask = this.finalUpdatedScale > 1.0f ? Bitmap.createScaledBitmap(invertedBitmap, transformedBitmap.getWidth(), transformedBitmap.getHeight(), true) : invertedBitmap;

        final RipplePointsManager.RippleInstance ripple = RipplePointsManager.getInstance().getRippleInstanceFor(transformedBitmap, scaledMask, metadata, selectedWidth, selectedHeight, this.finalUpdatedScale);
        if(Utils.isOverlaySupported()) {
            // LayerSettings fields carry these values: strength holds the duration, startIndex the
            // actual frame count, endIndex the repeat count, startTime the selected width and
            // endTime the selected height. The exporter must read them with this same mapping.
            LayerSettings layerSettings = new LayerSettings();
            layerSettings.sourceUri = this.mSound ? this.audioPath : null;
            layerSettings.strength = duration;
            layerSettings.startIndex = this.mActualFrameCount;
            layerSettings.ripple = ripple;
            layerSettings.endIndex = repeat;
            // These fields were set from the arguments at the start of this method.
            layerSettings.endTime = this.mSelectedHeight;
            layerSettings.startTime = this.mSelectedWidth;
            layerSettings.filter = this.videoLayerGroupFilter;
            VideoExporter vw = new VideoExporter(this.mContext, layerSettings);
            vw.setListener(new SaveVideoConfig.Listener() {
                @Override
                public void onCanceled() {
                    RippleOverlayView.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exportDialog != null) {
                                exportDialog.enableExporting();
                            }
                            mContext.hideDialog();
                            // The preview player is restarted after a cancel, completion or
                            // failure, so editing can continue.
                            initPlayer();
                        }
                    });
                }

                @Override
                public void onCompleted(final String outputFilePath) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mContext.hideDialog();
                            mSelectedHeight = 0;
                            mSelectedWidth = 0;

                            if (exportDialog != null) {
                                exportDialog.enableExporting();
                            }
                            Intent intent = new Intent(mContext, SaveShareActivity.class);
                            intent.putExtra("param", outputFilePath);
                            intent.putExtra("WIDTH", ripple.getBitmap().getWidth());
                            intent.putExtra("HEIGHT", ripple.getBitmap().getHeight());
                            intent.putExtra("param2", repeat);
                            mContext.startActivity(intent);
                            initPlayer();
                        }
                    });

                }

                @Override
                public void onFailed(Exception ex) {
                    ex.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exportDialog != null) {
                                exportDialog.enableExporting();
                            }
                            mContext.hideDialog();
                            mContext.showOkayAlert(R.string.generic_error);
                            initPlayer();
                        }
                    });

                }

                @Override
                public void onProgress(final double progress) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress arrives as a fraction and is cast down to a percent, e.g.
                            // 0.426 gives 42.
                            mContext.updateProgress((int) (progress * 100));

                        }
                    });

                }
            });
            vw.export();
        }
        else {
            // Without overlay support, the GL view is resized to the ripple bitmap and recorded
            // directly.
            final int widthL = ripple.getBitmap().getWidth();
            final int heightL = ripple.getBitmap().getHeight();
            gpuImageView.enableCompleteView(false);
            gpuImageView.setLayoutParams(new FrameLayout.LayoutParams(widthL, heightL));
            gpuImageView.setScaleType(VideoGPUImage.ScaleType.CENTER_INSIDE);
            gpuImageView.setRatio((float) widthL / (float) heightL);
            gpuImageView.setImage(ripple.getBitmap());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The recorder is configured and the listener attached before recording mode
                    // is enabled and saving starts.
                    RippleOverlayView.this.configureVideoRecorder();
                    gpuImageView.setRecorderListener(RippleOverlayView.this);
                    AnimationController.getInstance().enableRecordingMode(true);
                    gpuImageView.enableRecording(true);
                    AnimationController.getInstance().setFrameCount(RippleOverlayView.this.mActualFrameCount);
                    // The duration in seconds is turned into milliseconds, e.g. 5 gives 5000.
                    AnimationController.getInstance().startSaveVideo(ripple.getBitmap(), ripple.getMaskMat(), gpuImageView, ripple.getOpenCVMotionFilter(), 1000L * duration, new Interfaces.iFileSavedListener() {
                        @Override
                        public void onFileSaved(String filePath) {
                            RippleOverlayView.this.stopRecording(gpuImageView, new TextureMovieEncoder.OnRecordingEndedListener() {
                                @Override
                                public void onRecordingEnded() {
                                    String videoSavedPath = mOutputFile.getAbsolutePath();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContext.hideDialog();
                                            mSelectedHeight = 0;
                                            mSelectedWidth = 0;
                                            if (exportDialog != null) {
                                                exportDialog.enableExporting();
                                            }
                                            Intent intent = new Intent(mContext, SaveShareActivity.class);
                                            intent.putExtra("param", videoSavedPath);
                                            intent.putExtra("WIDTH", ripple.getBitmap().getWidth());
                                            intent.putExtra("HEIGHT", ripple.getBitmap().getHeight());

                                            if(audioPath != null && mSound) {
                                                intent.putExtra("param1", audioPath.toString());

                                            }
                                            intent.putExtra("param2", repeat);
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }
                            });

                        }

                        @Override
                        public void onProgressUpdate(int progress) {
                            mContext.updateProgress(progress);
                        }
                    }, videoLayerGroupFilter);
                }
            }, DELAY_TO_INITIALIZE_VIDEO_CLASSES);
        }

    }

    public View getOverlappingView() {
        // The mask view takes the GL view's drawn size and is centred, so mask strokes line up
        // with the rendered image.
        int viewHeight = mGPUImageView.getViewHeight();
        int viewWidth = mGPUImageView.getViewWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Each call builds a new mask view and adds it to this layout.
        mRippleMaskView = new RippleMaskView(mContext, null) {
            @Override
            protected void onDraw(Canvas canvas) {
                // the mask is only drawn while the mask touch mode is active
                if (RippleOverlayView.this.mTouchMode == RippleOverlayView.this.mLastMaskTouchMode) {
                    super.onDraw(canvas);
                }
            }
        };
        mRippleMaskView.setGpuMotionFilter(gpuMotionFilter);
        mRippleMaskView.setLayoutParams(layoutParams);
        mRippleMaskView.setOnTouchListener(this);
        mRippleMaskView.setGPUImageView(mGPUImageView);
        mRippleMaskView.setMaskBitmap(mMaskBitmap);
        mRippleMaskView.setBitmap(mBitmap);
        addView(mRippleMaskView);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return this;
    }

    public View getPopulatedView() {
        prepareInitTools();
        showHideButtons(true);
        if (BrinoToApplication.isInAppAvailable) {
            mContext.launchInApp();
        }
        return mViewReference;
    }

    public void handleStopAnimationUi() {
        // Playback state is reset only while animating. Pausing overlay audio and invalidating
        // always happen.
        if (isAnimating()) {
            // An exception in any step skips the steps after it, including handleAnimationUI, and
            // is only printed.
            try {
                AnimationController.getInstance().stopAnimation();
                pauseAudio();
                animate = false;
                videoLayerGroupFilter.pause();
                videoLayerGroupFilter.resetAnimation();
                mGPUImageView.resetImage(mBitmap);
                // After the image is reset, the current mask is handed back to the motion filter.
                gpuMotionFilter.setFifthBitmap(mRippleMaskView.getMaskBitmap());
                handleAnimationUI(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (horizOverlayView != null) {
            horizOverlayView.pauseAudioPlayback();
        }
        invalidateView();
    }

    public void inflateAnimatedStickerEditMode() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                // Button 3 marks the sticker editor as open. onDismiss sets it back to -1.
                mSelectedUiButton = 3;
                mTouchMode = TouchMode.TOUCH_STICKERS;
                checkAndEnableMaskMode();
                showHideButtons(true);
                horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT);
                horizOverlayView.setPulseListener(new HorizOverlayView.PulseListener() {
                    @Override
                    public int deletePulse(GPUImageOverlayFilter.VideoLayer videoLayer) {
                        return deleteLottieLayer(videoLayer);
                    }

                    @Override
                    public void enablePulseMode(GPUImageOverlayFilter.VideoLayer videoLayer) {
                        showStickerSelectionView(null, null, null);
                    }

                    @Override
                    public ArrayList<GPUImageOverlayFilter.VideoLayer> getPulseList() {
                        return new ArrayList<>(videoLayerGroupFilter.getLottieLayer());
                    }

                    @Override
                    public int updatePulse(GPUImageOverlayFilter.VideoLayer videoLayer, HorizOverlayView.PulseListener pulseListener) {
                        showStickerSelectionView(videoLayer, pulseListener, null);
                        // Always returns 0.
                        return 0;
                    }

                    @Override
                    public GPUImageOverlayFilter.VideoLayer addPulse(Filters.Filter filter) {
                        return null;
                    }
                });
                horizOverlayView.setSelectedApngLayer(getCurrentLottieLayer());
                // The menu slides to 15 while the editor is open and back to 0 on dismiss.
                slideUpDownMenuOptions(15);
                return horizOverlayView.getPopulatedView();
            }

            @Override
            public void onDismiss() {
                RippleOverlayView.this.onDismiss();
                invalidateView();
                mFragment.showHideReset(false);
                mSelectedUiButton = -1;
                if (horizOverlayView != null) {
                    horizOverlayView.unregister();
                }
                slideUpDownMenuOptions(0);
                showHideButtons(false);
                showHideSeekBar();
            }
        });
        View populatedView = rippleTypeSliderView.getPopulatedView();

        // The slider is installed, and the touch mode switched, only when a view was produced.
        if(populatedView != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(populatedView);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_STICKERS;
            showHideSeekBar();
            invalidateView();
        }
    }


}
