package com.brinoto.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.brinoto.activities.BaseActivity;
import com.brinoto.application.GLApplication;
import com.brinoto.constants.Constants;
import com.brinoto.dialog.AddAudioDialogFrament;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.Utils;
import com.brinoto.view.apng.APngPlayer;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.sliderbox.DismissableSliderView;
import com.brinoto.view.stickers.Sticker;
import app.animation.LottieFrameSource;
import app.media.timing.core.Duration;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener,
        View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnProgressUpdateListener {

    /**
     * One entry of the undo and redo history kept in taskArrayList and redoTaskArrayList.
     */
    static class Task {
        private boolean isErase;
        private boolean isUpdate;
        private MotionPoints.MotionPoint motionPoint;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
    }

    private static final String PAGE = "Ripple";
    private static final int MAX_TRIANGLES = 600;
    private static float THRESHOLD_DISTANCE_TO_REMOVE;
    public static final int val = 9;
    private int INIT_SEQUENCE_TIME;

    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private Task task;
    /**
     Motion fields
     * */
    protected TouchMode mTouchMode = TouchMode.IGNORE;
    /**
     * These remember the last mask mode and the last motion mode.
     */
    protected TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;

    private BaseFilter.FilterType mSelectedFilter = BaseFilter.FilterType.FILTER_NONE;
    private TouchMode mSelectedRippleType = TouchMode.CONTINUOUS;
    private int mSelectedUiButton = -1;
    /**
     * The pixel count is 1280 × 960 = 1,228,800.
     */
    private int mRealTimeResolution = 1280 * 960;

    private Paint mMotionCircleFillPaint;
    private Paint mStabilizeCircleFillPaint;
    private Paint mTransformCircleFillPaint;
    private Paint mCirclePaint;
    private Paint mMotionStrokePaint;
    private Paint mMotionStrokePaintArrow;

    private int mFirstPointerId = -1;

    private int mCircleRadius = 0;
    private int mStrokeWidth = 20;

    private org.opencv.core.Point mCurrentMotionPoint;
    private org.opencv.core.Point mInitialMotionPoint;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private ArrayList<MotionPoints> mMotionPoints;
    private PointF mLastDrawPoint = new PointF(0, 0);
    private MotionPoints motionPointGeometry;
    private MotionPoints.MotionPoint selectedMotionPoint;

    BaseActivity mContext;

    private TextureMovieEncoder mVideoEncoder;

    private View mViewReference;
    private View disableOverlayView;
    private LinearLayout blendOptions = null;

    protected VideoGPUImageView mGPUImageView;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private GPUMotionFilter gpuMotionFilter;
    private OpenCVMotionFilter mMotionFilter;
    private RippleMaskView mRippleMaskView;
    private boolean enabletoolPlay = false;
    int mActualFrameCount;
    private boolean isPointSelectionOn = false;
    private boolean isDragInProgress = false;
    private boolean mPinchZoomEnabled = false;

    private int mFrameCount;
    private int length;
    private Bitmap mBitmap;
    private Bitmap mNoFilterBitmap;
    private Bitmap mThumbBitmap;
    private Bitmap mOriginalBitmap;

    private Uri audioPath;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private boolean mSound = true;

    private boolean isConfigured = false;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions;

    private boolean mInit = true;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private float mCurrentScale = 1.0f;
    private float mXScaleFactor = 1.0f;
    private float mYScaleFactor = 1.0f;
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    /**
     * Posts made through this handler run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean initialProStatus;

    private boolean launchSavePage;
    private boolean proTextEnabled = true;

    /***********************
     *height width Information
     */
    protected int mViewHeight;
    protected int mViewWidth;
    private int mPreviewHeight;
    private int mPreviewWidth;

    private int mSelectedHeight;
    private int mSelectedWidth;

    //Mask
    private Bitmap mMaskBitmap;
    private ScaleUtils mScaleUtils;

    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private boolean mIsSaved = true;
    private android.graphics.Point mSelectedPoint;

    //AddAudioDialog
    private AddAudioDialogFrament addAudioDialogFrament;

    private boolean isTransformEnable = true;
    private boolean isPanMode = false;

    private AlertDialog dialog;
    private UiControlTools animationOptionUIControls;

    private ExecutorService mExecutor;

    private boolean animate;
    private boolean down;
    private boolean updateStart = false;
    private float[] xs = new float[8];
    private float[] pointArray = new float[16];

    /**
     * Playback is paused before the limit check, so it stays paused even when the layer is
     * refused. No layer is added once the Lottie layer count reaches
     * Constants.NUMBER_OF_LOTTIE_ENABLED, and the caller gets no callback.
     */
    private void addLottieLayer(Sticker sticker, final String videoPath, final GPUImageOverlayFilter.LayerGeneratedListener generatedListener) {
        pausePlayback();
        if(videoLayerGroupFilter.getLottieLayer().size()>= Constants.NUMBER_OF_LOTTIE_ENABLED) {
            return;
        }
        final GPUImageOverlayFilter.VideoLayer videoLayer = new GPUImageOverlayFilter.VideoLayer();
        videoLayer.mVideoPath = sticker.getVideoUrl(true);
        if (!TextUtils.isEmpty(videoPath)) {
            videoLayer.mVideoPath = videoPath;
        }
        videoLayer.mThumbPath = videoPath;
        videoLayer.scale = sticker.getScale();
        videoLayer.setDisplayName(sticker.getDisplayName());

        final LottieFrameSource lottiePlayer = new LottieFrameSource(videoPath, new Interfaces.FrameLoadedListener() {
            @Override
            public void onFrameLoaded(UUID uuid, Bitmap bitmap) {
                videoLayerGroupFilter.updateLottieFrame(uuid, bitmap, false);
                mGPUImageView.requestRender();
            }
        });
        // The frame at the start time is decoded up front and passed in as the layer's first
        // image, before any playback.
        Bitmap bmpBitmap = Utils.copy(lottiePlayer.getFrameAtTime(Duration.getStartTime()));
        videoLayerGroupFilter.addLottieLayer(videoLayer, bmpBitmap, new GPUImageOverlayFilter.LayerGeneratedListener() {
            @Override
            public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer videoLayer) {
                // The layer callback is posted to the main looper, so the view updates, invalidate
                // and seek bar changes all run on the UI thread whichever thread reports the
                // layer.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The uuid and fps exist only once the layer is generated, so the frame
                        // source is wired up here. Its onFrameLoaded uses that uuid to update the
                        // right layer.
                        lottiePlayer.setFrame(videoLayer.fps);
                        videoLayer.videoDuration = (long) lottiePlayer.getDuration();
                        lottiePlayer.setFrameId(videoLayer.uuid);
                        videoLayer.mVideoPlayerInternal = lottiePlayer;
                        if (horizOverlayView != null) {
                            horizOverlayView.setEditLayer(videoLayer, null);
                        }
                        setmCurrentLayer(videoLayer);
                        invalidate();
                        updateLayer();
                        pauseAndPlay(false);
                        showHideSeekBar();
                        if (generatedListener != null) {
                            generatedListener.onLayerGenerated(videoLayer);
                        }
                    }
                });
            }
        });
        // This redraws straight away. The layer-generated callback arrives later through the main
        // handler.
        mGPUImageView.requestRender();
    }


    /**
     * Playback is paused before the limit check, so it stays paused even when the layer is
     * refused. A refused layer gets no callback.
     */
    private void addAPngLayer(Sticker sticker, final String videoPath, final GPUImageOverlayFilter.LayerGeneratedListener generatedListener) {
        pausePlayback();
        // Without premium this allows at most two APNG layers: it returns once two exist. With
        // premium the cap is Constants.NUMBER_OF_APNGS_ENABLED.
        if(!LoginManager.getInstance().isPremium()) {
            if(videoLayerGroupFilter.getApngLayer().size()>1) {
                    return;
            }
        } else {
            if (videoLayerGroupFilter.getApngLayer().size() >= Constants.NUMBER_OF_APNGS_ENABLED) {
                return;
            }
        }

        final GPUImageOverlayFilter.VideoLayer videoLayer = new GPUImageOverlayFilter.VideoLayer();
        videoLayer.mVideoPath = sticker.getVideoUrl(true);
        if (!TextUtils.isEmpty(videoPath)) {
            videoLayer.mVideoPath = videoPath;
        }
        videoLayer.mThumbPath = sticker.getThumbUrl();
        videoLayer.scale = sticker.getScale();
        videoLayer.setDisplayName(sticker.getDisplayName());

        videoLayerGroupFilter.addAPngLayer(videoLayer, new GPUImageOverlayFilter.LayerGeneratedListener() {
            @Override
            public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer videoLayer) {
                // The layer callback is posted to the main looper, so the player setup and the
                // view updates run on the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final APngPlayer player = new APngPlayer(mContext, videoLayer.mVideoPath, new Interfaces.OnApngBitmapCallbackListener() {
                                @Override
                                public void onBitmapLoaded(UUID uuid, Bitmap bitmap) {
                                    videoLayerGroupFilter.updateApngFrame(uuid, bitmap, false);
                                    mGPUImageView.requestRender();
                                }
                            });
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(GLApplication.getInstance(), Uri.parse(videoLayer.mVideoPath));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Duration metadata is in milliseconds and is stored in
                                // microseconds, so "2500" becomes 2,500,000. A missing or
                                // non-numeric value throws here and leaves videoDuration
                                // unchanged.
                                long timeInMicroSeconds = Long.parseLong(time) * 1000;
                                videoLayer.videoDuration = timeInMicroSeconds;
                                retriever.release();
                            } catch (Exception e) {
                                // The retriever is released on both the success and the failure
                                // path, so an unreadable file does not leak it.
                                retriever.release();
                            }
                            // FPS and identifier are set before the player is attached, so every
                            // frame it reports already carries the layer's uuid, which
                            // updateApngFrame uses to find the layer.
                            player.setFPS(videoLayer.fps);
                            player.setIdentifier(videoLayer.uuid);
                            videoLayer.mVideoPlayerInternal = player;
                            videoLayer.mApngPath = player.getFileAbsolutePath();
                            if (horizOverlayView != null) {
                                horizOverlayView.setEditLayer(videoLayer, null);
                            }
                            setmCurrentLayer(videoLayer);
                            invalidate();
                            updateLayer();
                            pauseAndPlay(false);
                            showHideSeekBar();
                            if (generatedListener != null) {
                                generatedListener.onLayerGenerated(videoLayer);
                            }
                        } catch (Throwable throwable) {
                            // Any failure in player setup is rethrown unchecked out of run() on
                            // the main looper rather than being swallowed.
                            throw sneakyThrow(throwable);
                        }
                    }

                    // Rethrows checked exceptions from the player setup without declaring them.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        });
        mGPUImageView.requestRender();
    }

    /**
     * A tap on empty space extends the selected geometry by one segment. A tap on the selected
     * geometry locks it and ends editing. A tap on any other geometry selects it and locks the
     * rest.
     */
    private void addGeometryPoint(MotionEvent event) {
        MotionPoints points = selectGeometry((int) event.getX(), (int) event.getY());
        if (points == null) {
            if (mInitialMotionPoint == null) {
                mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
            } else if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
                setInitialPoint();
            }
            mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
            appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
            // Each segment starts where the previous one ended, so consecutive taps form a
            // connected chain.
            mInitialMotionPoint = mCurrentMotionPoint;
            // Save, undo and redo availability is refreshed after every appended segment.
            mFragment.enableShareAndUpload(enableSave());
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
        } else if (points == motionPointGeometry) {
            // Tapping the selected geometry again locks it and ends the selection
            motionPointGeometry.setLocked(true);
            motionPointGeometry = null;
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        } else {
            motionPointGeometry = points;
            for (MotionPoints motionPoints : mMotionPoints) {
                // Exactly one geometry stays unlocked: the newly selected one.
                motionPoints.setLocked(motionPointGeometry != motionPoints);
            }
            // Drawing resumes from the end point of the geometry's last motion point, converted to
            // screen space. This assumes the geometry holds at least one point; an empty list
            // makes get(-1) throw.
            mInitialMotionPoint = getPointOnScreen(((MotionPoints.MotionPoint) motionPointGeometry.getArrayList()
                    .get(motionPointGeometry.getArrayList().size() - 1)).getEndPoint());
        }
    }

    private HorizAnimationView horizAnimationView;

    /**
     * The view tag must be an Integer from 0 to 7, each opening one tool panel. Other values open
     * nothing but still go through the selection update below. A null or non-Integer tag throws.
     */
    private View.OnClickListener initUIClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int value = (Integer) v.getTag();
            switch (value) {
                case 0:
                    inflateAnimateOptionsView();
                    break;
                case 1:
                    mFragment.hideUndoCompareButtons();
                    // Devices without overlay support get the modes panel in place of the overlay
                    // panel.
                    if(Utils.isOverlaySupported()) {
                        if (!videoLayerGroupFilter.isOverlayAdded()) {
                            inflateOverlayOptions(null, null, null);
                        } else {
                            inflateOverlayEditMode();
                        }
                    } else {
                       inflateModesOptionsView();
                    }

                    break;
                case 2:
                    // An empty layer list opens the picker and a non-empty list opens edit mode.
                    // If the list is null, neither opens.
                    if(videoLayerGroupFilter.getApngLayer()!=null
                            && videoLayerGroupFilter.getApngLayer().size()==0) {
                        inflateApngOptions(null, null, null);
                    } else if(videoLayerGroupFilter.getApngLayer()!=null
                            && videoLayerGroupFilter.getApngLayer().size()>0) {
                        inflateApngEditMode();
                    }
                    break;
                case 3:
                    if(videoLayerGroupFilter.getLottieLayer()!=null
                            && videoLayerGroupFilter.getLottieLayer().size()==0) {
                        showStickerSelectionView(null, null, null);
                    } else if(videoLayerGroupFilter.getLottieLayer()!=null
                            && videoLayerGroupFilter.getLottieLayer().size()>0) {
                        inflateAnimatedStickerEditMode();
                    }

                    break;

                case 4:
                    mFragment.hideUndoCompareButtons();
                    inflateCameraFxOptions(null);
                    break;
                case 5:
                    // Without premium only the pro alert is shown, but the button still becomes
                    // the selected one below.
                    if (PurchaseManager.getInstance().isPremium()) {
                        mFragment.hideUndoCompareButtons();
                        inflateAdjustmentOptionsView();
                    } else {
                        showGoProAlert(true);
                    }
                    break;
                case 6:
                    mFragment.hideUndoCompareButtons();
                    initAudioOptions(null);
                    break;
                case 7:
                    mFragment.hideUndoCompareButtons();
                    inflateFilterOptions(null);
                    break;
            }
            // Tapping the already selected button re-inflates its panel but keeps the mask mode,
            // button visibility and current layer as they are.
            if (value != mSelectedUiButton) {
                mSelectedUiButton = value;
                checkAndEnableMaskMode();
                showHideButtons(true);
                setmCurrentLayer(null);
                invalidateView();
            }
        }
    };

    ExportDialog exportDialog;
    private File mOutputFile;
    private DismissableSliderView rippleTypeSliderView = null;

    private boolean isFirstTime = true;
    private float finalUpdatedScale = 1;

    private float mAspectRatio = 1;
    private Post mPost;
    private EditFragment mFragment;

    /**
     * INVALID_POINTER_ID means no pointer is being tracked yet.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int pointIndex = -1;
    /**
     * 6 dp is converted to pixels when the field is set, so the result depends on screen density.
     */
    private int radius = Utils.dpToPx(6);

    /**
     * While animating, the player restarts on completion to loop. Otherwise it stays stopped at
     * the end.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (isAnimating()) {
                player.start();
            }
        }
    };

    private boolean handled;


    private int arrowLengthProgress = 30;

    private HorizOverlayView horizOverlayView;

    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;

    /**
     * The context must be a BaseActivity whose current fragment is an EditFragment, or the casts
     * throw. The executor and frame count are set up before the brushes, gesture detector and
     * layer setups that follow.
     */
    public RippleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (BaseActivity) context;
        mFragment = (EditFragment) mContext.getCurrentFragment();
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();
        initFrameCount();
        setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
        mScaleGestureDetector = new ExtendedScaleGestureDetector(context, new ScaleGestureListener());
        setArrowLength();
        initOverlay();
        initApng();
        initAudios();
        initAnimatedSticker();
        // Premium status is captured once here, when the view is built.
        initialProStatus = PurchaseManager.getInstance().isPremium();
    }

}
