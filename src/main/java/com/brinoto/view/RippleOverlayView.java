/*
 * Lets the user animate a still image over a GL preview. The user draws motion arrows, anchor
 * points and multi-segment paths, paints a mask, and stacks video overlays, APNG and Lottie
 * layers, audio, colour filters and camera effects, then plays and exports the result. Touches
 * reach onTouch, which routes them by mTouchMode and mSelectedUiButton to handlers that map screen
 * positions to unzoomed view coordinates (kept in mMotionPoints and drawn in onDraw) and to bitmap
 * pixels (fed to the OpenCVMotionFilter). Each bottom panel is built by an inflate method around a
 * DismissableSliderView, and its onDismiss puts mSelectedUiButton and mTouchMode back. Edits are
 * kept as Task entries in two newest-first stacks for undo and redo. setGPUImageView and setBitmap
 * must run before the first layout, because onSizeChanged derives every scale factor from the
 * bitmap size and then restores a saved post once.
 */
package com.brinoto.view;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.activities.VideoPlayerActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.application.GLApplication;
import com.mivonor.utils.ManifestUtils;
import com.brinoto.constants.Constants;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.dialog.AddAudioDialogFrament;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.feed.Enums;
import com.brinoto.feed.FeedManager;
import com.brinoto.feed.FeedParams;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.BitmapUtils;
import com.brinoto.managers.BrinotoMediaPlayer;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.models.Base;
import com.brinoto.models.Filters;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.models.StickerList;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.TextureView;
import com.brinoto.opengl.gpufilterextensions.CustomGPUImageContrastFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageLevelsFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageToneCurveFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageWhiteBalanceFilter;
import com.brinoto.opengl.photofilters.BnwFilter;
import com.brinoto.opengl.photofilters.DailyBleachFilter;
import com.brinoto.opengl.photofilters.DailyClarityFilter;
import com.brinoto.opengl.photofilters.DailyColdFilter;
import com.brinoto.opengl.photofilters.DailyKelvinFilter;
import com.brinoto.opengl.photofilters.DailyLomoFilter;
import com.brinoto.opengl.photofilters.DailyMemoryFilter;
import com.brinoto.opengl.photofilters.DailyMorningFilter;
import com.brinoto.opengl.photofilters.DailyPostcardFilter;
import com.brinoto.opengl.photofilters.GPUImageCustomOverlayBlendFilter;
import com.brinoto.opengl.photofilters.GPUImageFilterGroup;
import com.brinoto.opengl.photofilters.GPUImageHighlightShadowFilter;
import com.brinoto.opengl.photofilters.GPUImageSaturationFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.SaveVideoConfig;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImage;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.FilterCreater;
import com.brinoto.util.FontUtils;
import com.brinoto.util.OnPreparedListener;
import com.brinoto.util.Utils;
import com.brinoto.util.Vector2D;
import com.brinoto.view.apng.APngPlayer;
import com.brinoto.view.apng.assist.PngImageLoader;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlButtons;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.sliderbox.DismissableSliderView;
import com.brinoto.view.stickers.Sticker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import app.animation.LottieFrameSource;
import app.audio.effects.LayerSettings;
import app.audio.mixer.VideoExporter;
import app.audio.media.time.Duration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * The view is the listener for several roles at once: network responses, touches on the mask view,
 * GL recording callbacks, encoder frame callbacks, the export dialog, seek bars, overlay surface
 * frames, layer-panel callbacks, blend-mode clicks and slider progress. The helper views it
 * creates are therefore handed `this` rather than separate listener objects, and the getters near
 * the end of the class return `this` for each role.
 */
@SuppressWarnings({"Duplicates", "unchecked", "fallthrough"})
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener,
        View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnProgressUpdateListener {

    // One undoable step. motionPoints lists the groups the step touched. isErase marks a step that
    // removed them, so undo adds them back and redo removes them again. For a geometry step,
    // motionPoint is the single segment that was appended, so undo takes out only that segment
    // instead of the whole path. When isUpdate is true, undo and redo leave geometry groups alone.
    static class Task {
        private boolean isErase;
        private boolean isUpdate;
        private MotionPoints.MotionPoint motionPoint;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();

        public Task() {
        }
    }

    private static final String PAGE = "Ripple";
    private static final int MAX_TRIANGLES = 600;
    // Hit radius in screen pixels for touching a point or segment. It is static but is filled in
    // by setArrowLength from BrushRadiusProgressView. Callers multiply distances measured in
    // unzoomed view units by mCurrentScale before comparing them with it, so the radius stays the
    // same on screen at any zoom.
    private static float THRESHOLD_DISTANCE_TO_REMOVE;
    public static final int val = 9;
    // Only the starting value of mStrokeWidth; configureBrush replaces it with one dp converted to
    // pixels.
    private static final int DEFAULT_STROKE_WIDTH_IN_DP = 20;
    // Milliseconds between switching the export view to the rendered bitmap and starting the GIF
    // capture or video recording on it.
    private static final long DELAY_TO_INITIALIZE_VIDEO_CLASSES = 300;
    // Despite its name, this is a distance in screen pixels, not a time. While the finger drags in
    // a sequence mode, a new arrow is appended each time the finger gets farther than this from
    // the last anchor. setArrowLength derives it from arrowLengthProgress.
    private int INIT_SEQUENCE_TIME;

    // Undo history, newest first: every push inserts at index 0, and undoPoints and redoPoints
    // also take index 0.
    private ArrayList<Task> taskArrayList;
    // Redo stack in the same newest-first order. Every new edit clears it, so redo can only replay
    // steps undone since the last edit.
    private ArrayList<Task> redoTaskArrayList;
    // The Task being built during the current gesture. Touch-down handlers replace it, appendPoint
    // adds groups to it, and touch-up pushes it onto the history only if it gathered at least one
    // group.
    private Task task;
    /**
     Motion fields
     * */
	protected TouchMode mTouchMode = TouchMode.IGNORE;
    // The mask brush mode to return to. The mask view created in getOverlappingView draws only
    // while mTouchMode equals this value, so leaving the mask modes hides the painted mask
    // outline.
    protected TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    // The last mode picked in the animate panel. drawMotionLine greys out geometry paths unless it
    // is TOUCH_MOTION_GEOMETRY, toogleViewSelection restores it after playback, and the geometry
    // upsell dialog sets it.
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;

    // The colour filter last chosen in the filter panel. Export applies it again to the source
    // bitmap, and the list uses it to highlight the selected item.
    private BaseFilter.FilterType mSelectedFilter = BaseFilter.FilterType.FILTER_NONE;
    // The loop style chosen in the loop panel; getRippleType turns it into the 0, 1 or 2 passed to
    // the motion filter and the metadata.
    private TouchMode mSelectedRippleType = TouchMode.CONTINUOUS;
    // The number of the open top-level tool, or -1 when none is open. The is*Mode checks compare
    // against it: 0 animate, 1 overlay, 2 APNG, 3 stickers, 5 adjust, 6 audio. isTools treats
    // every value above 3 as a tool panel that blocks canvas touches.
    private int mSelectedUiButton = -1;
    // Pixel budget for the working bitmap. setBitmap shrinks larger images to about this area. For
    // example, a 4000×3000 image is 12,000,000 pixels; divided by 1,228,800 that is 9.77, whose
    // square root 3.125 becomes the scale, giving 1280×960.
    private int mRealTimeResolution = 1280 * 960;

    // Paints created in configureBrush: the fill for motion anchors, the fill for stabilize
    // points, the fill for layer borders and handles, the outline ring of the magnifier, and the
    // stroke and arrowhead paints for motion lines. drawMotionLine recolours the shared paints for
    // each group on every frame.
    private Paint mMotionCircleFillPaint;
    private Paint mStabilizeCircleFillPaint;
    private Paint mTransformCircleFillPaint;
    private Paint mCirclePaint;
    private Paint mMotionStrokePaint;
    private Paint mMotionStrokePaintArrow;

    // The pointer that started a pan in handleZoomMode; move events from other pointers are
    // ignored.
    private int mFirstPointerId = -1;

    // Anchor circle radius in screen pixels. getCircleRadius divides it by the zoom because
    // circles are drawn on a canvas already scaled by mCurrentScale.
    private int mCircleRadius = 0;
    private int mStrokeWidth = DEFAULT_STROKE_WIDTH_IN_DP;

    // Screen coordinates of the finger and of the anchor of the arrow being drawn. In geometry
    // mode the anchor is the end of the path's last segment. Both are null when nothing is in
    // progress, which hides the live preview in drawCurrentSelection.
    private org.opencv.core.Point mCurrentMotionPoint;
    private org.opencv.core.Point mInitialMotionPoint;
    // Size of the working bitmap in pixels, set in setBitmap; onSizeChanged, getFilter and all
    // coordinate mapping depend on it.
    private int mBitmapHeight;
    private int mBitmapWidth;
    // Every drawn group. Its start and end points are in unzoomed view coordinates for drawing,
    // and its actual points are in bitmap pixels. Each addition or removal here is matched by a
    // call on mMotionFilter, so the drawn arrows and the triangulation stay in step.
    private ArrayList<MotionPoints> mMotionPoints;
    // Where the current one-finger pan started; pan deltas are measured from here.
    private PointF mLastDrawPoint = new PointF(0, 0);
    // The geometry path being extended or edited. It is null when no path is active, and then a
    // tap starts a new path.
    private MotionPoints motionPointGeometry;
    // The path segment whose end, or whose start when updateStart is set, follows the finger in
    // onScroll.
    private MotionPoints.MotionPoint selectedMotionPoint;

    // The constructor casts the context, so this view can only be inflated inside a BaseActivity;
    // any other context throws ClassCastException.
    BaseActivity mContext;

    // Created for each fallback video export by configureVideoRecorder. onDrawFrame starts it on
    // the first GL frame, when the EGL context is available.
    private TextureMovieEncoder mVideoEncoder;

    private View mViewReference;
    // A cover over the tool menu, shown during playback in modes where editing must not happen;
    // see handleAnimationUI.
    private View disableOverlayView;
    private LinearLayout blendOptions = null;

    // The GL preview. It is supplied by setGPUImageView and must be set before setBitmap, which
    // installs the filter chain on it.
    protected VideoGPUImageView mGPUImageView;
    // Created lazily by getFilter. It holds every overlay, APNG and Lottie layer plus the
    // adjustment and camera-effect state, and is the single object that playback and export render
    // through.
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private GPUMotionFilter gpuMotionFilter;
    // The OpenCV side of the motion effect, created in setBitmap. It receives bitmap-pixel points
    // and triangulates them; applyPlayDelauney rebuilds the mesh after batch edits.
    private OpenCVMotionFilter mMotionFilter;
    private RippleMaskView mRippleMaskView;
    // True while the animate panel is open, so the play button is offered even before any arrow is
    // drawn.
    private boolean enabletoolPlay = false;
    // Set together with mFrameCount by initFrameCount. GIF export, fallback recording and saving
    // read this copy.
    int mActualFrameCount;
    // While true, drawCicle shows the magnifier around mSelectedPoint.
    private boolean isPointSelectionOn = false;
    private boolean isDragInProgress = false;
    // When true, handleZoomMode takes touches in every touch mode (see isZoomMode and onTouch).
    private boolean mPinchZoomEnabled = false;

    private int mFrameCount;
    // Dash length scaled down by the zoom. drawMotionLine sets it before drawPath uses it for
    // arrowhead size, so drawPath must not be called before drawMotionLine on a frame.
    private int length;
    // mBitmap is the working image with the chosen filter applied. mNoFilterBitmap is the
    // downscaled unfiltered source that every filter is applied to, so filters never stack.
    // mThumbBitmap feeds the filter list. mOriginalBitmap is the full-resolution input used for
    // video export.
    private Bitmap mBitmap;
    private Bitmap mNoFilterBitmap;
    private Bitmap mThumbBitmap;
    private Bitmap mOriginalBitmap;

    private Uri audioPath;
    // Background music player. It loops, and its volume follows mSound.
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private boolean mSound = true;

    // Whether the encoder has been started for the current recording; stopRecording clears it so
    // the next export configures a fresh encoder.
    private boolean isConfigured = false;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions;

    // Makes onSizeChanged restore the saved post only on the first layout and not on later size
    // changes.
    private boolean mInit = true;
    // The meaning depends on the handler. For layer dragging it is the last touch in screen
    // pixels. For panning it is the GL translation returned by ScaleUtils, which handleZoomMode
    // commits on ACTION_UP.
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    // Centre of the view in pixels, set in onSizeChanged; all mapping formulas pivot on it.
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    // Zoom factor. The scale listener keeps it between 1 and 3, and checkState resets it to 1.
    private float mCurrentScale = 1.0f;
    // Bitmap pixels per view pixel. onSizeChanged sets both to the larger of the two axis ratios,
    // so they are always equal and the whole bitmap fits in the view.
    private float mXScaleFactor = 1.0f;
    private float mYScaleFactor = 1.0f;
    // Displayed size of the bitmap in view pixels at zoom 1, used to place layer corners in
    // drawBorder.
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    // Premium status when the toolbar was last built; onDismiss rebuilds the toolbar when it has
    // changed, so the Pro badge updates.
    private boolean initialProStatus;

    private boolean launchSavePage;
    private boolean proTextEnabled = true;

    /***********************
     *height width Information
     */
    protected int mViewHeight;
    // View size minus padding, set in onSizeChanged.
    protected int mViewWidth;
    // Side of the square magnifier in pixels: a quarter of the screen width, set in setBitmap.
    private int mPreviewHeight;
    private int mPreviewWidth;

    // Output size of the current video export, read by onDrawFrame when it configures the encoder;
    // set to zero again after the export finishes.
    private int mSelectedHeight;
    private int mSelectedWidth;

    //Mask
    private Bitmap mMaskBitmap;
    // Tracks pan and zoom. The mapping code here multiplies its accumulated X and Y by half the
    // view width and height to turn them into pixels, and subtracts the Y term because its Y axis
    // points up.
    private ScaleUtils mScaleUtils;

    private ExtendedScaleGestureDetector mScaleGestureDetector;
    // Set to false by any edit and to true by saveToDB.
    private boolean mIsSaved = true;
    // The last touch in screen pixels, used as the magnifier centre.
    private android.graphics.Point mSelectedPoint;

    //AddAudioDialog
    private AddAudioDialogFrament addAudioDialogFrament;

    // Single taps select layers only while this is true; the layer pickers turn it off while they
    // are open and back on when dismissed.
    private boolean isTransformEnable = true;
    private boolean isPanMode = false;

    // The okay alert, kept so that a second alert is not stacked while the first is showing.
    private AlertDialog dialog;
    private UiControlTools animationOptionUIControls;

    // A single-thread executor. setBitmap's OpenCV setup runs on it, off the main thread.
    private ExecutorService mExecutor;

    // Playback state. While true, onTouch swallows every touch and onDraw skips the overlays.
    private boolean animate;
    // down is set by the geometry onDown and cleared by onActionUp. updateStart is set by
    // selectPoint when the first segment's start was hit instead of an end.
    private boolean down;
    private boolean updateStart = false;
    // Scratch buffer for the two arrowhead lines in drawPath: 2 lines × 4 floats.
    private float[] xs = new float[8];
    // Scratch buffer for drawBorder: 4 edges × 4 floats, each edge (x0, y0, x1, y1).
    private float[] pointArray = new float[16];

    private HorizAnimationView horizAnimationView;

    // Handles taps on the toolbar built by inflateInitControlsUI and the synthetic views made by
    // performInappData. The tag is the fixed tool number 0 to 7, not the item's position.
    private View.OnClickListener initUIClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer; inflateInitControlsUI and performInappData both set one.
            int value = (Integer) v.getTag();
            switch (value) {
                case 0:
                    inflateAnimateOptionsView();
                    break;
                case 1:
                    mFragment.hideUndoCompareButtons();
                    // Without overlay support, tool 1 opens the loop-style panel instead of the
                    // overlay picker.
                    if(Utils.isOverlaySupported()) {
                        // The first overlay opens the picker; once one exists, the edit list opens
                        // so the existing layers can be managed.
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
                    // A null layer list opens nothing.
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
                    // Adjustments are premium-only; other users get the upsell dialog.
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
            // Only a change of tool resets selection and buttons. Several panel builders above
            // already set mSelectedUiButton while building their view, and in that case this block
            // is skipped.
            if (value != mSelectedUiButton) {
                mSelectedUiButton = value;
                checkAndEnableMaskMode();
                showHideButtons(true);
                setmCurrentLayer(null);
                invalidateView();
            }
        }
    };

    // The export dialog, kept so export can dismiss a stale one and the export callbacks can
    // re-enable its buttons.
    ExportDialog exportDialog;
    private File mOutputFile;
    // The current bottom panel; each inflate method replaces it.
    private DismissableSliderView rippleTypeSliderView = null;

    // The first showHideButtons call only sets up the seek bar and hides play, then clears this.
    private boolean isFirstTime = true;
    // Factor by which the working bitmap was shrunk from the original, at least 1. Saved
    // coordinates are in original pixels and are divided by it when restored, and video export
    // scales the mask back up by it.
    private float finalUpdatedScale = 1;

    // Height over width of the working bitmap, passed to layer rotation and scaling.
    private float mAspectRatio = 1;
    // The post being edited; it is replaced by the post that saveToDB returns, so later saves
    // update the same record.
    private Post mPost;
    private EditFragment mFragment;

    // The pointer that is dragging a layer or handle, or INVALID_POINTER_ID.
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int pointIndex = -1; // index of the touched transform handle, -1 if none
    // Base half-size of a layer handle's hit box; selectLayer multiplies it by 8 divided by the
    // zoom.
    private int radius = Utils.dpToPx(6);

    // Overlay players do not loop; this restarts them when they finish while the preview plays. A
    // MediaPlayer error listener that returns false, as createPlayer's does, also leads to this
    // callback.
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (isAnimating()) {
                player.start();
            }
        }
    };

    // Set by onScroll when a drag moved a path vertex, so the following onActionUp does not also
    // add a new segment.
    private boolean handled;


    // Arrow-length slider value; setArrowLength turns it into INIT_SEQUENCE_TIME and the hit
    // radius.
    private int arrowLengthProgress = 30;

    // The current layer or audio panel; each builder replaces it and unregister is called when its
    // panel is dismissed.
    private HorizOverlayView horizOverlayView;

    // The selected layer. While it is non-null, onTouch sends touches to the transform handler and
    // onDraw draws its border and handles.
    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;

    // Requires a BaseActivity whose current fragment is an EditFragment. The fragment must be in
    // place first because initFrameCount reads its speed. The four init calls refresh the cached
    // overlay, APNG, audio and sticker catalogs over the network. The premium flag is captured
    // last for the comparison in onDismiss.
    public RippleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (BaseActivity) context;
        mFragment = (EditFragment) mContext.getCurrentFragment();
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();
        initFrameCount();
        // A ViewGroup skips onDraw by default; this turns it back on so the arrows, magnifier and
        // layer borders get drawn.
        setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
        mScaleGestureDetector = new ExtendedScaleGestureDetector(context, new ScaleGestureListener());
        // Must run after mContext is set, since both thresholds are read through it.
        setArrowLength();
        initOverlay();
        initApng();
        initAudios();
        initAnimatedSticker();
        initialProStatus = PurchaseManager.getInstance().isPremium();
    }

    // Adds a Lottie sticker. It stops playback and returns without change once
    // NUMBER_OF_LOTTIE_ENABLED layers exist. The first frame becomes the layer's initial texture.
    // When the group filter reports the layer generated, the rest is finished on the main looper:
    // the frame source is attached, the layer is selected, and playback restarts.
    private void addLottieLayer(Sticker sticker, final String videoPath, final GPUImageOverlayFilter.LayerGeneratedListener generatedListener) {
        pausePlayback();
        if(videoLayerGroupFilter.getLottieLayer().size()>= Constants.NUMBER_OF_LOTTIE_ENABLED) {
            return;
        }
        final GPUImageOverlayFilter.VideoLayer videoLayer = new GPUImageOverlayFilter.VideoLayer();
        videoLayer.mVideoPath = sticker.getVideoUrl(true);
        // An explicit path overrides the sticker's own URL.
        if (!TextUtils.isEmpty(videoPath)) {
            videoLayer.mVideoPath = videoPath;
        }
        videoLayer.mThumbPath = videoPath;
        videoLayer.scale = sticker.getScale();
        videoLayer.setDisplayName(sticker.getDisplayName());

        // Every decoded frame is pushed into the group filter under the layer's uuid, followed by
        // a render request, so the sticker animates during playback.
        final LottieFrameSource lottiePlayer = new LottieFrameSource(videoPath, new Interfaces.FrameLoadedListener() {
            @Override
            public void onFrameLoaded(UUID uuid, Bitmap bitmap) {
                videoLayerGroupFilter.updateLottieFrame(uuid, bitmap, false);
                mGPUImageView.requestRender();
            }
        });
        // A copy of the frame at time zero serves as the initial texture until playback supplies
        // frames.
        Bitmap bmpBitmap = Utils.copy(lottiePlayer.getFrameAtTime(Duration.zero()));
        videoLayerGroupFilter.addLottieLayer(videoLayer, bmpBitmap, new GPUImageOverlayFilter.LayerGeneratedListener() {
            @Override
            public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer videoLayer) {
                // The remaining setup updates views and listeners, so it is posted to the main
                // looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Frames are requested at the layer's fps, and the duration the layer
                        // reports comes from the frame source.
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
                        // Restarts the preview so the new layer plays at once.
                        pauseAndPlay(false);
                        showHideSeekBar();
                        if (generatedListener != null) {
                            generatedListener.onLayerGenerated(videoLayer);
                        }
                    }
                });
            }
        });
        mGPUImageView.requestRender();
    }


    // Adds an APNG layer. Non-premium users are refused once more than one APNG exists, so they
    // can hold at most two; premium users are capped at NUMBER_OF_APNGS_ENABLED. After the GL
    // layer is generated, the player is attached on the main looper and the layer becomes the
    // current selection.
    private void addAPngLayer(Sticker sticker, final String videoPath, final GPUImageOverlayFilter.LayerGeneratedListener generatedListener) {
        pausePlayback();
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
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The APNG player decodes frames and hands each one, tagged with the
                            // layer uuid, to the group filter.
                            final APngPlayer player = new APngPlayer(mContext, videoLayer.mVideoPath, new Interfaces.OnApngBitmapCallbackListener() {
                                @Override
                                public void onBitmapLoaded(UUID uuid, Bitmap bitmap) {
                                    videoLayerGroupFilter.updateApngFrame(uuid, bitmap, false);
                                    mGPUImageView.requestRender();
                                }
                            });
                            // The duration metadata is in milliseconds and is stored ×1000 as
                            // microseconds; for example 2500 becomes 2,500,000. If the file yields
                            // no duration, the layer keeps its previous value and the retriever is
                            // still released.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(GLApplication.getInstance(), Uri.parse(videoLayer.mVideoPath));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                long timeInMicroSeconds = Long.parseLong(time) * 1000;
                                videoLayer.videoDuration = timeInMicroSeconds;
                                retriever.release();
                            } catch (Exception e) {
                                retriever.release();
                            }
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
                            // Any failure in this main-thread runnable is rethrown unchanged,
                            // without wrapping.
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

    // Runs on a tap-up in geometry mode. A tap on empty space extends the active path from its
    // last end, or starts a new one. A tap on the active path locks it and ends editing. A tap on
    // another path makes it active, locks every other path and anchors at its last end.
    private void addGeometryPoint(MotionEvent event) {
        MotionPoints points = selectGeometry((int) event.getX(), (int) event.getY());
        if (points == null) {
            // On the first tap the anchor and the finger are the same point, so appendPoint sees a
            // zero-length segment and drops it: the tap only sets the anchor.
            if (mInitialMotionPoint == null) {
                mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
            } else if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
                // Recomputes the anchor from the stored last end, so a pan or zoom since the last
                // tap does not detach the new segment.
                setInitialPoint();
            }
            mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
            appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
            // The next tap starts from where this one landed.
            mInitialMotionPoint = mCurrentMotionPoint;
            mFragment.enableShareAndUpload(enableSave());
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
        } else if (points == motionPointGeometry) {
            // Tapping the selected geometry again locks it and ends the selection
            motionPointGeometry.setLocked(true);
            // Clearing the anchor too means the next tap starts a fresh path instead of continuing
            // this one.
            motionPointGeometry = null;
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        } else {
            motionPointGeometry = points;
            for (MotionPoints motionPoints : mMotionPoints) {
                motionPoints.setLocked(motionPointGeometry != motionPoints);
            }
            // The new active path continues from the screen position of its last stored end.
            mInitialMotionPoint = getPointOnScreen(((MotionPoints.MotionPoint) motionPointGeometry.getArrayList()
                    .get(motionPointGeometry.getArrayList().size() - 1)).getEndPoint());
        }
    }

    // Restores a saved APNG layer from post metadata: path, names, scale and strength first, then,
    // once the GL layer exists, the player, transparency, corner positions and duration on the
    // main looper.
    private void addPNGLayer(Post.APNG apng) {
        String path = apng.apngPath;
        String thumbPath = apng.thumbPath;
        if (TextUtils.isEmpty(path))
            return;

        GPUImageOverlayFilter.VideoLayer videoLayer = new GPUImageOverlayFilter.VideoLayer();
        videoLayer.mVideoPath = path;
        videoLayer.setDisplayName(apng.displayName);
        videoLayer.mSelectedIndex = apng.selectedIndex;
        videoLayer.mSelectedGroupIndex = apng.selectedGroupIndex;
        videoLayer.scale = apng.scale;
        videoLayer.mStrength = apng.strength;
        videoLayer.mThumbPath = thumbPath;

        videoLayerGroupFilter.addAPngLayer(videoLayer, new GPUImageOverlayFilter.LayerGeneratedListener() {
            @Override
            public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            APngPlayer aPngPlayer = new APngPlayer(mContext, layer.mVideoPath, new Interfaces.OnApngBitmapCallbackListener() {
                                @Override
                                public void onBitmapLoaded(UUID identifier, Bitmap bitmap) {
                                    videoLayerGroupFilter.updateApngFrame(identifier, bitmap, false);
                                    mGPUImageView.requestRender();
                                }
                            });
                            aPngPlayer.setFPS(layer.fps);
                            layer.textureView.setTransparency(apng.transparency);
                            // apngPtArray holds the corners as "x,y" pairs separated by '|', and
                            // the i-th pair becomes corner i; a pair without a comma throws and is
                            // rethrown below.
                            String[] pt = apng.apngPtArray.split("\\|");
                            for (int i = 0; i < pt.length; i++) {
                                String p[] = pt[i].split(",");
                                layer.textureView.setPt(new org.opencv.core.Point(Double.parseDouble(p[0]), Double.parseDouble(p[1])), i);
                            }
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Milliseconds ×1000, stored as microseconds like the other layer
                                // durations.
                                long timeInMilliseconds = Long.parseLong(time) * 1000;
                                layer.videoDuration = timeInMilliseconds;
                                retriever.release();
                            } catch (Exception ex) {
                                retriever.release();
                            }
                            aPngPlayer.setIdentifier(layer.uuid);
                            layer.mVideoPlayerInternal = aPngPlayer;
                            layer.mApngPath = aPngPlayer.getFileAbsolutePath();
                            updateLayer();
                            showHideSeekBar();
                        } catch (Throwable throwable) {
                            throw sneakyRethrow(throwable);
                        }
                    }

                    // Rethrows any throwable, checked ones included, without declaring it
                    private <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        });
    }


    // Adds the high-resolution flag for premium users only. It appends with '&', so the URL must
    // already have a query string.
    private static String appendHighResParameter(String url) {
        if (PurchaseManager.getInstance().isPremium()) {
            return url + "&res=hr";
        }
        return url;
    }

    // Turns a screen-space segment into a stored motion point. Both ends must lie on the displayed
    // bitmap. Each end is mapped to two spaces: unzoomed view coordinates for drawing, and bitmap
    // pixels for the OpenCV filter. The current touch mode then decides whether it becomes an
    // arrow, an anchor point or a path segment, and in which history entry it is recorded.
    private void appendPoint(org.opencv.core.Point start, org.opencv.core.Point end) {
        if (start == null || end == null)
            return;


        // More than 600 triangles in the mesh shows an alert and refuses the segment.
        if (mMotionFilter.getDynamicTraingleCount() > 600) {
            showOkayAlert(R.string.error_message_max_triangles);
            return;
        }
        // (x, y) is the on-screen centre of the bitmap after panning, and (startX, startY) its
        // top-left corner. Example: view 1080×1500, bitmap 1280×960, factor 1.185, zoom 1, no pan:
        // x = 540 and startX = 540 − 640/1.185 = 0, while y = 750 and startY = 750 − 405 = 345.
        float x = mZoomCentreX + (mViewWidth / 2f) * mScaleUtils.getAccumulatedX();
        float y = mZoomCentreY - (mViewHeight / 2f) * mScaleUtils.getAccumulatedY();
        float startX = x - ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor));
        float startY = y - ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor));

        // If either end falls off the displayed bitmap the segment is dropped silently.
        if (start.x < startX || start.y < startY || start.x > x + ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor))
                || start.y > y + ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor))
                || end.x < startX || end.y < startY
                || end.x > x + ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor))
                || end.y > y + ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor))) {
            return;
        }

        // Reverses the zoom and pan, giving the position the point has at zoom 1 with no pan,
        // which drawSelection's canvas transform maps back onto the screen. With zoom 1 and no pan
        // it reduces to the identity: W − (W/2 − s.x) − W/2 = s.x.
        double startX1 = mViewWidth - (mZoomCentreX - (start.x - (mViewWidth / 2.f) * mScaleUtils.getAccumulatedX())) / mCurrentScale - mZoomCentreX;
        double startY1 = mViewHeight - (mZoomCentreY - (start.y + (mViewHeight / 2.f) * mScaleUtils.getAccumulatedY())) / mCurrentScale - mZoomCentreY;
        double endX1 = mViewWidth - (mZoomCentreX - (end.x - (mViewWidth / 2.f) * mScaleUtils.getAccumulatedX())) / mCurrentScale - mZoomCentreX;
        double endY1 = mViewHeight - (mZoomCentreY - (end.y + (mViewHeight / 2.f) * mScaleUtils.getAccumulatedY())) / mCurrentScale - mZoomCentreY;
        org.opencv.core.Point startTemp = new org.opencv.core.Point(startX1, startY1);
        org.opencv.core.Point endTemp = new org.opencv.core.Point(endX1, endY1);
        MotionPoints.MotionPoint motionPoint = new MotionPoints.MotionPoint(startTemp, endTemp);

        //Calculating actual bitmap points
        float actualX = (float) start.x - startX;
        float actualY = (float) start.y - startY;
        float actualEndX = (float) end.x - startX;
        float actualEndY = (float) end.y - startY;
        // Offset from the bitmap corner, divided by the zoom and multiplied by the scale factor,
        // gives bitmap pixels. Continuing the example above, a touch at (270, 600) becomes (320,
        // 302).
        actualX = actualX / mCurrentScale * mXScaleFactor;
        actualY = actualY / mCurrentScale * mYScaleFactor;
        actualEndX = actualEndX / mCurrentScale * mXScaleFactor;
        actualEndY = actualEndY / mCurrentScale * mYScaleFactor;

        org.opencv.core.Point actualStartPoint = new org.opencv.core.Point(actualX, actualY);
        org.opencv.core.Point actualEndPoint = new org.opencv.core.Point(actualEndX, actualEndY);

        motionPoint.setActualStartPoint(actualStartPoint);
        motionPoint.setActualEndPoint(actualEndPoint);
        // Length in bitmap pixels, used for the minimum-length check below.
        double distance = distance(actualStartPoint.x, actualEndPoint.x, actualStartPoint.y, actualEndPoint.y);

        //Adding point
        switch (mTouchMode) {


            case TOUCH_MOTION_POINT:
            case TOUCH_MOTION_SEQUENCE:
                // Arrows shorter than 4 bitmap pixels are dropped (see isThreshold).
                if (isThreshold(distance))
                    return;

                // Each arrow is its own group, so erase and undo handle it on its own.
                MotionPoints points = new MotionPoints(motionPoint);
                mMotionPoints.add(points);

                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));
                // task can be null when this runs outside a gesture that created one, so a new one
                // is made to hold the point.
                if (task == null) {
                    task = new Task();
                }
                task.motionPoints.add(points);
                mIsSaved = false;
                break;

            case TOUCH_STABILIZE_POINT:
            case TOUCH_STABILIZE_SEQUENCE:

                // Anchor points have no length check. Only the end point is sent to the filter; in
                // point mode start and end are the same touch.
                MotionPoints stabPoints = new MotionPoints(motionPoint);
                stabPoints.setStabPoint(true);
                mMotionPoints.add(stabPoints);
                mMotionFilter.addStaticPoint(new MatOfPoint2f(actualEndPoint));

                if (task == null) {
                    task = new Task();
                }
                task.motionPoints.add(stabPoints);
                mIsSaved = false;
                break;
            // A path segment gets its own Task holding the single segment, so undo removes
            // segments one at a time. Because the Task is pushed here and not at touch-up, the
            // redo stack is cleared here as well.
            case TOUCH_MOTION_GEOMETRY:
                if (isThreshold(distance))
                    return;

                if (motionPointGeometry == null) {
                    motionPointGeometry = new MotionPoints(motionPoint);
                    motionPointGeometry.setGeometry(true);
                } else {
                    motionPointGeometry.addMotionPoint(motionPoint);
                }
                if (!mMotionPoints.contains(motionPointGeometry))
                    mMotionPoints.add(motionPointGeometry);

                Task geometricalTask = new Task();
                geometricalTask.motionPoints.add(motionPointGeometry);
                geometricalTask.motionPoint = motionPoint;
                taskArrayList.add(0, geometricalTask);

                if (redoTaskArrayList != null)
                    redoTaskArrayList.clear();
                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));
                mIsSaved = false;

                break;
            // Other modes store nothing but still mark the work unsaved.
            default:
                mIsSaved = false;
                break;
        }
    }

    private double distance(org.opencv.core.Point p1, org.opencv.core.Point p2) {
        double x = p1.x - p2.x;
        double y = p1.y - p2.y;
        return Math.sqrt(x * x + y * y);
    }

    // Dot product of the segment direction s1→e1 with e1→p2. A positive value means p2 lies beyond
    // e1 along the segment.
    private double dot(org.opencv.core.Point s1, org.opencv.core.Point e1, org.opencv.core.Point p2) {
        double x1 = e1.x - s1.x;
        double y1 = e1.y - s1.y;
        double x2 = p2.x - e1.x;
        double y2 = p2.y - e1.y;
        return x1 * x2 + y1 * y2;
    }

    // The z component of (e1 − s1) × (p2 − s1). Its absolute value divided by the segment length
    // is the perpendicular distance of p2 from the line.
    private double cross(org.opencv.core.Point s1, org.opencv.core.Point e1, org.opencv.core.Point p2) {
        double x1 = e1.x - s1.x;
        double y1 = e1.y - s1.y;
        double x2 = p2.x - s1.x;
        double y2 = p2.y - s1.y;
        return x1 * y2 - y1 * x2;
    }

    // The GL filter shows the mask overlay only while not playing and either the animate panel is
    // open or no touch mode is active. It always turns the filter's animating flag off and returns
    // the mask decision.
    private boolean checkAndEnableMaskMode() {
        boolean result = (!isAnimating() && (mSelectedUiButton == 0 || mTouchMode == TouchMode.IGNORE));
        gpuMotionFilter.setIsMask(result);
        gpuMotionFilter.setIsAnimating(false);
        mGPUImageView.requestRender();
        return result;
    }

    // Erases every group with an endpoint under the finger. x and y are unzoomed view coordinates.
    // It needs the Task created on ACTION_DOWN in handleRemovePoints. The scan runs from the end
    // of the list so remove(i) does not shift groups still to be checked.
    private void checkAndRemoveMotionPoints(float x, float y) {
        for (int i = mMotionPoints.size() - 1; i >= 0; i--) {

            MotionPoints points = mMotionPoints.get(i);
            boolean found = false;
            for (MotionPoints.MotionPoint point : points.getArrayList()) {


                // Unzoomed distance × zoom gives screen pixels. For example, with a 30 px radius
                // at zoom 2, an endpoint within 15 unzoomed units is hit.
                if (distance(x, point.getStartPoint().x, y, point.getStartPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    found = true;
                } else {
                    if (distance(x, point.getEndPoint().x, y, point.getEndPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                        found = true;
                    }
                }

                if (found) {
                    mMotionPoints.remove(i);
                    task.motionPoints.add(points);
                    // The filter identifies points by their bitmap-pixel start point. The group's
                    // kind is not checked, so removal is tried from both the dynamic and the
                    // static point lists.
                    org.opencv.core.Point startPoint = new org.opencv.core.Point((float) points.getActualStartPoint().x, (float) points.getActualStartPoint().y);
                    MatOfPoint2f startPoints = new MatOfPoint2f(startPoint);
                    mMotionFilter.removeDynamicPoint(startPoints);
                    mMotionFilter.removeStaticPoint(startPoints);
                    startPoints.release();
                    // Leaves only the segment loop; the outer loop goes on to the next lower
                    // group, so one move can erase several groups.
                    break;
                }
            }

        }

        invalidateView();
    }

    // Hit test for a layer. The touch is in bitmap pixels and the corners are stored as 0 to 1
    // fractions of the bitmap size. The test uses the axis-aligned box around the four corners, so
    // on a rotated layer the empty corners of that box also count as hits. topY is the larger
    // value.
    private boolean checkAndSelectLayer(float touchX, float touchY, GPUImageOverlayFilter.VideoLayer videoLayer) {
        ArrayList<org.opencv.core.Point> pointArrayList = videoLayer.textureView.getPtArray();
        double point1x = pointArrayList.get(0).x * mBitmapWidth;
        double point1y = pointArrayList.get(0).y * mBitmapHeight;
        double point2x = pointArrayList.get(1).x * mBitmapWidth;
        double point2y = pointArrayList.get(1).y * mBitmapHeight;
        double point3x = pointArrayList.get(2).x * mBitmapWidth;
        double point3y = pointArrayList.get(2).y * mBitmapHeight;
        double point4x = pointArrayList.get(3).x * mBitmapWidth;
        double point4y = pointArrayList.get(3).y * mBitmapHeight;
        double rightX = Math.max(Math.max(point1x, point2x), Math.max(point3x, point4x));
        double leftX = Math.min(Math.min(point1x, point2x), Math.min(point3x, point4x));
        if (touchX >= leftX && touchX <= rightX) {
            double topY = Math.max(Math.max(point1y, point2y), Math.max(point3y, point4y));
            double bottomY = Math.min(Math.min(point1y, point2y), Math.min(point3y, point4y));
            if (touchY >= bottomY && touchY <= topY) {
                setmCurrentLayer(videoLayer);
                return true;
            }
        }
        return false;
    }

    // Resets zoom and pan when the accumulated horizontal translation passes ±2× the zoom. For
    // example, at zoom 1.5 a translation of 3.2 exceeds 3.0 and snaps the view back to zoom 1,
    // centred.
    private void checkState() {
        if (mScaleUtils == null)
            return;
        if (mScaleUtils.getAccumulatedX() > 2.0f * mCurrentScale) {
            mCurrentScale = 1.0f;
            mScaleUtils.reset();
            mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
            mGPUImageView.requestRender();
        } else if (mScaleUtils.getAccumulatedX() < -2.0f * mCurrentScale) {
            mCurrentScale = 1.0f;
            mScaleUtils.reset();
            mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
            mGPUImageView.requestRender();
        }
    }

    // Each fallback video export gets a new temporary output file and a new encoder.
    private void configureVideoRecorder() {
        mOutputFile = Utils.getTempVideoFile(false);
        mVideoEncoder = new TextureMovieEncoder();
    }

    // True except in the effects, overlay, APNG and sticker modes; during playback
    // handleAnimationUI covers the menu only when this is true.
    private boolean disableTouch() {
        return mTouchMode != TouchMode.EFFECTS && mTouchMode != TouchMode.OVERLAY && mTouchMode != TouchMode.TOUCH_APNG && mTouchMode != TouchMode.TOUCH_STICKERS;
    }

    /**
     * @param reSeekAndPlay if true, the prepared player is seeked to its start instead of calling pauseAndPlay(false)
     */
    private void createPlayer(final GPUImageOverlayFilter.VideoLayer layer, final boolean reSeekAndPlay) {
        // Builds an overlay's MediaPlayer on the layer's surface texture. With reSeekAndPlay true,
        // used when restoring a saved post, the prepared player only seeks to 100 ms to show a
        // frame. With false, the preview starts through pauseAndPlay. Failures such as a bad path
        // are only logged, and the layer then has no new player.
        try {
            layer.isPrepared = false;
            final BrinotoMediaPlayer mediaPlayer = new BrinotoMediaPlayer();
            Surface surface = new Surface(layer.mSurfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mContext, Uri.parse(layer.mVideoPath), null);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(this.onCompletionListener);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mGPUImageView.enableVideoBlend(true);
                    if (!reSeekAndPlay) {
                        pauseAndPlay(false);
                    } else {
                        mediaPlayer.seekTo(100);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            layer.mVideoPlayerInternal = mediaPlayer;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Draws the live arrowhead: two strokes back from the tip, at +20° and −20° from the line
    // direction. Their length is 15 dp divided by the zoom, so they look the same size at any
    // zoom. For an arrow pointing right (b = 0), the strokes end up-left and down-left of the tip.
    private void drawArrow(Canvas canvas, double x0, double y0, double x1, double y1) {
        float arrowWidth = Utils.dpToPx(15);
        float a = (float) Math.toRadians(20);
        float b = (float) Math.atan2((y1 - y0), (x1 - x0));//angle
        float angle1 = a + b;
        arrowWidth = arrowWidth / mScaleUtils.getCurrentScale();
        for (int i = 0; i < 2; i++) {
            double x2 = arrowWidth * Math.cos(angle1);
            double y2 = arrowWidth * Math.sin(angle1);
            canvas.drawLine((float) x1, (float) y1, (float) (x1 - x2), (float) (y1 - y2), mMotionStrokePaint);
            angle1 = b - a;
        }
    }

    // Draws the selected layer's outline and corner handles. The corners are 0 to 1 fractions;
    // each is multiplied by the displayed bitmap size and the zoom, then offset by the bitmap's
    // on-screen top-left corner (x1, y1), computed the same way as in appendPoint.
    private void drawBorder(Canvas canvas, TextureView texture) {
        float mCropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
        float mCropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
        float x1 = mCropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
        float y1 = mCropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
        if (null == texture)
            return;

        org.opencv.core.Point p1 = texture.getPtArray().get(0);
        org.opencv.core.Point p2 = texture.getPtArray().get(1);
        org.opencv.core.Point p3 = texture.getPtArray().get(2);
        org.opencv.core.Point p4 = texture.getPtArray().get(3);

        float x1_p1 = ((float) p1.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p1 = ((float) p1.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p2 = ((float) p2.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p2 = ((float) p2.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p3 = ((float) p3.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p3 = ((float) p3.y * mUpdatedViewHeight * mCurrentScale);
        float x1_p4 = ((float) p4.x * mUpdatedViewWidth * mCurrentScale);
        float y1_p4 = ((float) p4.y * mUpdatedViewHeight * mCurrentScale);

        x1_p1 = x1_p1 + x1;
        x1_p2 = x1_p2 + x1;
        x1_p3 = x1_p3 + x1;
        x1_p4 = x1_p4 + x1;

        y1_p1 = y1_p1 + y1;
        y1_p2 = y1_p2 + y1;
        y1_p3 = y1_p3 + y1;
        y1_p4 = y1_p4 + y1;

        // drawLines takes pairs of points: the edges run p1→p2, p2→p3, p3→p4 and p4→p1, closing
        // the quad.
        pointArray[0] = x1_p1;
        pointArray[1] = y1_p1;
        pointArray[2] = x1_p2;
        pointArray[3] = y1_p2;
        pointArray[4] = x1_p2;
        pointArray[5] = y1_p2;
        pointArray[6] = x1_p3;
        pointArray[7] = y1_p3;
        pointArray[8] = x1_p3;
        pointArray[9] = y1_p3;
        pointArray[10] = x1_p4;
        pointArray[11] = y1_p4;
        pointArray[12] = x1_p4;
        pointArray[13] = y1_p4;
        pointArray[14] = x1_p1;
        pointArray[15] = y1_p1;

        canvas.drawLines(pointArray, mTransformCircleFillPaint);
        canvas.drawCircle((x1_p1), y1_p1, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p2), y1_p2, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p3), y1_p3, getCircleRadius(), mTransformCircleFillPaint);
        canvas.drawCircle((x1_p4), y1_p4, getCircleRadius(), mTransformCircleFillPaint);
    }

    // Draws the magnifier in the top-left corner while a point is being placed, unless the finger
    // is off the bitmap. A grey disc is drawn first; with SRC_IN the bitmap then shows only inside
    // that disc. The source rectangle is half the preview size around the touched bitmap pixel, so
    // the view is enlarged 2×: a 270 px preview shows a 135×135 pixel area. A small ring marks the
    // exact point.
    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
            float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
            float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
            float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
            if (mSelectedPoint.x < x || mSelectedPoint.y < y || mSelectedPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mSelectedPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                return;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int l = 0;
            int t = 0;
            int r = mPreviewWidth;
            int b = mPreviewHeight;

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(r / 2, r / 2, b / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // magnified part of the bitmap around the selected point
            canvas.drawBitmap(mBitmap, new Rect((int) ((mSelectedPoint.x - x) / mCurrentScale * mXScaleFactor) - r / 4, (int) ((mSelectedPoint.y - y) / mCurrentScale * mYScaleFactor) - b / 4,
                    (int) ((mSelectedPoint.x - x) / mCurrentScale * mXScaleFactor) + r / 4, (int) ((mSelectedPoint.y - y) / mCurrentScale * mYScaleFactor) + b / 4), new Rect(l, t, r, b), paint);
            // The centre ring has a tenth of the preview width as its radius.
            canvas.drawCircle(r / 2, r / 2, r / 10, mCirclePaint);

        }
    }

    // Draws the in-progress feedback. The first two calls undo drawSelection's scale and
    // translation in reverse order, so the feedback and the magnifier after it are drawn in raw
    // screen coordinates that match the touch positions. Sequence mode shows the line, arrowhead
    // and anchor; stabilize modes show a dot at the finger; geometry shows a dot only before a
    // path is active.
    private void drawCurrentSelection(Canvas canvas) {
        canvas.translate(-(float) mGPUImageView.getGPUImage().getRenderer().getXTranslation() * mViewWidth / (2 * mCurrentScale), (float) mGPUImageView.getGPUImage().getRenderer().getYTranslation() * mViewHeight / (2 * mCurrentScale));
        canvas.scale(1 / mCurrentScale, 1 / mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
        if (mCurrentMotionPoint != null) {
            if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                // Stroke width is a plain 2 dp here because the canvas is no longer zoomed.
                mMotionStrokePaint.setStrokeWidth(Utils.dpToPx(BrinoToApplication.getInstance(), 2));
                mMotionStrokePaintArrow.setStrokeWidth(Utils.dpToPx(BrinoToApplication.getInstance(), 2));
                float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                    return;

                // If the anchor has left the bitmap, for example after a pan, it is moved to the
                // finger so no line is drawn from off the image.
                if (mInitialMotionPoint.x < x || mInitialMotionPoint.y < y || mInitialMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mInitialMotionPoint.y > (cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)) {
                    mInitialMotionPoint = new org.opencv.core.Point(mCurrentMotionPoint.x, mCurrentMotionPoint.y);
                }

                canvas.drawLine((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y, (float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mMotionStrokePaint);

                drawArrow(canvas, mInitialMotionPoint.x, mInitialMotionPoint.y, mCurrentMotionPoint.x, mCurrentMotionPoint.y);
                canvas.drawCircle((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y, mCircleRadius, mMotionCircleFillPaint);
            } else if (mTouchMode == TouchMode.TOUCH_STABILIZE_POINT || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                    return;
                canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mCircleRadius, mStabilizeCircleFillPaint);
            } else if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
                if (motionPointGeometry == null || motionPointGeometry.getArrayList().size() <= 0) {
                    float cropMatrixX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
                    float cropMatrixY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
                    float x = cropMatrixX - (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor;
                    float y = cropMatrixY - (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor;
                    if (mCurrentMotionPoint.x < x || mCurrentMotionPoint.y < y || mCurrentMotionPoint.x > cropMatrixX + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor || mCurrentMotionPoint.y > cropMatrixY + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)
                        return;
                    mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));
                    canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y, mCircleRadius, mMotionCircleFillPaint);
                }
            }
        }
    }


    // Draws every stored group on the zoomed canvas. The dash is the configured length divided by
    // the zoom, with gaps a quarter of that. Colours are set again for each group because the
    // paints are shared. Anchor points become dots at their end. Paths are grey when the animate
    // panel is not in geometry mode, pink when active, and white-dotted otherwise. Other groups
    // draw only their first segment.
    private void drawMotionLine(Canvas canvas) {
        length = (int) (BrushRadiusProgressView.getDashLength(mContext) / mCurrentScale);
        mMotionStrokePaint.setPathEffect(new DashPathEffect(new float[]{length, (float) length / 4}, 0));
        MotionPoints mCurrentSelectionPath;

        for (int j = 0; j < mMotionPoints.size(); j++) {
            mCurrentSelectionPath = mMotionPoints.get(j);

            mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
            mMotionStrokePaintArrow.setColor(Color.argb(255, 255, 255, 255));
            mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));

            if (mCurrentSelectionPath.isStabPoint()) {
                canvas.drawCircle((float) mCurrentSelectionPath.getEndPoint().x, (float) mCurrentSelectionPath.getEndPoint().y, getCircleRadius(), getCirclePaint(mCurrentSelectionPath));

            } else if (mCurrentSelectionPath.isGeometry()) {
                ArrayList<MotionPoints.MotionPoint> points = mCurrentSelectionPath.getArrayList();
                if (mLastMotionTouchMode != TouchMode.TOUCH_MOTION_GEOMETRY) {
                    mMotionStrokePaint.setColor(mContext.getResources().getColor(R.color.darker_gray));
                    mMotionStrokePaintArrow.setColor(mContext.getResources().getColor(R.color.darker_gray));
                    mMotionCircleFillPaint.setColor(mContext.getResources().getColor(R.color.darker_gray));

                } else if (mCurrentSelectionPath == motionPointGeometry) {
                    mMotionStrokePaint.setColor(Color.argb(255, 216, 27, 96));
                    mMotionStrokePaintArrow.setColor(Color.argb(255, 216, 27, 96));
                    mMotionCircleFillPaint.setColor(Color.argb(255, 216, 27, 96));
                } else {
                    mMotionCircleFillPaint.setColor(Color.argb(255, 255, 255, 255));

                }
                for (int i = 0; i < points.size(); i++) {
                    drawPath(canvas, points.get(i));
                }
            } else {
                drawPath(canvas, mCurrentSelectionPath.getArrayList().get(0));
            }

        }
    }

    // Draws one segment as a dashed line with a two-stroke arrowhead at its end (±30°, 1.4× the
    // dash length) and an anchor dot at its start.
    private void drawPath(Canvas canvas, MotionPoints.MotionPoint cPath) {
        float x0 = (float) cPath.getStartPoint().x;
        float y0 = (float) cPath.getStartPoint().y;
        float x1 = (float) cPath.getEndPoint().x;
        float y1 = (float) cPath.getEndPoint().y;

        // draw arrow
        float a = (float) Math.toRadians(30);
        float b = (float) Math.atan2((y1 - y0), (x1 - x0));//angle
        float angle1 = a + b;
        float arrowWidth = length * 1.4f;
        for (int i = 0; i < 2; i++) {
            double x2 = arrowWidth * Math.cos(angle1);
            double y2 = arrowWidth * Math.sin(angle1);
            int start = i * 4 + 0;
            xs[start] = x1;
            xs[start + 1] = y1;
            xs[start + 2] = (float) (x1 - x2);
            xs[start + 3] = (float) (y1 - y2);
            angle1 = b - a;
        }
        canvas.drawLine(x0, y0, x1, y1, mMotionStrokePaint);
        canvas.drawLines(xs, mMotionStrokePaintArrow);
        canvas.drawCircle(x0, y0, getCircleRadius(), mMotionCircleFillPaint);
    }

    // Skipped in mask, tool, overlay and APNG modes. The canvas is scaled around the view centre
    // and shifted by the GL translation, so points stored in unzoomed view coordinates line up
    // with the zoomed image. Stroke widths are divided by the zoom so lines stay 2 dp on screen.
    private void drawSelection(Canvas canvas) {
        if (!isMask() && !isTools() && !isOverlayMode() && !isAPNGMode()) {
            canvas.scale(mCurrentScale, mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
            canvas.translate((float) mGPUImageView.getGPUImage().getRenderer().getXTranslation() * mViewWidth / (2 * mCurrentScale), -(float) mGPUImageView.getGPUImage().getRenderer().getYTranslation() * mViewHeight / (2 * mCurrentScale));
            mMotionStrokePaint.setStrokeWidth((Utils.dpToPx(BrinoToApplication.getInstance(), 2) / mCurrentScale));
            mMotionStrokePaintArrow.setStrokeWidth((Utils.dpToPx(BrinoToApplication.getInstance(), 2) / mCurrentScale));

            drawMotionLine(canvas);
            drawCurrentSelection(canvas);
            drawCicle(canvas);
        }
    }


    // Requests catalog category 6 for animated stickers. Only a parsed response with status code
    // 2000 is cached, together with the fetch time; malformed JSON is ignored and the old cache
    // stays.
    private void fetchAnimatedStickers() {
        Log.e("TextLog","API Requested");
        RippleOverlayView.getProductsWithDetails(6, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Log.e("TextLog",""+o);
                    Gson gson=new Gson();
                    // The response arrives as a String because getProductsWithDetails requests
                    // String.class.
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_ANIMATED_STICKERS", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_ANIM_STICKER_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TextLog",""+volleyError.getLocalizedMessage());
            }
        },false);
    }

    // Same flow for category 5, cached under the APNG keys; errors and malformed JSON leave the
    // old cache.
    private void fetchApng() {
        RippleOverlayView.getProductsWithDetails(5, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_APNG", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_APNG_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    // Same flow for category 3, cached under the audio keys.
    private void fetchAudios() {
        RippleOverlayView.getProductsWithDetails(3, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    // Same flow for category 4, cached under the overlay keys.
    private void fetchOverlay() {
        RippleOverlayView.getProductsWithDetails(4, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_OVERLAY", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_OVERLAY_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    // About 7.5 bits per pixel per second; for example 1280×720 gives 6,912,000.
    private int getBitrate(int width, int height) {
        return (int) (width * 7.5 * height);
    }

    // Erase mode. Down starts an erase Task. Each move maps the finger into unzoomed view
    // coordinates and removes what it hits. Up records the Task if anything was erased, clears
    // redo, rebuilds the mesh once, and refreshes the save, undo and redo buttons.
    private boolean handleRemovePoints(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Masking with 0xff keeps only the action code, the same as ACTION_MASK.
        int action = event.getAction() & 0xff;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                task = new Task();
                task.isErase = true;
                break;
            case MotionEvent.ACTION_UP:
                if(task.motionPoints.size() >0)
                {
                    taskArrayList.add(0, task);
                }
                redoTaskArrayList.clear();
                // The mesh is rebuilt once per gesture rather than on every removal.
                mMotionFilter.applyPlayDelauney(0);

                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());

                break;
            case MotionEvent.ACTION_MOVE:
                // map the touch position back from the zoomed view to image coordinates
                checkAndRemoveMotionPoints(
                        mViewWidth - (mZoomCentreX - (x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX,
                        mViewHeight - (mZoomCentreY - (y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY);

                break;
        }

        return true;
    }


    private Paint getCirclePaint(MotionPoints selected) {

        return selected.isStabPoint() ? mStabilizeCircleFillPaint : mMotionCircleFillPaint;
    }


    // Anchor circles are drawn on the zoomed canvas, so dividing by the zoom keeps them the same
    // size on screen.
    private float getCircleRadius() {
        return mCircleRadius / mCurrentScale;
    }


    // Creates the group filter and the GL motion filter once. The bitmap size is copied only at
    // creation, so setBitmap sets the size before its first call. The motion filter is attached
    // again on every call.
    private GPUVideoLayerGroupFilter getFilter() {
        if (videoLayerGroupFilter == null) {
            videoLayerGroupFilter = new GPUVideoLayerGroupFilter();

            videoLayerGroupFilter.setBitmapHeight(mBitmapHeight);
            videoLayerGroupFilter.setBitmapWidth(mBitmapWidth);

            gpuMotionFilter = new GPUMotionFilter();
        }

        videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);

        return videoLayerGroupFilter;

    }


    // Frame count for the current speed, saved with drafts.
    private int getFrameCount() {
        return mActualFrameCount;
    }

    // The inverse of appendPoint's unzoom mapping: from stored unzoomed view coordinates to the
    // current screen. With zoom 1 and no pan it gives (p.x − W + W/2) + W/2 = p.x.
    private org.opencv.core.Point getPointOnScreen(org.opencv.core.Point point) {
        org.opencv.core.Point pointOnScreen = new org.opencv.core.Point();
        pointOnScreen.x = (point.x - mViewWidth + mZoomCentreX) * mCurrentScale + mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth))/2;
        pointOnScreen.y = (point.y - mViewHeight + mZoomCentreY) * mCurrentScale + mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight))/2;

        return pointOnScreen;
    }

    // CONTINUOUS maps to 0, BOUNCE to 1, REVERSE to 2; any other style maps to 0.
    private int getRippleType() {
        int type = 0;
        switch (mSelectedRippleType) {
            case CONTINUOUS:
                type = 0;
                break;
            case BOUNCE:
                type = 1;
                break;
            case REVERSE:
                type = 2;
        }

        return type;
    }



    // Builds a fresh GPU filter for a filter type; unknown types get the plain pass-through
    // filter. Some filters take a bitmap. With resetStat true that bitmap is a small copy for
    // thumbnails: 60 dp wide with even sides. For example, at density 3 a 1280×960 source gives
    // 180×135, rounded down to 180×134.
    private GPUImageFilter getFilterForType(BaseFilter.FilterType filterType, boolean resetStat) {

        Bitmap b = mNoFilterBitmap;
        if (resetStat) {
            float ratio = (float) mNoFilterBitmap.getWidth() / mNoFilterBitmap.getHeight();

            int dim = Utils.dpToPx(mContext, 60);

            int width = dim;
            int height = (int) (width / ratio);

            // An odd side is reduced by one so both sides are even.
            width = width % 2 == 0 ? width : width - 1;
            height = height % 2 == 0 ? height : height - 1;

            b = Bitmap.createScaledBitmap(mNoFilterBitmap, width, height, true);

        }

        GPUImageFilter filter = null;

        switch (filterType) {


            case FILTER_NONE:
                filter = new GPUImageFilter();

                break;

            //group filter below
            case FILTER_VIVID:
                // Vivid is contrast 1.2 followed by saturation 1.15 in one group.
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.enableRescale();

                CustomGPUImageContrastFilter gpuImageContrastFilter = new CustomGPUImageContrastFilter();
                gpuImageContrastFilter.setContrast(1.2f);


                GPUImageSaturationFilter gpuImageSaturationFilter = new GPUImageSaturationFilter();
                gpuImageSaturationFilter.setSaturation(1.15f);

                GPUImageLevelsFilter gpuImageLevelsFilter = new GPUImageLevelsFilter();
                gpuImageLevelsFilter.setMin(0f, 1.1f, 1f);

                group.addFilter(gpuImageContrastFilter);
                group.addFilter(gpuImageSaturationFilter);

                filter = group;

                break;
            case FILTER_VINCI:
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

                toneCurveFilter.setBlueControlPoints(new PointF[]{
                        new PointF(0f, 0.15f),
                        new PointF(1f, 0.85f)
                });

                toneCurveFilter.setRedControlPoints(new PointF[]{
                        new PointF(0f, 0f),
                        new PointF(0.2f, 0.1f),
                        new PointF(0.65f, 0.75f),

                        new PointF(1f, 1f)
                });

                toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0f, 0f),
                        new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.7f),
                        new PointF(1f, 1f)
                });

                filter = toneCurveFilter;

                break;

            case FILTER_NOSTALGIA:
                // Nostalgia and Memory both build DailyMemoryFilter; Nostalgia additionally turns
                // on rescaling.
                group = new DailyMemoryFilter(b);
                group.enableRescale();
                filter = group;
                break;
            case FILTER_GRUNGE:
                //Grunge filter
                GPUImageCustomOverlayBlendFilter blendFilter = new GPUImageCustomOverlayBlendFilter();
                // Grunge blends the source bitmap over itself at 75 % opacity.
                blendFilter.setOpacity(0.75f);
                blendFilter.setBitmap(b);
                filter = blendFilter;
                break;

            case FILTER_LOMO:
                filter = new DailyLomoFilter();

                break;
            case FILTER_CLASSIC:
                group = new BnwFilter(BnwFilter.Mode.MARS);
                group.enableRescale();
                filter = group;
                break;
            case FILTER_NOIR:
                filter = new BnwFilter(BnwFilter.Mode.NOIR);
                break;
            case FILTER_MORNING:
                filter = new DailyMorningFilter(b);
                break;
            case FILTER_MEMORY:
                filter = new DailyMemoryFilter(b);
                break;
            case FILTER_POSTCARD:
                filter = new DailyPostcardFilter(b);
                break;
            case FILTER_MARS:
                filter = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
                break;
            case FILTER_COLD:
                filter = new DailyColdFilter(b);
                break;
            case FILTER_BLEACH:
                filter = new DailyBleachFilter();
                break;
            case FILTER_CLARITY:
                filter = new DailyClarityFilter(b);
                break;
            case FILTER_BNW_NORMAL:
                filter = new BnwFilter(BnwFilter.Mode.NORMAL);
                break;
            case FILTER_BNW_DRAMA:
                filter = new BnwFilter(BnwFilter.Mode.DRAMA);
                break;

            case FILTER_DARK: {
                group = new GPUImageFilterGroup();
                group.enableRescale();

                GPUImageLevelsFilter lF = new GPUImageLevelsFilter();
                lF.setMin(0, 0.8f, 1);

                GPUImageHighlightShadowFilter hsF = new GPUImageHighlightShadowFilter();
                hsF.setHighlights(0.75f);

                group.addFilter(lF);
                group.addFilter(hsF);

                filter = group;
            }
            break;

            case FILTER_SUNLIT: {
                group = new GPUImageFilterGroup();
                group.enableRescale();

                GPUImageWhiteBalanceFilter wbF = new GPUImageWhiteBalanceFilter();
                wbF.setTemperature(6400);

                GPUImageLevelsFilter lF = new GPUImageLevelsFilter();
                lF.setMin(0, 1.2f, 1);

                group.addFilter(wbF);
                group.addFilter(lF);

                filter = group;
            }
            break;

            case FILTER_NATURE: {
                GPUImageLevelsFilter slF = new GPUImageLevelsFilter();
                slF.setRedMin(0, 0.85f, 1);
                slF.setGreenMin(0, 1.15f, 1);
                filter = slF;

            }
            break;

            default:
                filter = new GPUImageFilter();
                break;
        }


        return filter;
    }


    // Queues a catalog request. In the URL template, the host comes from the manifest and the
    // category number replaces <categoryId>; for example category 5 ends the path in
    // livephoto_type_5.json. Responses are not cached by the queue, and forceRefresh is passed
    // through.
    public static void getProductsWithDetails(int category, int shortBy, Response.Listener<Object> listener, Response.ErrorListener errorListener, boolean forceRefresh) {
        String url = "https://data.app.example/api/livephoto_type_<categoryId>.json";
        // The manifest's feedUrl meta-data names the feed host.
        url = url.replace("https://data.app.example", ManifestUtils.readMetaData(BrinoToApplication.getInstance(), "feedUrl"));
        url = url.replace("<categoryId>", String.valueOf(category));
        FeedParams params = new FeedParams(url, String.class, listener, errorListener);
        params.setShouldCache(false);
        params.isToBeRefreshed(forceRefresh);

        FeedManager.getInstance().queueJob(params);
    }


    // Updates the UI after playback starts or stops. While playing, the menu is covered unless the
    // current mode allows layer editing, and the loop buttons are disabled. Then the play icon,
    // undo and redo buttons and the mask display are synced to the new state.
    private void handleAnimationUI(boolean shouldRemovePointsFromHistory) {

        if(animate)
        {
            if(disableTouch())
            {
                disableOverlayView.setVisibility(VISIBLE);
                // An empty click listener makes the cover clickable, so it takes the taps instead
                // of the menu underneath.
                disableOverlayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                if(rippleTypeSliderView!=null)
                    rippleTypeSliderView.disableButtons(true);

            }else{

                disableOverlayView.setVisibility(GONE);

                if(rippleTypeSliderView!=null)
                    rippleTypeSliderView.disableButtons(false);
            }
        }else{

            disableOverlayView.setVisibility(GONE);

            if(rippleTypeSliderView!=null)
                rippleTypeSliderView.disableButtons(false);
        }


        mFragment.setPlayPauseUI(animate);

        showHideButtons(!animate);

        checkAndEnableMaskMode();
    }



    // Geometry mode only records the touch for the magnifier; the gesture detector's onDown,
    // onScroll and onActionUp do the actual work.
    private boolean handleGeometry(View v, MotionEvent event) {

        int pointerX = (int) (event.getX());
        int pointerY = (int) (event.getY());

        mSelectedPoint = new android.graphics.Point(pointerX, pointerY);

        mCurrentX = pointerX;
        mCurrentY = pointerY;

        mScaleGestureDetector.onTouchEvent(event);

        return true;

    }

    // Drags the selected layer or one of its handles. Down records the pointer and finds which
    // handle, if any, was hit. A second finger ends the drag so the scale detector can pinch. Move
    // shifts handle pointIndex, or the whole layer when it is -1, by the screen delta divided by
    // the zoom and normalised by the view size. For example, 100 px at zoom 2 in a 1000 px view is
    // 0.05.
    private boolean handleOverlayTransformMode(View v, MotionEvent event) {
        int action = event.getAction();

        // Masking the raw action with the masked action gives the masked action.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragInProgress = true;

                mCurrentX = event.getX();
                mCurrentY = event.getY();

                // Save the ID of this pointer.
                mActivePointerId = event.getPointerId(0);

                // With switchLayer false this only finds the handle under the finger; the selected
                // layer is kept.
                selectLayer(mCurrentX, mCurrentY, false );

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                isDragInProgress = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!isDragInProgress) {
                    return true;
                }
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (!isDragInProgress) {
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isDragInProgress) {
                    return true;
                }

                // Find the index of the active pointer and fetch its position.
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                // The active pointer can be missing from a move event; in that case the event is
                // ignored.
                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);

                    // Calculate distance moved.
                    float dx = (x - mCurrentX) / mCurrentScale;
                    float dy = (y - mCurrentY) / mCurrentScale;

                   if(isLayerSelected()) {
                       mCurrentLayer.textureView.setTranslation(dx / mViewWidth, dy / mViewHeight, pointIndex);
                   }


                    mIsSaved = false;
                    videoLayerGroupFilter.updateLayer();

                    // Remember this touch position for the next move event.
                    mCurrentX = x;
                    // Deltas are taken between successive moves, not from the down point.
                    mCurrentY = y;

                    render();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }

        return true;
    }

    // Arrow and anchor placement. Down sets the anchor and the finger to the same point;
    // stabilize-sequence records a point at once. Each move past the spacing in a sequence mode
    // appends an arrow and moves the anchor to the finger. For example, with a 60 px spacing, a
    // finger 65 px away appends one. Up commits the last segment, pushes the Task, clears redo and
    // refreshes the buttons.
    private boolean handleSelectionTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mSelectedPoint = new android.graphics.Point(x, y);
        isPointSelectionOn = true;
        mCurrentX = x;
        mCurrentY = y;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                task = new Task();
                onTouchDown();
                if (mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
                appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                isPointSelectionOn = false;
                if (task != null && task.motionPoints.size() > 0) {
                    taskArrayList.add(0, task);
                }
                redoTaskArrayList.clear();
                task = new Task();

                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());

                // Clearing the finger position hides the live preview.
                mCurrentMotionPoint = null;

                break;
            case MotionEvent.ACTION_MOVE:
                // These are the on-screen centre of the displayed bitmap, the horizontal one
                // first.
                float heightcentrePoint = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
                float widthcentrePoint = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);
                // touches outside the displayed bitmap are ignored without redrawing
                if (x < heightcentrePoint - (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor) || y < widthcentrePoint - (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)
                        || x > (heightcentrePoint + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor)
                        || y > (widthcentrePoint + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)) {
                    // Moves outside the bitmap are consumed without moving the preview.
                    return true;
                }

                mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());

                if (mInitialMotionPoint == null) {
                    mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                }

                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    if ((int) distance(mInitialMotionPoint.x, mCurrentMotionPoint.x, mInitialMotionPoint.y, mCurrentMotionPoint.y) > INIT_SEQUENCE_TIME) {
                        appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                        mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                    }
                }
                break;
            default:
                break;
        }
        invalidateView();
        return true;
    }

    // Zoom mode. Pinches go to the gesture detector. A one-finger drag pans: the delta from the
    // down point goes through ScaleUtils, with Y inverted because GL's Y axis points up. A second
    // finger stops the pan until the next ACTION_UP, and the pan offset is committed only when the
    // gesture ended without a pinch.
    private boolean handleZoomMode(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN:
                isDragInProgress = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isDragInProgress = false;
                break;
            case MotionEvent.ACTION_DOWN:
                isDragInProgress = true;
                int pointerIndex = event.getActionIndex();
                mLastDrawPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                mFirstPointerId = event.getPointerId(pointerIndex);
                break;
            case MotionEvent.ACTION_UP:
                if (isDragInProgress) {
                    mScaleUtils.setCurrentTranslation(mCurrentX, mCurrentY);
                }
                isDragInProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragInProgress || event.getPointerCount()>1) {
                    return true;
                }

                int pointerIndexmove = event.findPointerIndex(mFirstPointerId);
                // For a move, getActionIndex is 0, so panning continues only while the first
                // finger is at index 0.
                if (event.getActionIndex() != pointerIndexmove) {
                    return true;
                }

                int x, y;
                x = (int) event.getX(pointerIndexmove);
                y = (int) event.getY(pointerIndexmove);

                float dx = x - mLastDrawPoint.x;
                float dy = mLastDrawPoint.y - y; // NB = this is relative to bottom
                mCurrentX = mScaleUtils.getXTranslation(dx);
                mCurrentY = mScaleUtils.getYTranslation(dy);
                mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mCurrentX, mCurrentY);
                mGPUImageView.requestRender();

                invalidate();

                break;
        }
        return true;
    }


    // Audio panel built from UiControlTools. "Add music" opens the audio dialog and reports
    // success; the sound buttons flip mSound and apply it to the player at once.
    private void inflateAVOptionsView() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {

                UiControlTools uiControls = new UiControlTools(mContext);
                uiControls.setEnableZoomView(false);
                uiControls.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                uiControls.setModule("audio");
                uiControls.setmSound(mSound);
                uiControls.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
                uiControls.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
                    @Override
                    public void onTouchModeChanged(TouchMode mNewTouchMode, boolean isPressed, BaseFilter.FilterType filterType) {
                        switch (mNewTouchMode) {
                            case TOUCH_ADD_MUSIC:
                                addAudioDialogFrament = new AddAudioDialogFrament(mContext, new Interfaces.OnImageSelectedListener() {
                                    @Override
                                    public void onAudioSelected(Uri uri, String selectedId) {
                                        super.onAudioSelected(uri, selectedId);

                                        performAudioSelected(uri, selectedId);
                                        mContext.showMessageSnackbar(mContext.getString(R.string.string_audio_changed_success));
                                    }

                                });
                                if (mContext.isAlive()) {
                                    addAudioDialogFrament.show();
                                }
                                break;
                            case TOUCH_SOUND_ON:
                            case TOUCH_SOUND_OFF:
                                mSound = !mSound;
                                uiControls.setmSound(mSound);
                                setVolume();
                                break;

                            default:
                                break;
                        }

                    }
                });
                uiControls.recreateViews();
                uiControls.setSelectedTouchMode(mSelectedRippleType);
                return uiControls;
            }

            @Override
            public void onDismiss() {
                RippleOverlayView.this.onDismiss();
            }
        });
        View v = rippleTypeSliderView.getPopulatedView();
        if (v != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(v);
            CustomAnim.showSlider(mFragment);
        }

    }

    // Adjustment panel. Picking a type other than FILTER_NONE makes it the type the slider edits.
    // Dismissing resets the type to BRIGHTNESS and the mode to NONE. The panel is set to 120 dp
    // high.
    private void inflateAdjustmentOptionsView() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {

                UiControlTools uiControls = new UiControlTools(mContext);
                uiControls.setEnableZoomView(false);
                uiControls.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                uiControls.setModule("adjust");
                uiControls.setAdjustMode(true);
                uiControls.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
                uiControls.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
                    @Override
                    public void onTouchModeChanged(TouchMode mNewTouchMode, boolean isPressed, BaseFilter.FilterType filterType) {
                        if (filterType != BaseFilter.FilterType.FILTER_NONE) {
                            videoLayerGroupFilter.setAdjustmentType(filterType);
                            showHideSeekBar();
                        }
                    }
                });
                uiControls.recreateViews();
                uiControls.setSelectedFilter(videoLayerGroupFilter.getAdjustmentType());
                return uiControls;
            }

            @Override
            public void onDismiss() {
                RippleOverlayView.this.onDismiss();
                mFragment.showHideReset(false);
                videoLayerGroupFilter.setAdjustmentType(BaseFilter.FilterType.BRIGHTNESS);
                if (horizOverlayView != null)
                    horizOverlayView.unregister();
                mTouchMode = TouchMode.NONE;
            }
        });
        View v = rippleTypeSliderView.getPopulatedView();
        if (v != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(v);
            RelativeLayout layout = v.findViewById(R.id.dissmisableSlider);
            layout.getLayoutParams().height = Utils.dpToPx(120);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_ADJUST;
            showHideButtons(true);
            invalidateView();
        }
    }

    // Animate panel. Building it selects tool 0 and clears any layer selection. In the mode
    // listener, mask modes hide the motion options and remember the brush mode; geometry is
    // premium-only and stops at the upsell; LOOP also opens the loop panel. Every mode except zoom
    // becomes current and resets the active path; zoom is applied only if it is not already on.
    private void inflateAnimateOptionsView() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                enabletoolPlay = true;
                mSelectedUiButton = 0;
                checkAndEnableMaskMode();
                showHideButtons(true);
                setmCurrentLayer(null);
                animationOptionUIControls = new UiControlTools(mContext);
                animationOptionUIControls.setEnableZoomView(true);
                animationOptionUIControls.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                animationOptionUIControls.setModule("animate");
                animationOptionUIControls.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
                animationOptionUIControls.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
                    @Override
                    public void onTouchModeChanged(TouchMode mNewTouchMode, boolean isPressed, BaseFilter.FilterType filterType) {

                        if (mNewTouchMode == TouchMode.MANUAL_SELECT_MODE ||
                                mNewTouchMode == TouchMode.MANUAL_ERASE_MODE) {
                            mViewReference.findViewById(R.id.motionOptions).setVisibility(View.GONE);
                            mLastMaskTouchMode = mNewTouchMode;
                            setToolMode(mNewTouchMode);
                            mFragment.setUpMotionProgressView(mRippleMaskView.getBrushRadiusProgress());

                        } else if (mNewTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY && !LoginManager.getInstance().isPremium()) {
                            showGoProAlert();
                            return;
                        } else if (mNewTouchMode == TouchMode.LOOP) {
                            inflateModesOptionsView();
                        }

                        // resetGeometryPoints runs after the mode is set, so in geometry mode it
                        // can pick up the first unlocked path.
                        if (mNewTouchMode != TouchMode.TOUCH_ZOOM) {
                            mLastMotionTouchMode = mNewTouchMode;
                            setToolMode(mNewTouchMode);
                            resetGeometryPoints();
                            invalidateView();
                        } else {
                            if (mTouchMode != TouchMode.TOUCH_ZOOM) {
                                mLastMotionTouchMode = mNewTouchMode;
                                setToolMode(mNewTouchMode);
                            }
                        }

                        if (mNewTouchMode == TouchMode.TOUCH_SPEED) {
                            mFragment.setUpSpeedView();
                        } else if (mNewTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                            mFragment.setUpMotionProgressView(arrowLengthProgress);
                        }
                        showHideSeekBar();
                    }
                });
                animationOptionUIControls.recreateViews();
                animationOptionUIControls.setSelectedTouchMode(TouchMode.TOUCH_MOTION_SEQUENCE);
                mFragment.showHideRedo(true);
                mFragment.showHideUndo(true);
                return animationOptionUIControls;
            }

            @Override
            public void onDismiss() {
                enabletoolPlay = false;
                RippleOverlayView.this.onDismiss();
                mFragment.setUpMotionProgressView(arrowLengthProgress);
                animationOptionUIControls = null;
            }
        }, R.layout.filter_dismissable_view);
        View v = rippleTypeSliderView.getPopulatedView();
        if (v != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(v);
            CustomAnim.showSlider(mFragment);
        }

    }

    // APNG picker. While it is open, taps do not select layers and the mode is TOUCH_APNG. On
    // dismiss the general reset runs if no APNG remains; otherwise the APNG edit list replaces the
    // picker.
    private void inflateApngOptions(GPUImageOverlayFilter.VideoLayer inlayer, HorizOverlayView.PulseListener listener, final String selectedId) {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                mSelectedUiButton = 2;
                mTouchMode = TouchMode.TOUCH_APNG;
                checkAndEnableMaskMode();
                showHideButtons(true);
                slideUpDownMenuOptions(32);
                horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.APNG, selectedId);
                if (inlayer != null) {
                    horizOverlayView.setEditLayer(inlayer, listener);
                }
                isTransformEnable = false;

                return horizOverlayView.getPopulatedView();

            }

            @Override
            public void onDismiss() {
                isTransformEnable = true;
                slideUpDownMenuOptions(0);

                if (videoLayerGroupFilter.getApngLayer().size() == 0) {
                    RippleOverlayView.this.onDismiss();
                } else {
                    mFragment.hideSeekBar();
                    mSelectedUiButton = -1;
                    invalidateView();
                    pausePlayback();
                    mFragment.showHideReset(false);
                    if (horizOverlayView != null)
                        horizOverlayView.unregister();
                    showHideButtons(false);
                    inflateApngEditMode();
                    showHideSeekBar();
                }

            }
        }, R.layout.actionbar_overlay_container_layout);
        View v = rippleTypeSliderView.getPopulatedView();
        rippleTypeSliderView.enableElevatedMode();
        if (v != null) {
            mFragment.getBottomToolbarSlider2().removeAllViews();
            mFragment.getBottomToolbarSlider2().addView(v);
            CustomAnim.showSlider2(mFragment);
            mTouchMode = TouchMode.TOUCH_APNG;
            showHideSeekBar();
            invalidateView();
        }
    }

	// Audio picker. Selections and "pick from file" go to listener; the panel only puts its mode
	// in place. Dismiss hides the seek bar, resets the mode to IGNORE and pauses playback.
	private void inflateAudioOptions(final Interfaces.OnImageSelectedListener listener, final String id) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						mSelectedUiButton = 5;
						mTouchMode = TouchMode.TOUCH_AUDIO;
						checkAndEnableMaskMode();
						showHideButtons(true);
						setmCurrentLayer(null);
						horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.AUDIO, id);
						horizOverlayView.setAudioSelectedListener(new Interfaces.AudioSelectedListener() {
							@Override
							public void onAudioSelected(Uri uri, String audioPath) {
								super.onAudioSelected(uri, audioPath);
								if (listener != null) {
									listener.onAudioSelected(uri, audioPath);
								}
							}

							@Override
							public void selectFromFile() {
								super.selectFromFile();
								mContext.dispatchPickAudioIntent(listener);
							}
						});
						return horizOverlayView.getPopulatedView();
					}

					@Override
					public void onDismiss() {
						mFragment.hideSeekBar();
						mFragment.showHideReset(false);
						mTouchMode = TouchMode.IGNORE;
						pausePlayback();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
						showHideButtons(false);
						RippleOverlayView.this.onDismiss();
					}
				}, R.layout.filter_dismissable_view);


		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
			mTouchMode = TouchMode.TOUCH_AUDIO;
			showHideSeekBar();
			invalidateView();
		}

	}


	// Camera-effect panel. The speed slider's 0-based value is stored +1 and the tilt value is
	// stored as is; playback pauses while a slider moves and restarts on release. Dismiss resets
	// the seek bar maximum to 100, because showHideSeekBar set it to 7 for the effect speed.
	private void inflateCameraFxOptions(final String inAppSelection) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						horizAnimationView = new HorizAnimationView(mContext, RippleOverlayView.this, inAppSelection);
						horizAnimationView.setOnFilterClickListener(new Interfaces.OnFilterClickListener() {
							@Override
							public void onFilterClick(Filters.Filter filter) {
								onCameraFxSelected(filter);
							}
						});

						horizAnimationView.setSeekBarChangeListener(new BrinoToRangeSeekbar.OnRangeChangedListener() {
							@Override
							public void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float progress, float progress2, boolean fromUser) {
								pausePlayback();
								videoLayerGroupFilter.setSpeed((int) (progress + 1));
								horizAnimationView.setSpeed(videoLayerGroupFilter.getSpeed());
							}

							@Override
							public void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {

							}

							@Override
							public void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
								togglePlay(false);
							}
						});

						horizAnimationView.setTiltListener(new BrinoToRangeSeekbar.OnRangeChangedListener() {
							@Override
							public void onRangeChanged(BrinoToRangeSeekbar rangeSeekbar, float progress, float progress2, boolean fromUser) {
								pausePlayback();
								videoLayerGroupFilter.setTilt((int) (progress));
								horizAnimationView.setTilt(videoLayerGroupFilter.getTilt());
							}

							@Override
							public void onStartTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {

							}

							@Override
							public void onStopTrackingTouch(BrinoToRangeSeekbar rangeSeekbar, boolean isLeft) {
								togglePlay(false);
							}
						});
						horizAnimationView.setTilt(videoLayerGroupFilter.getTilt());
						horizAnimationView.setSpeed(videoLayerGroupFilter.getSpeed());
						return horizAnimationView.getPopulatedView(videoLayerGroupFilter.getAnimationMode());
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						mFragment.setSeekBarMax(100);
						if (horizAnimationView != null) {
							horizAnimationView.unregister();
						}
					}
				}, R.layout.filter_dismissable_view);


		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
			mTouchMode = TouchMode.EFFECTS;
			showHideSeekBar();
		}

	}

	// Filter panel. A tap applies the filter to the unfiltered bitmap, so filters replace one
	// another instead of stacking, and swaps the result into the running animation or the still
	// preview. Item 0 is "none" and shows a plain background instead of a thumbnail; the other
	// thumbnails use the small bitmap from getFilterForType(type, true).
	private void inflateFilterOptions(final String id) {
		rippleTypeSliderView = new DismissableSliderView(
				mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {

					@Override
					public View getPopulatedView() {
						final Filters filters = FilterCreater
								.getDailyOptions(mContext);
						final FilterHorizScrollView fh = new FilterHorizScrollView(
								mContext, mFragment);
						fh.setFilterList(filters);
						mTouchMode = TouchMode.TOUCH_FILTERS;
						final View.OnClickListener itemClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Filters.Filter filterListIndex = (Filters.Filter) view.getTag();
								GPUImageFilter filter = getFilterForType(filterListIndex.getType(), false);
								mSelectedFilter = filterListIndex.getType();
								fh.notifyDatasetChanged();
								mBitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(filter, mNoFilterBitmap);

								if (AnimationController.getInstance().isAnimating()) {
									AnimationController.getInstance().updateBitmap(mBitmap);
								} else {
									mGPUImageView.resetImage(mBitmap);
									mGPUImageView.requestRender();
								}
							}
						};
						// Pre-selects the item named by a deep-link id, with the same click
						// handling as a tap.
						fh.performInAppSelection(id, itemClickListener);
						fh.setIAddListItemView(new Interfaces.IAddListItemView() {
							@Override
							public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
								FilterViewHolder fvh = (FilterViewHolder) holder;
								Filters.Filter filterListIndex = filters.getFilterList().get(position);
								fvh.itemView.setTag(filterListIndex);
								fvh.filterTitle.setText(filterListIndex.getName());

								//position 0 is the "none" item
								fvh.noneImage.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
								if (position == 0) {
									fvh.filterImage.setImageResource(R.color.png_background_updated);
								} else {
									fh.getThumb(holder, filterListIndex);
								}

								//setting the selected item according to the clicked/default item
								if (filterListIndex.getType() != mSelectedFilter) {
									holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
								} else {
									holder.itemView.findViewById(R.id.viewBg).setBackgroundResource(R.drawable.background_rounded_corner);
								}
							}

							@Override
							public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
								View view = LayoutInflater.from(mContext).inflate(
										R.layout.view_mini_filter_brush, parent, false);
								view.setOnClickListener(itemClickListener);
								return new FilterViewHolder(mContext, view);
							}

							@Override
							public int getItemViewType(int position) {
								return 0;
							}
						});

						fh.setThumbGenerationLogic(new FilterHorizScrollView.OnThumbGenerationLogic() {
							@Override
							public GPUImageFilter onBackgroundThumbLogic(BaseFilter.FilterType type) {
								return getFilterForType(type, true);
							}
						});
						fh.setGPUImageView(mGPUImageView);
						return fh.getPopulatedView(mThumbBitmap);
					}

					@Override
					public void onDismiss() {
	                    RippleOverlayView.this.onDismiss();
					}
				}, R.layout.filter_dismissable_view);

		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);
		}
	}


	// Glitch panel; the mode it reports becomes mTouchMode directly, and the panel is set to 120
	// dp high.
	private void inflateGlitchOptionsView() {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						//inflating the drawer content kit view
						UiControlTools controlsView = new UiControlTools(mContext);
						controlsView.setEnableZoomView(false);

						controlsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						controlsView.setModule("glitch");
						controlsView.setAdjustMode(true);
						controlsView.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
						controlsView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
							@Override
							public void onTouchModeChanged(TouchMode mode, boolean resultedToToggle, BaseFilter.FilterType glitchType) {
								mTouchMode = mode;
								showHideSeekBar();
							}
						});
						controlsView.recreateViews();
						controlsView.setSelectedTouchMode(mSelectedRippleType);
						return controlsView;


					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
					}
				});
		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			final RelativeLayout layout = v.findViewById(R.id.dissmisableSlider);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = Utils.dpToPx(120);
			CustomAnim.showSlider(mFragment);
			mTouchMode = TouchMode.TOUCH_GLITCH;
			showHideSeekBar();
			invalidateView();
		}
	}

	// Rebuilds the top toolbar in a horizontal scroller: animate, overlay (only when supported),
	// APNG, stickers, effects, adjust, audio and filter. One LayoutParams object is shared by
	// every item, and the margins are set again on each pass.
	private void inflateInitControlsUI() {
		if (blendOptions != null) {
			blendOptions.removeAllViews();
			HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);

			LinearLayout container = new LinearLayout(mContext);
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			ArrayList<UiControlTools.UiControlItem> uiControlItems = new ArrayList<>();
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_animate), R.drawable.ic_animate, TouchMode.TOUCH_ANIMATE));

			if (Utils.isOverlaySupported()) {
				uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_blend_overlay), R.drawable.ic_overlay, TouchMode.OVERLAY));
			}
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_apng_overlay), R.drawable.ic_apng, TouchMode.TOUCH_APNG));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_stickers), R.drawable.ic_stickers, TouchMode.TOUCH_STICKERS));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_fx), R.drawable.ic_camera_fx_new, TouchMode.TOUCH_CAMERA_FX));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_adjust), R.drawable.ic_adjust, TouchMode.TOUCH_ADJUST));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_audio), R.drawable.ic_music, TouchMode.TOUCH_SOUND));
			uiControlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_filter), R.drawable.ic_filter, TouchMode.TOUCH_FILTERS));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.height = Utils.dpToPx(mContext, 70);
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;

			int leftMargin = Utils.dpToPx(mContext, 20);
			int rightMargin = Utils.dpToPx(mContext, 26);
			int topBottomMargin = Utils.dpToPx(mContext, 4);

			LayoutInflater inflater = LayoutInflater.from(mContext);

			for (int i = 0; i < uiControlItems.size(); i++) {
				View view = inflater.inflate(R.layout.view_item_tools, null, false);
				params.setMargins(leftMargin, topBottomMargin, rightMargin, topBottomMargin);
				view.setLayoutParams(params);
				TextView textView = view.findViewById(R.id.toolTitle);
				ImageView img = view.findViewById(R.id.toolImage);
				TextView proText = view.findViewById(R.id.textPro);
				FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
				FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, proText);
				textView.setText(uiControlItems.get(i).name);
				textView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
				img.setImageResource(uiControlItems.get(i).drawableId);
				TouchMode touchMode = uiControlItems.get(i).touchMode;
				// The Pro badge appears only on the adjust item, and only for non-premium users.
				if (proTextEnabled && touchMode == TouchMode.TOUCH_ADJUST) {
					proText.setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
				} else {
					proText.setVisibility(View.GONE);
				}
				// The id is the position in uiControlItems. The tag is the tool's fixed number that
				// initUIClickListener reads: the overlay item appears only when supported, so
				// without it every later position is one less than its tool number.
				view.setId(i);
				// Without overlay support, position 1 (APNG) carries tag 2 and position 6 (filter)
				// tag 7; with support, tag and position match.
				view.setTag(Utils.isOverlaySupported() || i == 0 ? i : i + 1);
				view.setOnClickListener(initUIClickListener);
				container.addView(view);
			}
			horizontalScrollView.addView(container);
			blendOptions.addView(horizontalScrollView);
		}
	}

	// Loop-style panel in the second slider. Every choice except zoom is stored; when the control
	// reports a toggle, playback toggles and the play icon follows.
	private void inflateModesOptionsView() {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						//inflating the drawer content ui control view
						UiControlTools controlsView = new UiControlTools(mContext);
						controlsView.setEnableZoomView(false);

						controlsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						controlsView.setModule("rippletype");
						controlsView.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
						controlsView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
							@Override
							public void onTouchModeChanged(TouchMode mode, boolean resultedToToggle, BaseFilter.FilterType glitchType) {
								if (mode != TouchMode.TOUCH_ZOOM) {
									mSelectedRippleType = mode;
									if (resultedToToggle) {
										mFragment.setPlayPauseUI(RippleOverlayView.this.togglePlay());
									}
								}
							}
						});
						controlsView.recreateViews();
						controlsView.setSelectedTouchMode(mSelectedRippleType);
						return controlsView;
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						mFragment.showHideReset(false);
					}
				});
		rippleTypeSliderView.enableElevatedMode();
		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider2().removeAllViews();
			mFragment.getBottomToolbarSlider2().addView(v);
			CustomAnim.showSlider2(mFragment);
		}
	}

	// Overlay picker opened from a deep link. The menu is shifted 250 ms after the slider appears,
	// and dismissing releases the panel.
	private void inflateOverlayOptions(final String id) {
		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment,
				new DismissableSliderView.IAddViewListener() {
					@Override
					public View getPopulatedView() {
						horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.OVERLAY, id);
						return horizOverlayView.getPopulatedView();
					}

					@Override
					public void onDismiss() {
						RippleOverlayView.this.onDismiss();
						if (horizOverlayView != null) {
							horizOverlayView.unregister();
						}
						mFragment.showHideReset(false);
					}
				}, R.layout.actionbar_overlay_container_layout);


		View v = rippleTypeSliderView.getPopulatedView();
		if (v != null) {
			mFragment.getBottomToolbarSlider().removeAllViews();
			mFragment.getBottomToolbarSlider().addView(v);
			CustomAnim.showSlider(mFragment);

			//adjust the menu options shortly after the slider is shown
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					slideUpDownMenuOptions(32);
				}
			}, 250);

			mTouchMode = TouchMode.OVERLAY;
			showHideSeekBar();
			invalidateView();
		}
	}

    // Picker with the STICKERS view type, run in overlay mode as tool 1. When layer is non-null it
    // opens for editing that layer. On dismiss, if overlays remain, the overlay edit list replaces
    // it.
    private void inflateStickersOptions(GPUImageOverlayFilter.VideoLayer layer,
            HorizOverlayView.PulseListener pulseListener, String selectedId) {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                mSelectedUiButton = 1;
                mTouchMode = TouchMode.OVERLAY;
                checkAndEnableMaskMode();
                showHideButtons(true);
                setmCurrentLayer(layer);
                horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this,
                        GPUImageOverlayFilter.VIEW_TYPE.STICKERS, selectedId);
                if (layer != null) {
                    horizOverlayView.setEditLayer(layer, pulseListener);
                }
                slideUpDownMenuOptions(32);
                return horizOverlayView.getPopulatedView();
            }

            @Override
            public void onDismiss() {
                slideUpDownMenuOptions(0);
                if (!videoLayerGroupFilter.isOverlayAdded()) {
                    RippleOverlayView.this.onDismiss();
                } else {
                    mFragment.hideSeekBar();
                    mSelectedUiButton = -1;
                    invalidateView();
                    pausePlayback();
                    mFragment.showHideReset(false);
                    if (horizOverlayView != null) {
                        horizOverlayView.unregister();
                    }
                    showHideButtons(false);
                    inflateOverlayEditMode();
                    showHideSeekBar();
                }
            }
        }, R.layout.actionbar_overlay_container_layout);
        View populatedView = rippleTypeSliderView.getPopulatedView();
        rippleTypeSliderView.enableElevatedMode();
        if (populatedView != null) {
            mFragment.getBottomToolbarSlider2().removeAllViews();
            mFragment.getBottomToolbarSlider2().addView(populatedView);
            CustomAnim.showSlider2(mFragment);
            mTouchMode = TouchMode.OVERLAY;
            showHideSeekBar();
            invalidateView();
        }
    }

    // Opens the audio panel. A chosen track pauses playback, hides the progress dialog, replaces
    // the music player and marks the work edited.
    private void initAudioOptions(String id) {
        inflateAudioOptions(new Interfaces.OnImageSelectedListener() {
            @Override
            public void onAudioSelected(Uri uri, String s) {
                super.onAudioSelected(uri, s);
                RippleOverlayView.this.pausePlayback();
                mContext.hideBrinotoProgress();
                RippleOverlayView.this.performAudioSelected(uri, s);
                RippleOverlayView.this.updateLayer();
            }

            @Override
            public void onImageSelected(Uri uri, String s) {
                super.onImageSelected(uri, s);
            }
        }, id);
    }

    // Rebuilds a player for every overlay layer that has a path, after a video export has
    // finished, failed or been cancelled. It reads the path as a file, unlike createPlayer, and
    // sets no prepared listener, so playback is not restarted.
    private void initPlayer() {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer layer : videoLayerGroupFilter.getOverlayLayer()) {
                try {
                    if (!TextUtils.isEmpty(layer.mVideoPath)) {
                        BrinotoMediaPlayer player = new BrinotoMediaPlayer();
                        Surface surface = new Surface(layer.mSurfaceTexture);
                        player.setSurface(surface);
                        surface.release();
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(mContext, Uri.fromFile(new File(layer.mVideoPath)), null);
                        player.setLooping(false);
                        player.setOnCompletionListener(onCompletionListener);
                        player.prepareAsync();
                        layer.mVideoPlayerInternal = player;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Posts the redraw to the main looper, so callbacks on other threads can call it.
    private void invalidateView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private boolean isAnimating() {
        return animate;
    }

    private boolean isGeometry() {
        return mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY;
    }

    private boolean isLayerSelected() {
        return mCurrentLayer != null;
    }

    private boolean isPaid(Sticker sticker) {
        return !LoginManager.getInstance().isPremium() && sticker.isPremium();
    }

    // Play is offered when there is something to export, background music, or the animate panel is
    // open.
    private boolean isPlayeButtonEnable() {
        return enableSave() || audioPlayerInternal != null || enabletoolPlay;
    }

    private boolean isRedoModeAvailable() {
        return redoTaskArrayList != null && redoTaskArrayList.size() > 0;
    }

    private boolean isUndoModeAvailable() {
        return taskArrayList != null && taskArrayList.size() > 0;
    }

    private boolean isZoomMode() {
        return mTouchMode == TouchMode.TOUCH_ZOOM || mPinchZoomEnabled;
    }

    // Distance from P to segment AB, or to the line when isSegment is false. If P lies past B the
    // result is |BP|; if it lies before A, |AP|; otherwise the perpendicular distance divided by
    // the zoom. For A(0,0), B(10,0), P(5,3) both dot products are −50, so it returns 3 / zoom; for
    // P(12,0) it returns 2.
    private double linePointDist(org.opencv.core.Point A, org.opencv.core.Point B, org.opencv.core.Point P, boolean isSegment) {

        double dist = distance(A, B); // normalize
        // A zero-length segment is treated as the point A.
        if (dist == 0)              // line is no line
            return distance(A, P);

        double cp = cross(A, B, P) / dist;

        if (isSegment) {
            if (dot(A, B, P) > 0)
                return distance(B, P);

            if (dot(B, A, P) > 0)
                return distance(A, P);
        }

        return Math.abs(cp) / (double)(mCurrentScale);
    }

    // Stores the effect's position as the animation mode and installs the filter chain again. Any
    // effect other than ANIM_NONE starts the preview at once.
    private void onCameraFxSelected(Filters.Filter filter) {
        pausePlayback();
        videoLayerGroupFilter.setAnimationMode(filter.getType().getPosition());
        mGPUImageView.setFilter(getFilter());
        mFragment.enableShareAndUpload(enableSave());
        if (filter.getType() != BaseFilter.FilterType.ANIM_NONE) {
            togglePlay(false);
        }
        showHideSeekBar();
    }

    // Pauses the music only while the animation is playing.
    private void pauseAudio() {
        if (isAnimating()) {
            if (audioPlayerInternal != null && audioPlayerInternal.isPlaying()) {
                try {
                    audioPlayerInternal.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Ignores a null URI. Otherwise it releases the previous player, ignoring failures, and starts
    // a looping one. Once prepared, the mute state is applied and the preview restarts with the
    // new track.
    private void performAudioSelected(Uri audioPath, String s) {
        if (audioPath == null) {
            return;
        }
        try {
            this.audioPath = audioPath;
            if (audioPlayerInternal != null) {
                try {
                    audioPlayerInternal.release();
                } catch (Exception e) {
                    // a failed release of the previous player is ignored
                }
            }
            audioPlayerInternal = new AndOrAudioMediaPlayer(mContext);
            audioPlayerInternal.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioPlayerInternal.setDataSource(mContext, this.audioPath, null);
            audioPlayerInternal.setLooping(true);
            audioPlayerInternal.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    setVolume();
                    pauseAndPlay(false);
                }
            });
            mFragment.showHideMuteUnMute(true);
            audioPlayerInternal.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inflates the tool menu and shows only the tool row; the motion, mask and control-button
    // areas stay hidden.
    private void prepareInitTools() {
        mViewReference = LayoutInflater.from(mContext).inflate(R.layout.view_motion_filter_menu, null);
        mViewReference.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout controlButtons = (UiControlButtons) mViewReference.findViewById(R.id.controlButtons);
        blendOptions = mViewReference.findViewById(R.id.blendOptions);
        disableOverlayView = mViewReference.findViewById(R.id.disableOverlayView);
        mViewReference.findViewById(R.id.motionOptions).setVisibility(GONE);
        mViewReference.findViewById(R.id.maskOptions).setVisibility(GONE);
        inflateInitControlsUI();
        blendOptions.setVisibility(VISIBLE);
        controlButtons.setVisibility(GONE);
    }

    private void render() {
        mGPUImageView.requestRender();
        invalidate();
    }

    // Clears the active path and the in-progress points. In geometry mode it then picks the first
    // unlocked path and anchors at its last end, so drawing can continue there.
    private void resetGeometryPoints() {
        motionPointGeometry = null;
        mInitialMotionPoint = null;
        mCurrentMotionPoint = null;
        if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
            // pick the first unlocked geometry
            for (MotionPoints points : mMotionPoints) {
                // Locked paths are finished ones; only an unlocked path can be continued.
                if (points.isGeometry() && !points.isLocked()) {
                    motionPointGeometry = points;
                    setInitialPoint();
                    return;
                }
            }
        }
    }

    // Maps a touch to bitmap pixels. In transform mode with a layer selected it first looks for a
    // handle: a box of 8/zoom × radius around each corner, where the last matching corner wins. At
    // density 3 and zoom 2 that box is ±72 pixels. With switchLayer true and no handle hit, the
    // selection is cleared and the layers are searched: Lottie and APNG from the top of the stack,
    // then overlays.
    private GPUImageOverlayFilter.VideoLayer selectLayer(float mmDownX, float mmDownY, boolean switchLayer) {

        float xInTermsOfLayerCentre = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f);

        float bitmapOriginX = xInTermsOfLayerCentre - ((mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float bitmapOriginY = yInTermsOfLayerCentre - ((mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        mmDownX = (mmDownX - bitmapOriginX) / mCurrentScale * mXScaleFactor;
        mmDownY = (mmDownY - bitmapOriginY) / mCurrentScale * mYScaleFactor;
        pointIndex = -1;
        if (isTransformMode() && mCurrentLayer != null) {
            TextureView textureView = mCurrentLayer.textureView;

            double count = (double)8/mCurrentScale ;
            for(int i = 0;i< textureView.getPtArray().size();i++) {
                org.opencv.core.Point mPoint = (org.opencv.core.Point) textureView.getPtArray().get(i);
                double widthStart = mPoint.x * mBitmapWidth - count * radius;
                double widthEnd = mPoint.x * mBitmapWidth + count * radius;
                double heightStart = mPoint.y * mBitmapHeight - count * radius;
                double heightEnd = mPoint.y * mBitmapHeight + count * radius;
                if (widthEnd >= mmDownX && heightEnd >= mmDownY && widthStart <= mmDownX && heightStart <= mmDownY)
                    pointIndex = i;
            }
        }

        if (switchLayer && pointIndex == -1) {
            setmCurrentLayer(null);

            if(isLottieMode() && videoLayerGroupFilter.isLottieAdded()) {
                for (int i = videoLayerGroupFilter.getLottieLayer().size() - 1; i >= 0; i--) {
                    if (checkAndSelectLayer(mmDownX, mmDownY,
                            (GPUImageOverlayFilter.VideoLayer) videoLayerGroupFilter.getLottieLayer().get(i))) {
                        if (mTouchMode.equals(TouchMode.TOUCH_STICKERS)) {
                            showHideSeekBar();
                        }
                        setLayerInBottomSlider(mCurrentLayer);
                        return mCurrentLayer;
                    }
                }
            }
            if(isAPNGMode() && videoLayerGroupFilter.isPngSequnceAdded()) {

                for (int i = videoLayerGroupFilter.getApngLayer().size() - 1; i >= 0; i--) {
                    if (checkAndSelectLayer(mmDownX, mmDownY,
                            (GPUImageOverlayFilter.VideoLayer) videoLayerGroupFilter.getApngLayer().get(i))) {
                        if (mTouchMode.equals(TouchMode.TOUCH_APNG)) {
                            showHideSeekBar();
                        }
                        setLayerInBottomSlider(mCurrentLayer);
                        return mCurrentLayer;
                    }
                }
            }

            if (isOverlayMode() && videoLayerGroupFilter.isOverlayAdded()) {
                for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerGroupFilter.getOverlayLayer()) {
                    if (checkAndSelectLayer(mmDownX, mmDownY, videoLayer)) {
                        setLayerInBottomSlider(mCurrentLayer);
                        return mCurrentLayer;
                    }
                }
            }
        }
        setLayerInBottomSlider(mCurrentLayer);
        return mCurrentLayer;
    }

    // Finds the path vertex under the finger. It returns the first segment whose end is within the
    // hit radius; only the first segment's start is also checked, and hitting it sets updateStart.
    // Distances are compared in screen pixels: unzoomed units × zoom.
    private MotionPoints.MotionPoint selectPoint(int x, int y) {
        updateStart = false;
        float xInTermsOfLayerCentre = mZoomCentreX - (x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - (y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f);

        float xInTermsOfCenter = mViewWidth - xInTermsOfLayerCentre / mCurrentScale - mZoomCentreX ;
        float yInTermsOfCenter = mViewHeight - yInTermsOfLayerCentre / mCurrentScale - mZoomCentreY ;
        for(int index = 0;index<motionPointGeometry.getArrayList().size();index++) {
            MotionPoints.MotionPoint geometry = motionPointGeometry.getArrayList().get(index);
            if (distance(xInTermsOfCenter , geometry.getEndPoint().x
                    , yInTermsOfCenter , geometry.getEndPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                return geometry;
            } else if(index == 0) {
                if (distance(xInTermsOfCenter , geometry.getStartPoint().x
                        , yInTermsOfCenter , geometry.getStartPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    updateStart = true;
                    return geometry;

                }
            }

        }
        return null;
    }

    // Returns the first path that has any segment within the hit radius of the touch, or null. The
    // touch is mapped the same way as in selectPoint.
    private MotionPoints selectGeometry(int x, int y) {
        float xInTermsOfLayerCentre = mZoomCentreX - (x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - (y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f);

        float xInTermsOfCenter = mViewWidth -  xInTermsOfLayerCentre / mCurrentScale - mZoomCentreX;
        float yInTermsOfCenter =mViewHeight - yInTermsOfLayerCentre / mCurrentScale - mZoomCentreY;

        org.opencv.core.Point point = new org.opencv.core.Point(xInTermsOfCenter,yInTermsOfCenter);
        for(MotionPoints geometry : mMotionPoints) {
            if(geometry.isGeometry()) {
                ArrayList<MotionPoints.MotionPoint> list = geometry.getArrayList();

                for(int jndex = 0;jndex < list.size();jndex++) {
                    if(linePointDist(list.get(jndex).getStartPoint(),list.get(jndex).getEndPoint(),point,true) * mCurrentScale < THRESHOLD_DISTANCE_TO_REMOVE) {
                        return geometry;
                    }
                }
            }
        }
        return null;
    }

    // Called at construction and whenever the arrow slider is released, so the sequence spacing
    // and the hit radius follow the slider.
    private void setArrowLength() {
        INIT_SEQUENCE_TIME = BrushRadiusProgressView.getArrowLength(mContext, arrowLengthProgress);
        THRESHOLD_DISTANCE_TO_REMOVE = BrushRadiusProgressView.getThresholdDistance(mContext);
    }

    private void setCurrentLayer(GPUImageOverlayFilter.VideoLayer layer) {
        mCurrentLayer = layer;
    }

    // Anchors at the screen position of the active path's last end. Without an active path, both
    // in-progress points are cleared.
    private void setInitialPoint() {
        if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
            mInitialMotionPoint =
                    getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        } else {
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        }
    }

    // Syncs the highlight in the bottom edit lists with the selected layer. Null clears it.
    // Otherwise the layer is found by uuid; its index is the adapter position, and it is
    // highlighted only if its row is currently bound, because findViewHolderForAdapterPosition
    // returns null for rows off screen. Picker views need nothing.
    private void setLayerInBottomSlider(GPUImageOverlayFilter.VideoLayer videoLayer) {
        if (videoLayer == null) {
            if (horizOverlayView != null && (horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT || horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT || horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT)) {
                horizOverlayView.setSelectedApngLayer(null);
                horizOverlayView.setEditViewSelection(null, false);
                horizOverlayView.setEditToolsVisibility();
            }
        } else {
            int index = -1;
            if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
                Iterator apngIterator = horizOverlayView.getmEditModeArrayList().iterator();

                while(apngIterator.hasNext()) {
                    GPUImageOverlayFilter.VideoLayer overlay = (GPUImageOverlayFilter.VideoLayer)apngIterator.next();
                    ++index;
                    if (overlay.getUuid() == videoLayer.getUuid()) {
                        RecyclerView.ViewHolder holder = horizOverlayView.getmRecyclerViewEditMode().findViewHolderForAdapterPosition(index);
                        if (holder instanceof HorizOverlayView.FilterViewHolder) {
                            horizOverlayView.setSelectedApngLayer(overlay);
                            horizOverlayView.setEditViewSelection(((HorizOverlayView.FilterViewHolder)holder).itemView, true);
                            horizOverlayView.setEditToolsVisibility();
                        }
                        break;
                    }
                }
            } else if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
            } else if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
            } else if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
            } else if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT) {
                Iterator stickerIterator = horizOverlayView.getmEditModeArrayList().iterator();

                while(stickerIterator.hasNext()) {
                    GPUImageOverlayFilter.VideoLayer overlay = (GPUImageOverlayFilter.VideoLayer)stickerIterator.next();
                    ++index;
                    if (overlay.getUuid() == videoLayer.getUuid()) {
                        RecyclerView.ViewHolder holder = horizOverlayView.getmRecyclerViewEditMode().findViewHolderForAdapterPosition(index);
                        if (holder instanceof HorizOverlayView.FilterViewHolder) {
                            horizOverlayView.setSelectedApngLayer(overlay);
                            horizOverlayView.setEditViewSelection(((HorizOverlayView.FilterViewHolder)holder).itemView, true);
                            horizOverlayView.setEditToolsVisibility();
                        }
                        break;
                    }
                }
            } else if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT) {
                Iterator overlayIterator = horizOverlayView.getmEditModeArrayList().iterator();

                while(overlayIterator.hasNext()) {
                    GPUImageOverlayFilter.VideoLayer overlay = (GPUImageOverlayFilter.VideoLayer)overlayIterator.next();
                    ++index;
                    if (overlay.getUuid() == videoLayer.getUuid()) {
                        RecyclerView.ViewHolder holder = horizOverlayView.getmRecyclerViewEditMode().findViewHolderForAdapterPosition(index);
                        if (holder instanceof HorizOverlayView.FilterViewHolder) {
                            horizOverlayView.setSelectedApngLayer(overlay);
                            horizOverlayView.setEditViewSelection(((HorizOverlayView.FilterViewHolder)holder).itemView, true);
                            horizOverlayView.setEditToolsVisibility();
                        }
                        break;
                    }
                }
            }

        }
    }

    // Restores a saved post: adjustments, motion arrows, paths, anchor points, the mesh and the
    // speed, then the layers after 100 ms. Saved coordinates are in original-image pixels.
    // Dividing by finalUpdatedScale gives working-bitmap pixels, and dividing again by the scale
    // factor gives view offsets. Points that land off the displayed bitmap are skipped.
    private void setMetadata(){
        if(mPost != null) {
            if (mPost.getMetadata().adjustment != null) {
                videoLayerGroupFilter.setAdjustment(mPost.getMetadata().adjustment);
            }

            float left = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
            float top = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

            float x = left - ((mBitmapWidth / 2.0f) * mCurrentScale) / mXScaleFactor;
            float y = top - ((mBitmapHeight / 2.0f) * mCurrentScale) / mYScaleFactor;


            String initialpoints= mPost.getMetadata().getDynamicInitialPoints();
            String startpoints= mPost.getMetadata().getDynamicFinalPoints();
            if(!TextUtils.isEmpty(initialpoints)) {
                // Initial and final points are parallel "x,y" lists split on '|'. An arrow is kept
                // only if both ends are on screen. For example, x = 1000 in a 4000 px original at
                // scale 3.125 is 320 bitmap pixels, drawn 270 px from the bitmap's left edge.
                String[] pointsInitial = initialpoints.split("\\|");
                String[] pointsFinal = startpoints.split("\\|");
                for (int i = 0; i < pointsInitial.length; i++) {
                    String[] initialPoints = pointsInitial[i].split(",");
                    String[] endPoints = pointsFinal[i].split(",");
                    if (TextUtils.isEmpty(initialPoints[0]) || TextUtils.isEmpty(initialPoints[1]) || TextUtils.isEmpty(endPoints[0]) || TextUtils.isEmpty(endPoints[1]))
                        continue;
                    double valueX = Double.valueOf(initialPoints[0]) / finalUpdatedScale;
                    double valueY = Double.valueOf(initialPoints[1]) / finalUpdatedScale;
                    double endValueX = Double.valueOf(endPoints[0]) / finalUpdatedScale;
                    double endValueY = Double.valueOf(endPoints[1]) / finalUpdatedScale;
                    org.opencv.core.Point p1 = new org.opencv.core.Point(valueX, valueY);
                    org.opencv.core.Point p2 = new org.opencv.core.Point(endValueX, endValueY);

                    float iniX = x + ((float) valueX) / mXScaleFactor;
                    float endX = x + ((float) endValueX) / mXScaleFactor;
                    float iniY = y + ((float) valueY) / mXScaleFactor;
                    float endY = y + ((float) endValueY) / mXScaleFactor;

                    if (iniX < x || iniY < y)
                        continue;
                    if (iniX > left + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor || iniY > top + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                        continue;

                    if (endX < x || endY < y)
                        continue;
                    if (endX > left + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor || endY > top + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                        continue;

                    mMotionFilter.addDynamicPointForPlay(new MatOfPoint2f(p1), new MatOfPoint2f(p2));
                    MotionPoints valuesNew = new MotionPoints(new org.opencv.core.Point(iniX, iniY), new org.opencv.core.Point(endX, endY));
                    valuesNew.setActualStartPoint(p1);
                    valuesNew.setActualEndPoint(p2);
                    mMotionPoints.add(valuesNew);
                }
            }

            String allpoints= mPost.getMetadata().getGeometryPoints();
            if(!TextUtils.isEmpty(allpoints)) {
                // Paths are separated by '~'. Within a path, consecutive '|' points form its
                // segments, so n points give n − 1 segments.
                String[] pointsSplit = allpoints.split("\\~");
                for (int j = 0; j < pointsSplit.length; j++) {
                    String[] singlepoints = pointsSplit[j].split("\\|");
                    MotionPoints valuesNew=null;
                    for (int i = 1; i < singlepoints.length; i++) {
                        String[] initialPoints = singlepoints[i - 1].split(",");
                        String[] endPoints = singlepoints[i].split(",");
                        if (TextUtils.isEmpty(initialPoints[0]) || TextUtils.isEmpty(initialPoints[1]) || TextUtils.isEmpty(endPoints[0]) || TextUtils.isEmpty(endPoints[1]))
                            continue;


                        double valueX = Double.valueOf(initialPoints[0]) / finalUpdatedScale;
                        double valueY = Double.valueOf(initialPoints[1]) / finalUpdatedScale;
                        double endValueX = Double.valueOf(endPoints[0]) / finalUpdatedScale;
                        double endValueY = Double.valueOf(endPoints[1]) / finalUpdatedScale;
                        org.opencv.core.Point p1 = new org.opencv.core.Point(valueX, valueY);
                        org.opencv.core.Point p2 = new org.opencv.core.Point(endValueX, endValueY);

                        float iniX = x + ((float) valueX) / mXScaleFactor;
                        float endX = x + ((float) endValueX) / mXScaleFactor;
                        float iniY = y + ((float) valueY) / mXScaleFactor;
                        float endY = y + ((float) endValueY) / mXScaleFactor;

                        if (iniX < x || iniY < y)
                            continue;
                        if (iniX > left + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor || iniY > top + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                            continue;

                        if (endX < x || endY < y)
                            continue;
                        if (endX > left + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor || endY > top + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                            continue;

                        mMotionFilter.addDynamicPointForPlay(new MatOfPoint2f(p1), new MatOfPoint2f(p2));
                        MotionPoints.MotionPoint valuesN = new MotionPoints.MotionPoint(new org.opencv.core.Point(iniX, iniY), new org.opencv.core.Point(endX, endY));
                        valuesN.setActualStartPoint(p1);
                        valuesN.setActualEndPoint(p2);
                        if(i==1) {
                            valuesNew = new MotionPoints(valuesN);
                            valuesNew.setGeometry(true);
                        }
                        else {
                            valuesNew.addMotionPoint(valuesN);
                        }

                    }
                    if (valuesNew!=null) {
                        mMotionPoints.add(valuesNew);
                    }
                }
            }
            String staticPoints= mPost.getMetadata().getStaticPoints();
            if(!TextUtils.isEmpty(staticPoints)) {
                // Anchor points are single "x,y" pairs; start and end are the same point.
                String[] totalPoints = staticPoints.split("\\|");
                for (int i = 0; i < totalPoints.length; i++) {
                    String[] points = totalPoints[i].split(",");
                    if (TextUtils.isEmpty(points[0]) || TextUtils.isEmpty(points[1]))
                        continue;
                    double valueX = Double.valueOf(points[0]) / finalUpdatedScale;
                    double valueY = Double.valueOf(points[1]) / finalUpdatedScale;

                    float iniX = x + ((float) valueX) / mXScaleFactor;
                    float iniY = y + ((float) valueY) / mYScaleFactor;
                    if (iniX < x || iniY < y)
                        continue;
                    if (iniX > left + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor || iniY > top + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                        continue;


                    org.opencv.core.Point p1 = new org.opencv.core.Point(valueX, valueY);
                    mMotionFilter.addStaticPointForPlay(new MatOfPoint2f(p1));
                    MotionPoints valuesNew = new MotionPoints(new org.opencv.core.Point(iniX, iniY), new org.opencv.core.Point(iniX, iniY));
                    valuesNew.setActualStartPoint(p1);
                    valuesNew.setActualEndPoint(p1);
                    valuesNew.setStabPoint(true);
                    mMotionPoints.add(valuesNew);
                }
            }

            mMotionFilter.applyPlayDelauney(0);

            mFragment.enableShareAndUpload(enableSave());
            // The saved frame length maps back to a speed level through initSpeed. Non-premium
            // users are capped at level 4: a saved length of 24 gives level 8, which becomes 4,
            // i.e. 60 frames.
            int frameLength = Integer.parseInt(mPost.getMetadata().getFrameLength());
            int speedModel = initSpeed(frameLength);
            if(speedModel>4 && !LoginManager.getInstance().isPremium()){
                speedModel=4;
            }
            mFragment.setSpeed(speedModel);
            initFrameCount();
            invalidateView();

            // Layers are restored 100 ms later. A post with a single overlayPath goes through
            // updateVideoLayer, which also restores APNGs and the effect itself. Otherwise each
            // saved overlay, APNG or Lottie entry (chosen by videoLayerType) and the camera effect
            // are rebuilt here.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFragment.showHidePlay(true);
                    checkAndEnableMaskMode();
                    if (!TextUtils.isEmpty(mPost.getMetadata().overlayPath)) {
                        updateVideoLayer(mPost.getMetadata());
                    } else {
                        if (mPost.getMetadata().overlayList != null) {
                            for (Post.OVERLAY overlay : mPost.getMetadata().overlayList) {
                                addOverlayLayer(overlay);
                            }
                        }

                        if (mPost.getMetadata().apngList != null && mPost.getMetadata().apngList.size() > 0) {


                            if (mPost.getMetadata().apngList != null && mPost.getMetadata().apngList.size() > 0) {
                                for (Post.APNG apng : mPost.getMetadata().apngList) {

                                    if (apng.videoLayerType.equalsIgnoreCase(GPUImageOverlayFilter.VIEW_TYPE.APNG.toString())) {
                                        addPNGLayer(apng);

                                    } else {
                                        addLottieLayer(apng);
                                    }

                                }

                                mGPUImageView.requestRender();

                            }

                        }
                        if(mPost.getMetadata().animationMode > 0){
                            videoLayerGroupFilter.setAnimationMode( mPost.getMetadata().animationMode );
                            videoLayerGroupFilter.setSpeed(mPost.getMetadata().mSpeed);
                            videoLayerGroupFilter.setTilt(mPost.getMetadata().mTilt);
                            mGPUImageView.setFilter(getFilter());
                        }
                    }
                }
            }, 100);
        }
    }

    // Volume 1 or 0 on both channels, depending on mSound.
    private void setVolume() {
        if(audioPlayerInternal!=null) {
            if (mSound) {
                audioPlayerInternal.setVolume(1,1);
            } else {
                audioPlayerInternal.setVolume(0,0);
            }
        }
    }

    // Shows the undo, redo, seek bar, play and mute controls for the current mode. Mask mode uses
    // the mask view's own history. Tool panels hide undo and redo. Other modes show their state
    // when visible is true and hide it otherwise, and undo and redo stay hidden outside the
    // animate panel. Play and mute are always updated last.
    private void showHideButtons(boolean visible) {
        if(isFirstTime){
            isFirstTime=false;
            showHideSeekBar();
            mFragment.showHidePlay(false);
            return;
        }
        if(isMask()){
            if(visible) {
                mFragment.showUndoEnabled(mRippleMaskView.isUndoModeAvailable());
                mFragment.showRedoEnabled(mRippleMaskView.isRedoModeAvailable());
                showHideSeekBar();
            }else{
                mFragment.showHideRedo(false);
                mFragment.showHideUndo(false);
                mFragment.hideSeekBar();
            }
        } else {

            if (isTools()) {
                mFragment.showHideRedo(false);
                mFragment.showHideUndo(false);
                if (mTouchMode == TouchMode.OVERLAY || mTouchMode == TouchMode.EFFECTS)
                    showHideSeekBar();
                else
                    mFragment.hideSeekBar();
            } else {
                if (visible) {
                    mFragment.showUndoEnabled(isUndoModeAvailable());
                    mFragment.showRedoEnabled(isRedoModeAvailable());
                    showHideSeekBar();
                }else{
                    mFragment.showHideRedo(visible);
                    mFragment.showHideUndo(visible);
                    if(isOverlayMode()||isAPNGMode()){
                        showHideSeekBar();
                    }else {
                        mFragment.hideSeekBar();
                    }
                    mFragment.hideTwoWaySlider();
                }
                if(!isAnimationMode()){
                    mFragment.showHideRedo(false);
                    mFragment.showHideUndo(false);
                }
            }
        }
        mFragment.showHidePlay(isPlayeButtonEnable());
        mFragment.showHideMuteUnMute(audioPlayerInternal!=null && (isAudio() || !(isTools()||isOverlayMode()||isAPNGMode()||isAnimationMode())));

    }

	// Chooses the slider value and visibility for the current mode: arrow length, brush size,
	// layer transparency in percent, effect speed (0-based, maximum 7), adjustment level, or
	// playback speed. Only adjustment passes true as the third flag, and modes not listed hide the
	// slider.
	private void showHideSeekBar()
	{
		int progress = 0;
		boolean toShow = false;
		boolean noThrShow = false;
		switch (mTouchMode)
		{
			case TOUCH_MOTION_SEQUENCE:
			case TOUCH_MOTION_GEOMETRY:
				progress = arrowLengthProgress;
				toShow = true;
				noThrShow = false;
				break;
			case MANUAL_ERASE_MODE:
			case MANUAL_SELECT_MODE:
				progress = mRippleMaskView.getBrushRadiusProgress();
				toShow = true;
				noThrShow = false;
				break;
			case TOUCH_STICKERS:
				if (videoLayerGroupFilter.isLottieAdded() && mCurrentLayer != null)
				{
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}
				else
				{
					mFragment.showHideReset(false);
				}
				break;
			case EFFECTS:
				if (videoLayerGroupFilter.getAnimationMode() > 0)
				{
					progress = videoLayerGroupFilter.getSpeed() - 1;
					mFragment.setSeekBarMax(7);
					toShow = true;
					noThrShow = false;
				}
				break;
			case OVERLAY:
				if (videoLayerGroupFilter.isOverlayAdded() && mCurrentLayer != null && !isAnimating())
				{
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}
				else
				{
					mFragment.showHideReset(false);
				}
				break;
			case TOUCH_ADJUST:
				progress = videoLayerGroupFilter.getAdjustmentProgress();
				toShow = true;
				noThrShow = true;
				mFragment.showHideReset(true);
				break;
			case TOUCH_SPEED:
				progress = mFragment.getSpeed();
				toShow = true;
				noThrShow = false;
				break;
			case TOUCH_APNG:

				if (videoLayerGroupFilter.isPngSequnceAdded() && mCurrentLayer != null)
				{
					progress = (int) (mCurrentLayer.getTransparency() * 100);
					mFragment.showHideReset(true);
					toShow = true;
					noThrShow = false;
				}

				else
				{
					mFragment.showHideReset(false);
				}

				break;

		}
		mFragment.showHideSeekBar(toShow, progress, noThrShow);
	}

	// Sticker picker. It opens only with internet access; without it nothing happens.
	private void showStickerSelectionView(final GPUImageOverlayFilter.VideoLayer layer, final HorizOverlayView.PulseListener pulseListener, final String selectedId)
	{

		if (Utils.hasInternetAccess())
		{
			rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener()
			{
				@Override
				public View getPopulatedView()
				{
					isTransformEnable = false;
					mSelectedUiButton = 3;
					mTouchMode = TouchMode.TOUCH_STICKERS;
					checkAndEnableMaskMode();
					showHideButtons(true);
					slideUpDownMenuOptions(32);
					horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS, "-1");
					if (layer != null)
					{
						horizOverlayView.setEditLayer(layer, pulseListener);
					}

					return horizOverlayView.getPopulatedView();
				}

				@Override
				public void onDismiss()
				{
					isTransformEnable = true;
					slideUpDownMenuOptions(0);
					// With no stickers left the general reset runs; otherwise the sticker edit
					// list replaces the picker and the mode stays TOUCH_STICKERS.
					if (videoLayerGroupFilter.getLottieLayer().size() == 0)
					{
						RippleOverlayView.this.onDismiss();
					}
					else
					{
						mFragment.hideSeekBar();
						mSelectedUiButton = -1;
						invalidateView();
						pausePlayback();
						mFragment.showHideReset(false);
						if (horizOverlayView != null)
						{
							horizOverlayView.unregister();
						}
						showHideButtons(false);
						inflateAnimatedStickerEditMode();
						mSelectedUiButton = 3;
						mTouchMode = TouchMode.TOUCH_STICKERS;
						showHideSeekBar();
					}
				}
			}, R.layout.actionbar_overlay_container_layout);
			View container = rippleTypeSliderView.getPopulatedView();
			rippleTypeSliderView.enableElevatedMode();
			if (container != null)
			{
				mFragment.getBottomToolbarSlider2().removeAllViews();
				mFragment.getBottomToolbarSlider2().addView(container);
				CustomAnim.showSlider2(mFragment);
				mTouchMode = TouchMode.TOUCH_STICKERS;
				showHideSeekBar();
				invalidateView();
			}
		}
	}

	private void slideUpDownMenuOptions(int direction)
	{
		mFragment.slideUpDownMenuOptions(direction);
	}

	// Start failures are logged, and playback of the animation continues.
	private void startAudio()
	{
		if (audioPlayerInternal != null)
		{

			try
			{
				audioPlayerInternal.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	// Moves the dragged path vertex to the finger, ignoring positions off the bitmap. It writes
	// both the unzoomed view point and the bitmap-pixel point. Moving an end also moves the next
	// segment's start, so the path stays joined.
	private void updatePoint(int actionX, int actionY)
	{
		org.opencv.core.Point p = new org.opencv.core.Point(actionX, actionY);
		float pointAVJX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f);
		float pointAVJY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f);
		float actualAVJX = pointAVJX - mBitmapWidth / 2f * mCurrentScale / mXScaleFactor;
		float actualAVJY = pointAVJY - mBitmapHeight / 2f * mCurrentScale / mYScaleFactor;
		if (p.x < actualAVJX || p.y < actualAVJY || p.x > pointAVJX + mBitmapWidth / 2f * mCurrentScale / mXScaleFactor || p.y > pointAVJY + mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)
		{
			return;
		}
		double normalizedP2X = mViewWidth - ((mZoomCentreX - (p.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2f)) / mCurrentScale) - mZoomCentreX;
		double normalizedP2Y = mViewHeight - ((mZoomCentreY - (p.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2f)) / mCurrentScale) - mZoomCentreY;

		float actualStartX = ((float) p.x - actualAVJX) / mCurrentScale * mXScaleFactor;
		float actualStartY = ((float) p.y - actualAVJY) / mCurrentScale * mYScaleFactor;

		org.opencv.core.Point actualPoint = new org.opencv.core.Point(actualStartX, actualStartY);
		if (updateStart)
		{
			selectedMotionPoint.setStartPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
			selectedMotionPoint.setActualStartPoint(actualPoint);
		}
		else
		{
			selectedMotionPoint.setEndPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
			selectedMotionPoint.setActualEndPoint(actualPoint);
			// the next segment starts where this one now ends
			int nextIndex = motionPointGeometry.getArrayList().indexOf(selectedMotionPoint) + 1;
			if (nextIndex < motionPointGeometry.getArrayList().size())
			{
				MotionPoints.MotionPoint nextMotionPoint = (MotionPoints.MotionPoint) motionPointGeometry.getArrayList().get(nextIndex);
				nextMotionPoint.setStartPoint(new org.opencv.core.Point(normalizedP2X, normalizedP2Y));
				nextMotionPoint.setActualStartPoint(actualPoint);
			}
		}
	}

	// Restores a saved overlay. createAndVerifyLayer may return null, and then nothing is added.
	// After the GL layer exists, frames are routed to this view, the duration is read, a player is
	// built that only shows a frame, and the corners, blend mode, strength and transparency are
	// applied.
	public void addOverlayLayer(final Post.OVERLAY overlay)
	{
		final String mVideoPath = overlay.overlayPath;
		final String thumbPath = overlay.thumbPath;
		final GPUImageOverlayFilter.VIEW_TYPE viewType = GPUImageOverlayFilter.VIEW_TYPE.OVERLAY;
		final int selectedIndex = overlay.selectedIndex;
		final int selectedGroupIndex = overlay.selectedGroupIndex;

		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}

		final GPUImageOverlayFilter.VideoLayer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, mVideoPath);

		if (layer != null)
		{
			layer.mThumbPath = thumbPath;
			layer.viewType = viewType;
			layer.mVideoUrl = overlay.overlayUrl;
			layer.setDisplayName(overlay.displayName);
			if (!TextUtils.isEmpty(overlay.overlayId))
				layer.overlayId = Integer.parseInt(overlay.overlayId);
			videoLayerGroupFilter.addOverlayLayer(layer, new GPUImageOverlayFilter.LayerGeneratedListener()
			{
				@Override
				public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer)
				{
					layer.mSurfaceTexture.setOnFrameAvailableListener(RippleOverlayView.this);
					layer.mSelectedIndex = selectedIndex;
					layer.mSelectedGroupIndex = selectedGroupIndex;
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try
					{
						mmr.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));
						layer.videoDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
						mmr.release();
					}
					catch (Exception e)
					{
						try { mmr.release(); } catch (IOException ignored) { }
					}
					try
					{
						createPlayer(layer, true);
						String[] ptArray = overlay.ptArray.split("\\|");
						for (int i = 0; i < ptArray.length; i++)
						{
							String[] strPt = ptArray[i].split(",");
							// The saved list is rotated by one: the last pair becomes corner 0 and
							// pair i becomes corner i + 1. So "a|b|c|d" fills corners d, a, b, c.
							if (i == ptArray.length - 1)
							{
								layer.textureView.setPt(new org.opencv.core.Point(Utils.getXa(Double.parseDouble(strPt[0])), Utils.getYa(Double.parseDouble(strPt[1]))), 0);
							}
							else
							{
								layer.textureView.setPt(new org.opencv.core.Point(Utils.getXa(Double.parseDouble(strPt[0])), Utils.getYa(Double.parseDouble(strPt[1]))), i + 1);
							}
						}
						layer.blendMode = overlay.blendMode;
						layer.mStrength = overlay.strength;
						layer.textureView.setTransparency(overlay.transparency);
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								updateLayer();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					mGPUImageView.requestRender();
				}
			});
		}
		mGPUImageView.requestRender();
	}

	// Creates the paints and, despite its name, the point list and both history stacks, so it must
	// run before any touch; the constructor calls it.
	protected void configureBrush()
	{
		float lineScale = Utils.dpToPx(mContext, 1);
		mCircleRadius = (int) (BrushRadiusProgressView.getCircleRadius(mContext) / 2.0f);
		mMotionPoints = new ArrayList<>();
		taskArrayList = new ArrayList<>();
		redoTaskArrayList = new ArrayList<>();
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(lineScale);

		mMotionCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionCircleFillPaint.setColor(Color.argb(0xFF, 0xd8, 0x1b, 0x60));
		mMotionCircleFillPaint.setStyle(Paint.Style.FILL);
		mMotionCircleFillPaint.setStrokeWidth(lineScale);

		mStabilizeCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStabilizeCircleFillPaint.setColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.locked_seekbar_color));
		mStabilizeCircleFillPaint.setStyle(Paint.Style.FILL);
		mStabilizeCircleFillPaint.setStrokeWidth(lineScale);

		mTransformCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransformCircleFillPaint.setColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.svg_icon_color));
		mTransformCircleFillPaint.setStyle(Paint.Style.FILL);
		mTransformCircleFillPaint.setStrokeWidth(lineScale);

		mMotionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mMotionStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokeWidth = (int) (lineScale);
		mMotionStrokePaint.setStrokeWidth(mStrokeWidth);

		mMotionStrokePaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaintArrow.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mMotionStrokePaintArrow.setStyle(Paint.Style.STROKE);
		mStrokeWidth = (int) (lineScale);
		mMotionStrokePaintArrow.setStrokeWidth(mStrokeWidth);
	}

	// Toggles erase mode. The first call switches to erase; a second call restores the remembered
	// mode through toogleViewSelection. Returns whether erase is now on.
	public boolean enableErase()
	{
		if (mTouchMode != TouchMode.TOUCH_REMOVE_POINTS)
		{
			setToolMode(TouchMode.TOUCH_REMOVE_POINTS);
		}
		else
		{
			toogleViewSelection(true);
		}
		return mTouchMode == TouchMode.TOUCH_REMOVE_POINTS;
	}

	public void createAndAddApngLayer(String mVideoPath, Sticker sticker, int selectedGroupIndex, GPUImageOverlayFilter.LayerGeneratedListener layerGeneratedListener)
	{
		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}
		// Only paths containing ".apng" are accepted; other paths are ignored.
		if (mVideoPath.contains(".apng"))
		{
			addAPngLayer(sticker, mVideoPath, layerGeneratedListener);
			mGPUImageView.requestRender();
		}
	}

	public void createAndAddLottieLayer(String mVideoPath, Sticker sticker, int selectedGroupIndex, GPUImageOverlayFilter.LayerGeneratedListener generatedListener)
	{
		if (TextUtils.isEmpty(mVideoPath))
		{
			return;
		}
		addLottieLayer(sticker, mVideoPath, generatedListener);
		mGPUImageView.requestRender();
	}

	// Removes the layer, found by identity, from the combined APNG and Lottie list, and clears the
	// selection. The edit list opens if APNGs remain; otherwise the picker is built and the first
	// slider hidden. The loop breaks right after removing, so the list is not iterated after it
	// changed. Always returns 0.
	public int deleteApngLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer vLayer : videoLayerGroupFilter.getCombinedApngAndLottieLayers())
		{
			if (layer == vLayer)
			{
				videoLayerGroupFilter.getCombinedApngAndLottieLayers().remove(vLayer);
				videoLayerGroupFilter.updateApngLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				if (videoLayerGroupFilter.getApngLayer().size() > 0)
				{
					inflateApngEditMode();
				}
				else
				{
					inflateApngOptions(null, null, null);
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				invalidate();
				break;
			}
		}
		return 0;
	}

	// Same as deleteApngLayer but matches by uuid and, when the last sticker goes, opens the
	// sticker picker.
	public int deleteLottieLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer lLayer : videoLayerGroupFilter.getCombinedApngAndLottieLayers())
		{
			if (layer.getUuid() == lLayer.getUuid())
			{
				videoLayerGroupFilter.getCombinedApngAndLottieLayers().remove(lLayer);
				videoLayerGroupFilter.updateLottieLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				if (videoLayerGroupFilter.getLottieLayer().size() > 0)
				{
					inflateAnimatedStickerEditMode();
				}
				else
				{
					showStickerSelectionView(null, null, null);
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				break;
			}
		}
		return 0;
	}

	// Same pattern for overlay layers; when none remain, the overlay picker is built and the first
	// slider hidden.
	public int deleteOverlayLayer(GPUImageOverlayFilter.VideoLayer layer)
	{
		for (GPUImageOverlayFilter.VideoLayer olLayer : videoLayerGroupFilter.getOverlayLayer())
		{
			if (layer == olLayer)
			{
				videoLayerGroupFilter.getOverlayLayer().remove(olLayer);
				videoLayerGroupFilter.updateOverlayLayer();
				mGPUImageView.requestRender();
				setCurrentLayer(null);
				if (videoLayerGroupFilter.isOverlayAdded())
				{
					inflateOverlayEditMode();
				}
				else
				{
					inflateOverlayOptions();
					mFragment.getBottomToolbarSlider().removeAllViews();
					CustomAnim.hideSlider(mFragment);
				}
				invalidate();
				break;
			}
		}
		return 0;
	}

    // Returns a new list, so callers can add or remove without changing the filter's list.
    public ArrayList<GPUImageOverlayFilter.VideoLayer> getLottieLayerList()
    {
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
        ArrayList<GPUImageOverlayFilter.VideoLayer> arrayList = new ArrayList<GPUImageOverlayFilter.VideoLayer>(this.videoLayerGroupFilter.getApngLayer());
        return arrayList;
    }

    // Returns the selected layer only when it is one of the APNG layers, so a selected overlay or
    // sticker gives null.
    @Override
    public GPUImageOverlayFilter.VideoLayer getCurrentApngLayer() {
        for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerGroupFilter.getApngLayer()) {
            if (this.mCurrentLayer != null && this.mCurrentLayer.getUuid() == videoLayer.getUuid())
                return videoLayer;
        }
        return null;
    }

    @Override
    public GPUImageOverlayFilter.VideoLayer getCurrentLottieLayer() {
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

    // True when there is anything to export: more than two triangles in the mesh, any overlay,
    // APNG or Lottie layer, or a camera effect.
    public boolean enableSave() {
        if(isMotionPointsDrawn() || videoLayerGroupFilter.isOverlayAdded()
                || videoLayerGroupFilter.isPngSequnceAdded() ||
                videoLayerGroupFilter.isLottieAdded() || videoLayerGroupFilter.getAnimationMode() > 0) {
            return true;
        }
        return false;
    }

    // Called when a slider is released. The effect speed is the 0-based value + 1. Brush and arrow
    // sliders hide the preview circle, and the arrow slider also recomputes the spacing and the
    // hit radius.
    @Override
    public void finalValue(LockedSeekBar lockedSeekBar, Number number) {
        switch (this.mTouchMode) {
            case EFFECTS:
                int value = number.intValue();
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
            case TOUCH_MOTION_SEQUENCE:
                ((BrinotoActivity)this.mContext).hideBrushProgress();
                this.arrowLengthProgress = number.intValue();
                this.setArrowLength();
            default:
                break;
        }

    }

    // Replaces any showing export dialog. The dialog is shown only with overlay support and only
    // while the activity is alive.
    public void export() {
        if (this.exportDialog != null && this.exportDialog.isShowing() && mContext.isAlive()) {
            this.exportDialog.dismiss();
        }
        if (Utils.isOverlaySupported()) {
            this.exportDialog = new ExportDialog(mContext, this, mFragment.getSpeed(), mOriginalBitmap);
            this.exportDialog.updateMinDefaultDuration(videoLayerGroupFilter.shouldUpdateMinDuration());
            if (mContext.isAlive()) {
                this.exportDialog.show();
            }
        }
    }

    // Exports a GIF. If a recording is already running, the call stops it instead (acting as
    // cancel). Otherwise it builds metadata and a ripple instance from the filtered working bitmap
    // within a pixel budget, shows it in the export view, and after the delay captures it. When
    // saved, it opens the share screen with the path, size, duration and, when sound is on, the
    // audio.
    public void exportGif(final VideoGPUImageView videoGPUImageView, final int duration, final int maxSize, boolean flag) {
        this.mContext.showBrinotoProgress(true, false, this.mContext.getString(R.string.exporting));
        if (AnimationController.getInstance().isRecording()) {
            this.stopRecording(videoGPUImageView, null);
            if (this.exportDialog != null) {
                this.exportDialog.enableExporting();
            }
            return;
        }
        final Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(this.mBitmap, this.mMotionPoints, this.mActualFrameCount, this.getRippleType(), 1.0f);
        final Bitmap transformedBitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(this.getFilterForType(this.mSelectedFilter, false), this.mBitmap);

        // pixel budget of the GIF for the chosen size option
        int maxSize1;
        // Budgets: option 3 is 640×480 = 307,200 pixels, option 4 is 480×480 = 230,400, and any
        // other option is 421,600.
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
            videoGPUImageView.setRatio((float)ripple.getBitmap().getWidth() / (float)ripple.getBitmap().getHeight());
            videoGPUImageView.setImage(ripple.getBitmap());
            videoGPUImageView.setFilter(new GPUImageFilter());
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnimationController.getInstance().startSaveGif(ripple.getBitmap(), ripple.getMaskMat(), videoGPUImageView, ripple.getOpenCVMotionFilter(), duration, new Interfaces.iFileSavedListener() {
                    @Override
                    public void onProgressUpdate(int progress) {
                        mContext.updateProgress(progress);
                    }
                    @Override
                    public void onFileSaved(String filePath) {
                        RippleOverlayView.this.stopRecording(videoGPUImageView,new TextureMovieEncoder.OnRecordingEndedListener() {
                            @Override
                            public void onRecordingEnded() {
                                String gifSavedPath = filePath;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContext.hideDialog();
                                        mSelectedHeight = 0;
                                        mSelectedWidth = 0;

                                        if (exportDialog != null) {
                                            exportDialog.enableExporting();
                                        }
                                        // A null path means the GIF file could not be written.
                                        if (gifSavedPath == null) {
                                            return;
                                        }
                                        Intent intent = new Intent(mContext, SaveShareActivity.class);
                                        intent.putExtra("param", gifSavedPath);
                                        intent.putExtra("WIDTH", ripple.getBitmap().getWidth());
                                        intent.putExtra("HEIGHT", ripple.getBitmap().getHeight());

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

    // Exports a video. A second call while recording cancels it. The mask is scaled up to the
    // full-resolution filtered image when the working bitmap was shrunk; at scale 3.125 it grows
    // by that factor. With overlay support, VideoExporter renders everything; otherwise the GL
    // view is resized and recorded through the encoder.
    public void exportVideo(final VideoGPUImageView gpuImageView, final int duration, final int repeat, final int width, final int height, int selectedWidth, int selectedHeight) {
        this.mContext.showBrinotoProgress(true, false, this.mContext.getString(R.string.exporting));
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

        Bitmap scaledMask = this.finalUpdatedScale > 1.0f ? Bitmap.createScaledBitmap(invertedBitmap, transformedBitmap.getWidth(), transformedBitmap.getHeight(), true) : invertedBitmap;

        final RipplePointsManager.RippleInstance ripple = RipplePointsManager.getInstance().getRippleInstanceFor(transformedBitmap, scaledMask, metadata, selectedWidth, selectedHeight, this.finalUpdatedScale);
        if(Utils.isOverlaySupported()) {
            LayerSettings layerSettings = new LayerSettings();
            layerSettings.sourceUri = this.mSound ? this.audioPath : null;
            layerSettings.strength = duration;
            layerSettings.startIndex = this.mActualFrameCount;
            layerSettings.ripple = ripple;
            layerSettings.endIndex = repeat;
            layerSettings.endTime = this.mSelectedHeight;
            layerSettings.startTime = this.mSelectedWidth;
            layerSettings.filter = this.videoLayerGroupFilter;
            VideoExporter vw = new VideoExporter(this.mContext, layerSettings);
            vw.setListener(new SaveVideoConfig.Listener() {
                @Override
                public void onCanceled() {
                    // Every outcome re-enables the dialog and rebuilds the overlay players on the
                    // main thread.
                    RippleOverlayView.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exportDialog != null) {
                                exportDialog.enableExporting();
                            }
                            mContext.hideDialog();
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
                            mContext.updateProgress((int) (progress * 100));

                        }
                    });

                }
            });
            vw.export();
        }
        else {
            // The fallback sets the GL view to the exact bitmap size before recording, and the
            // duration is passed ×1000.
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

                    RippleOverlayView.this.configureVideoRecorder();
                    gpuImageView.setRecorderListener(RippleOverlayView.this);
                    AnimationController.getInstance().enableRecordingMode(true);
                    gpuImageView.enableRecording(true);
                    AnimationController.getInstance().setFrameCount(RippleOverlayView.this.mActualFrameCount);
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

    // Creates the mask-painting view, sized like the GL view and centred. This view becomes its
    // touch listener, so mask strokes also go through onTouch. It draws only while the mask mode
    // is active. Returns this view with the mask view added.
    public View getOverlappingView() {
        int viewHeight = mGPUImageView.getViewHeight();
        int viewWidth = mGPUImageView.getViewWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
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

    // Builds the tool menu and opens the in-app screen when one is pending.
    public View getPopulatedView() {
        prepareInitTools();
        showHideButtons(true);
        if (BrinoToApplication.isInAppAvailable) {
            mContext.launchInApp();
        }
        return mViewReference;
    }

    // Stops playback if it is running: the controller stops, the music pauses, the layers pause
    // and rewind, and the still image and mask bitmap return. Audio previews in the layer panel
    // pause in every case.
    public void handleStopAnimationUi() {
        if (isAnimating()) {
            try {
                AnimationController.getInstance().stopAnimation();
                pauseAudio();
                animate = false;
                videoLayerGroupFilter.pause();
                videoLayerGroupFilter.resetAnimation();
                mGPUImageView.resetImage(mBitmap);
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

    // Sticker edit list. Its callbacks map delete to deleteLottieLayer, update to the picker for
    // that layer, and add to an empty picker; it opens with the selected sticker highlighted.
    public void inflateAnimatedStickerEditMode() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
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
                        return 0;
                    }

                    @Override
                    public GPUImageOverlayFilter.VideoLayer addPulse(Filters.Filter filter) {
                        return null;
                    }
                });
                horizOverlayView.setSelectedApngLayer(getCurrentLottieLayer());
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

        if(populatedView != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(populatedView);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_STICKERS;
            showHideSeekBar();
            invalidateView();
        }
    }

    // APNG edit list with the same callback mapping as the sticker list, opened with the selected
    // APNG highlighted.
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
                        return new ArrayList<>(videoLayerGroupFilter.getApngLayer());
                    }
                });
                horizOverlayView.setSelectedApngLayer(getCurrentApngLayer());

                slideUpDownMenuOptions(15);

                return horizOverlayView.getPopulatedView();
            }
        });
        View view = rippleTypeSliderView.getPopulatedView();
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_APNG;
            showHideSeekBar();
            invalidateView();
        }
    }

    // Overlay edit list; add and enable open an empty overlay picker, and update opens it for the
    // chosen layer.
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
        // With nothing cached, the bundled config is read first; a failure there is logged and
        // skips the fetch.
        if (TextUtils.isEmpty(DeviceResourceManager.getStringPreferences(mContext, "PREFF_ANIMATED_STICKERS"))) {
            try {
                Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.animated_stickers_config));
                fetchAnimatedStickers();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TextLog", "" + e.getLocalizedMessage());
            }
        } else {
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
        // Nothing cached makes Gson return null; the isEmpty test comes first in the condition, so
        // the null list is never read.
        StickerList stickerList = gson.fromJson(json, StickerList.class);
        if (TextUtils.isEmpty(json) || stickerList.getArrayList() == null || stickerList.getArrayList().size() == 0) {
            try {
                fetchApng();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            long fetchTime = DeviceResourceManager.getLongPreferences(mContext, "PREFF_APNG_LAST_FETCHED", 0l);
            // older than one day
            if (System.currentTimeMillis() - fetchTime > 86400000L) {
                fetchApng();
            }
            fetchApng();
        }
    }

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

    // Maps the speed level to frames per loop: 1→240, 2→120, 3→80, 4→60, 5→48, 6→40, 7→30, 8→24.
    // Any other level keeps the previous counts. The count is pushed to the animation controller.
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

    public boolean isMask() {
        if (isAnimationMode() && (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE)) {
            return true;
        }
        return false;
    }

    public boolean isMotionPointsDrawn() {
        return mMotionFilter != null && mMotionFilter.getDynamicTraingleCount() > 2;
    }

    public boolean isOverlayMode() {
        return mSelectedUiButton == 1;
    }

    public boolean isSaved() {
        return mIsSaved;
    }

    // Values above 3 are the effects, adjust, audio and filter tools, which block canvas touches.
    public boolean isTools() {
        return mSelectedUiButton > 3;
    }

    // Overlay, APNG and sticker tools are the ones where layers can be moved, scaled and rotated.
    public boolean isTransformMode() {
        return isAPNGMode() || isOverlayMode() || isLottieMode();
    }

    public void launchSavePage(boolean savePage) {
        this.launchSavePage = savePage;
    }

    // Refreshes the UI after resume. In the animate panel the controls are rebuilt when asked, and
    // the selected mode is set again; non-premium users get mTouchMode. Visible overlay or effect
    // lists refresh. The toolbar is always rebuilt, and the APNG edit list updates its Pro
    // markers.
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

        if (horizOverlayView != null && horizOverlayView.getViewType() == (GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT))
            horizOverlayView.updateEditApngPro();
    }

    // Releases the music player, each overlay player, the working, mask, unfiltered and thumbnail
    // bitmaps, the OpenCV filter and the mask view. Each player failure is logged without stopping
    // the rest.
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

    // The common reset when any panel closes: no tool, IGNORE mode, no selection, playback
    // stopped, mask display updated. The toolbar is rebuilt if premium status changed since it was
    // built.
    public void onDismiss() {
        mSelectedUiButton = -1;
        mTouchMode = TouchMode.IGNORE;
        mFragment.hideSeekBar();
        showHideButtons(false);
        pausePlayback();
        setmCurrentLayer(null);
        invalidateView();
        checkAndEnableMaskMode();

        if (initialProStatus != (PurchaseManager.getInstance().isPremium())) {
            initialProStatus = (PurchaseManager.getInstance().isPremium());
            inflateInitControlsUI();
        }
    }

    // Arrows and the layer border are drawn only while paused; children draw afterwards.
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAnimating()) {
            drawSelection(canvas);
            if (isLayerSelected())
                drawBorder(canvas, mCurrentLayer.textureView);
        }
        super.onDraw(canvas);
    }

    // GL callback for each recorded frame. The first frame starts the encoder with the shared EGL
    // context, the chosen size and the bitrate. Each frame hands over the texture and the
    // controller's timestamp; a negative timestamp is skipped.
    @Override
    public void onDrawFrame(EGLContext eglContext, int texture) {
        if (!isConfigured) {
            isConfigured = true;
            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mOutputFile, mSelectedWidth, mSelectedHeight, getBitrate(mSelectedWidth, mSelectedHeight), eglContext));
            if (AnimationController.getInstance().getFilter() != null) {
                mVideoEncoder.setVideoFilter(AnimationController.getInstance().getFilter());
            }
            mVideoEncoder.setFrameEncodedListener(this);
        }
        mVideoEncoder.setBlendTextureId(texture);
        long pts = AnimationController.getInstance().computePresentationTimeNsec();
        if (pts > -1)
            mVideoEncoder.frameAvailable(pts);
    }

    // Blend-mode choice for the selected overlay; ignored without overlays or without a selection.
    @Override
    public void onFilterClick(Filters.Filter mCurrentFilter) {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            if (mCurrentLayer != null) {
                mCurrentLayer.blendMode = mCurrentFilter.getType().getPosition();
                updateLayer();
            }
        }
    }

    // An overlay video produced a frame: video blending is enabled, the layer group is marked
    // prepared and a render is requested.
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            mGPUImageView.enableVideoBlend(true);
            videoLayerGroupFilter.setPrepared(true);
            mGPUImageView.requestRender();
        }
    }

    // Advances the controller's frame counter, from which the next timestamp is computed.
    @Override
    public void onFrameEncoded() {
        AnimationController.getInstance().incrementFrameCount();
    }

    @Override
    public void onGifExport(VideoGPUImageView videoGPUImageView, int width, int height, boolean b) {
        exportGif(videoGPUImageView, width, height, b);
    }

    public void onPause() {
        if (audioPlayerInternal != null) {
            handleStopAnimationUi();
            audioPlayerInternal.pause();
        }
    }

    @Override
    public void onProgressUpdate(Enums.SliderType type, int seekId, int progress) {
        videoLayerGroupFilter.setAdjustmentProgress(progress);
        mGPUImageView.requestRender();
    }

    // Opens a tool from a deep link after 550 ms. The path's first segment names the tool and an
    // optional second segment an item; for example "/filter/5" opens the filter panel with item 5.
    // Sections without an item act like a toolbar tap through a temporary view tagged with the
    // tool number.
    public void performInappData(final Uri intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String array[] = intent.getPath().substring(1).split("/");
                int id = -1;
                View view = new View(mContext);
                switch (array[0]) {
                    case "animate":
                        id = 0;
                        view.setId(id);
                        view.setTag(id);
                        view.setOnClickListener(initUIClickListener);
                        view.performClick();
                        break;
                    case "overlay":
                        if (array.length > 1) {
                            mFragment.hideUndoCompareButtons();
                            if (Utils.isOverlaySupported()) {
                                inflateOverlayOptions(array[1]);
                            }
                            id = 1;
                        } else {
                            id = 1;
                            view.setId(id);
                            view.setTag(id);
                            view.setOnClickListener(initUIClickListener);
                            view.performClick();
                            return;
                        }
                        break;
                    case "element":
                        if (array.length > 1) {
                            mFragment.hideUndoCompareButtons();
                            if (Utils.isOverlaySupported()) {
                                inflateApngOptions(null, null, array[1]);
                            }
                            id = 2;
                        } else {
                            id = 2;
                            view.setId(id);
                            view.setTag(id);
                            view.setOnClickListener(initUIClickListener);
                            view.performClick();
                            return;
                        }
                        break;
                    case "camerafx":
                        mFragment.hideUndoCompareButtons();
                        inflateCameraFxOptions(array.length > 1 ? array[1] : null);
                        id = 3;
                        break;
                    case "adjust":
                        id = 5;
                        view.setId(id);
                        view.setTag(id);
                        view.setOnClickListener(initUIClickListener);
                        view.performClick();
                        return;
                    case "audio":
                        if (array.length > 1) {
                            mFragment.hideUndoCompareButtons();
                            if (Utils.isOverlaySupported()) {
                                initAudioOptions(array[1]);
                            }
                        } else {
                            mFragment.hideUndoCompareButtons();
                            initAudioOptions(null);
                        }
                        id = 5;
                        break;
                    case "filter":
                        mFragment.hideUndoCompareButtons();
                        inflateFilterOptions(array.length > 1 ? array[1] : null);
                        id = 6;
                        break;
                    case "tutorial":
                        Intent mIntent = new Intent(mContext, VideoPlayerActivity.class);
                        mContext.startActivity(mIntent);
                        return;
                    case "plus":
                        mContext.launchProPage();
                        return;

                }
                // Same selection reset as a toolbar tap, applied when the section opened a panel
                // directly.
                if (id != -1 && id != mSelectedUiButton) {
                    mSelectedUiButton = id;
                    checkAndEnableMaskMode();
                    showHideButtons(true);
                    setmCurrentLayer(null);
                    invalidateView();
                }
            }
        }, 550);
    }

    // The encoder needs even surface dimensions.
    @Override
    public void onVideoExport(VideoGPUImageView gpuImageView, int elapsedTime, int frameRate, int bitRate, int frameCount, int surfaceWidth, int surfaceHeight) {
        // Odd sizes are reduced by one; for example 721 becomes 720.
        exportVideo(gpuImageView, elapsedTime, frameRate, bitRate, frameCount, (surfaceWidth % 2 != 0) ? surfaceWidth - 1 : surfaceWidth, (surfaceHeight % 2 != 0) ? surfaceHeight - 1 : surfaceHeight);
    }


    // Works out the geometry every mapping depends on. The scale factor is the larger of the two
    // bitmap-to-view ratios, used on both axes so the bitmap fits. For example, a 1280×960 bitmap
    // in a 1080×1500 view gives 1.185 and a displayed size of 1080×810. setBitmap must have set
    // the bitmap size before this first runs.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float paddingHorizontal = (float) (getPaddingLeft() + getPaddingRight());
        float paddingVertical = (float) (getPaddingTop() + getPaddingBottom());
        mViewWidth = (int) (w - paddingHorizontal);
        mViewHeight = (int) (h - paddingVertical);
        mScaleUtils.setViewDimen(mViewWidth, mViewHeight, mBitmapWidth, mBitmapHeight);
        mXScaleFactor = (float) mBitmapWidth / (float) mViewWidth;
        mYScaleFactor = (float) mBitmapHeight / (float) mViewHeight;
        mXScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        mYScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        mUpdatedViewWidth = (int) ((float) mBitmapWidth / mXScaleFactor);
        mUpdatedViewHeight = (int) ((float) mBitmapHeight / mYScaleFactor);
        mZoomCentreX = mViewWidth / 2;
        mZoomCentreY = mViewHeight / 2;
        if (mInit) {
            // The saved post is restored only once, and only now that the view size is known.
            setMetadata();
            mInit = false;
        }
    }

    // While a slider is held, brush and arrow sliders show a preview circle, and overlay and
    // effect sliders pause playback; onStopTrackingTouch below undoes this on release.
    @Override
    public void onStartTrackingTouch(LockedSeekBar mLockedSeekBara) {
        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE: {
                ((BrinotoActivity) mContext).enableCircleMode(false, (int) arrowLengthProgress);
                ((BrinotoActivity) mContext).showBrushProgress();
            }
            break;

            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE: {
                ((BrinotoActivity) mContext).enableCircleMode(true, mRippleMaskView.getBrushRadiusProgress());
                ((BrinotoActivity) mContext).showBrushProgress();
            }
            break;
            case EFFECTS:
            case OVERLAY:
                pausePlayback();
                break;
            default:
                break;
        }
    }

    // Stops the encoder, turns recording mode off and resets the first-frame flag, so the next
    // export configures a new encoder.
    public void stopRecording(VideoGPUImageView gpuImageView, final TextureMovieEncoder.OnRecordingEndedListener listener) {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording(listener);
        } else if (listener != null) {
            // Nothing was recorded (a GIF export): the listener is told at once.
            listener.onRecordingEnded();
        }
        AnimationController.getInstance().enableRecordingMode(false);
        isConfigured = false;
        if (gpuImageView != null) {
            gpuImageView.enableRecording(false);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStopTrackingTouch(LockedSeekBar mLockedSeekBara) {
        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE: {
                ((BrinotoActivity) mContext).hideBrushProgress();
            }
            break;
            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE: {
                ((BrinotoActivity) mContext).hideBrushProgress();
            }
            break;
            case EFFECTS:
            case OVERLAY:
                pauseAndPlay(false);
                break;
            default:
                break;
        }

    }

    // Routes a touch. The order matters: playback swallows every touch; transform modes also feed
    // the detector for pinch and tap; a selected layer takes the drag; tool panels block; then
    // zoom, arrows, paths and erase are checked. Whatever remains is mask painting, which marks
    // the work unsaved.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        checkState();
        if (isAnimating()) {
            return true;
        }
        if (isTransformMode()) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        if (isLayerSelected()) {
            return handleOverlayTransformMode(v, event);
        }
        if (isTools()) {
            return true;
        }
        // Pinch zoom takes over every other touch mode.
        if (mTouchMode == TouchMode.TOUCH_ZOOM || mPinchZoomEnabled) {
            return handleZoomMode(v, event);
        }
        if (mTouchMode == TouchMode.TOUCH_MOTION_POINT || mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE
                || mTouchMode == TouchMode.TOUCH_STABILIZE_POINT || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
            return handleSelectionTouch(v, event);
        }
        if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
            return handleGeometry(v, event);
        }
        if (mTouchMode == TouchMode.TOUCH_REMOVE_POINTS) {
            return handleRemovePoints(v, event);
        }
        mIsSaved = false;
        mRippleMaskView.setToolMode(mTouchMode);
        return mRippleMaskView.handleSelectionMode(mScaleUtils, event);
    }

    // Shows the upsell when starting requires it.
    public void pauseAndPlay() {
        pauseAndPlay(true);
    }

    @Override
    public void pausePlayback() {
        handleStopAnimationUi();
    }

    // In mask mode the mask view's history is used; otherwise the point history, and the buttons
    // are refreshed.
    public void redo() {
        if (isMask()) {
            if (mRippleMaskView.isRedoModeAvailable()) {
                mRippleMaskView.redo();
            }
        } else if (isRedoModeAvailable()) {
            redoPoints();
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
            mFragment.enableShareAndUpload(enableSave());
        }
    }

    // Reapplies the newest undone step and moves it back to the history. Additions are restored:
    // an arrow or anchor as a whole, a path as the one recorded segment, re-adding the path if
    // undo had removed it. Erasures are removed again, and an erased path is locked. The mesh is
    // rebuilt once at the end.
    public void redoPoints() {
        if (redoTaskArrayList.size() > 0) {
            Task task = redoTaskArrayList.get(0);
            redoTaskArrayList.remove(0);
            taskArrayList.add(0, task);
            for (MotionPoints motionPoints : task.motionPoints) {
                if (!task.isErase) {
                    if (!motionPoints.isGeometry()) {
                        mMotionPoints.add(motionPoints);
                        if (motionPoints.isStabPoint()) {
                            mMotionFilter.addStaticPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));
                        } else {
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()), new MatOfPoint2f(motionPoints.getActualEndPoint()));
                        }
                    } else {
                        if (task.motionPoint != null) {
                            if (!mMotionPoints.contains(motionPoints)) {
                                mMotionPoints.add(motionPoints);
                                motionPoints.getArrayList().clear();
                            }
                            motionPoints.getArrayList().add(task.motionPoint);
                            if (motionPoints == motionPointGeometry) {
                                setInitialPoint();
                            }
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(task.motionPoint.getActualStartPoint()), new MatOfPoint2f(task.motionPoint.getActualEndPoint()));
                        }
                    }
                } else {
                    if (!motionPoints.isGeometry()) {
                        mMotionPoints.remove(motionPoints);
                        if (motionPoints.isStabPoint()) {
                            mMotionFilter.removeStaticPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));
                        } else {
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));

                        }
                    } else {
                        if (!task.isUpdate) {
                            mMotionPoints.remove(motionPoints);
                            motionPoints.setLocked(true);
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));

                        }
                    }
                }
            }
            mMotionFilter.applyPlayDelauney(0);
            invalidateView();
        }
    }

    // Resets the selected layer's transform in the open layer tool, or all adjustments in the
    // adjust tool, and resets the matching slider.
    public void reset() {
        if (isOverlayMode() && videoLayerGroupFilter.isOverlayAdded()) {
            if (mCurrentLayer != null) {
                videoLayerGroupFilter.reset(mCurrentLayer);
            }
            if (isOverlayMode()) {
                mFragment.resetSeekBar();
            }
            updateLayer();
            invalidateView();
        } else if (isAPNGMode() && videoLayerGroupFilter.isPngSequnceAdded()) {
            if (mCurrentLayer != null) {
                videoLayerGroupFilter.resetApng(mCurrentLayer);
            }
            if (isAPNGMode()) {
                mFragment.resetSeekBar();
            }
            updateLayer();
            invalidateView();
        } else if (isLottieMode() && videoLayerGroupFilter.isLottieAdded()) {
            if (mCurrentLayer != null) {
                videoLayerGroupFilter.resetLottie(mCurrentLayer);
            }
            if (isLottieMode()) {
                mFragment.resetSeekBar();
            }
            updateLayer();
            invalidateView();
        } else if (isAdjust()) {
            videoLayerGroupFilter.resetAdjustment();
            mFragment.resetTwoWaySlider();
            updateLayer();
            invalidateView();
        }
    }

    // Clears the path, item and thumbnail of every overlay and resets its player; failures are
    // logged per layer.
    @Override
    public void resetOverlay() {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer layer : videoLayerGroupFilter.getOverlayLayer()) {
                layer.mVideoPath = "";
                layer.mSelectedIndex = 0;
                layer.mThumbPath = "";
                try {
                    layer.mVideoPlayerInternal.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateLayer();
            mGPUImageView.requestRender();
            invalidateView();
            showHideSeekBar();
        }
    }

    public void saveDraft(final Interfaces.iProcessingCompleteListener listener) {
        saveToDB(BrinotoHelper.UploadType.draft, listener);
    }

    // Saves the unfiltered working bitmap, mask, points, frame count, loop style and layers. The
    // returned post replaces mPost, so later saves update the same record. mIsSaved is set at
    // once, before the save completes.
    public void saveToDB(final BrinotoHelper.UploadType uploadType, final Interfaces.iProcessingCompleteListener listener) {
        RipplePointsManager.getInstance().saveToDB(mPost != null ? mPost.getPostId() : null, mNoFilterBitmap, getInvertedBitmap(), mMotionPoints, uploadType, getFrameCount(), getRippleType(), videoLayerGroupFilter, new Interfaces.IDraftOperationListener() {
            @Override
            public void onProcessingCompleted(Post post) {
                mPost = post;
                if (listener != null) {
                    listener.onProcessingCompleted();
                }
            }
        });
        mIsSaved = true;
    }

    public void setBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        // Downscale so the working bitmap stays within the real-time resolution.
        float mScaledRat = (float) Math.sqrt(((float) (bitmap.getWidth() * bitmap.getHeight())) / ((float) mRealTimeResolution));
        // A factor below 1 means the image is already within budget and is kept at its size.
        finalUpdatedScale = mScaledRat > 1 ? mScaledRat : 1f;
        mNoFilterBitmap = RipplePointsManager.getScaledBitmap(bitmap, finalUpdatedScale);
        mThumbBitmap = BitmapUtils.getThumbBitmap(mNoFilterBitmap);
        mBitmap = Utils.copy(mNoFilterBitmap);
        // A mask handed over through the application is scaled with the image and taken only once:
        // the shared slot is cleared.
        Bitmap bitmap1 = BrinoToApplication.getInstance().getMaskBitmap();
        if (bitmap1 != null) {
            mMaskBitmap = RipplePointsManager.getScaledBitmap(bitmap1, finalUpdatedScale);
            BrinoToApplication.getInstance().setMaskBitmap(null);
        }
        mMotionFilter = new OpenCVMotionFilter();
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        mAspectRatio = ((float) mBitmapHeight / (float) mBitmapWidth);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        mPreviewWidth = width / 4;
        mPreviewHeight = mPreviewWidth;
        mGPUImageView.setFilter(getFilter());
        // The OpenCV setup runs on the single-thread executor: the bitmap becomes an RGB matrix,
        // and the filter gets the full-image corner quad, the frame count and the image size.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Mat mMatImg = new Mat();
                mMatImg.create(mBitmapHeight, mBitmapWidth, CvType.CV_8UC4);
                org.opencv.android.Utils.bitmapToMat(mBitmap, mMatImg);
                Mat mat = new Mat();
                Imgproc.cvtColor(mMatImg, mat, Imgproc.COLOR_RGBA2RGB);
                mMatImg.release();
                mMotionFilter.setOriginalMat(mat);
                Point point_1 = new Point(0 + 0f, 0 + 0f);
                Point point_2 = new Point(mBitmap.getWidth() + 0f, 0 + 0f);
                Point point_3 = new Point(mBitmap.getWidth() + 0f, mBitmap.getHeight() + 0f);
                Point point_4 = new Point(0 + 0f, mBitmap.getHeight() + 0f);
                MatOfPoint2f matOfPoint = new MatOfPoint2f(point_1, point_2, point_3, point_4);
                mMotionFilter.setInitialCoordinateArray(matOfPoint);
                mMotionFilter.setFrameLength(mFrameCount);
                MatOfPoint2f targetSize = new MatOfPoint2f(new Point(mBitmap.getWidth(), mBitmap.getHeight()));

                mMotionFilter.setImageSize(targetSize);
            }
        });

    }


    public void setGPUImageView(VideoGPUImageView GPUImageView) {
        mGPUImageView = GPUImageView;
    }

    public void setPost(Post post) {
        mPost = post;
    }

    public void setToolMode(TouchMode touchMode) {
        mTouchMode = touchMode;
    }

    public void setmCurrentLayer(GPUImageOverlayFilter.VideoLayer mCurrentLayer) {
        this.mCurrentLayer = mCurrentLayer;
    }

    public void share() {
        if (!enableSave()) {
            return;
        }
        export();
    }

    public void showGoProAlert() {
        showGoProAlert(false);
    }

    // Shows nothing while another okay alert is still showing.
    public void showOkayAlert(int message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        mDialogBuilder.setMessage(mContext.getResources().getString(message));
        mDialogBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = mDialogBuilder.create();
        dialog.show();
    }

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

    // Stops playback if it is running. Otherwise it recomputes the frame count, builds metadata
    // from the current points, configures the motion filter, starts the controller with the mask,
    // then starts the music and the layers. Returns the new playing state.
    public boolean togglePlay(boolean showGoPro) {
        if (animate) {
            handleStopAnimationUi();
            return false;
        } else {
            animate = true;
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
            try {
                videoLayerGroupFilter.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    // After playback, restores the remembered mode for the animate tool (0) or the overlay tool
    // (1); other tools are left as they are.
    public void toogleViewSelection(boolean isAnimationPlayed) {
        if (isAnimationPlayed) {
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

    // Mask mode uses the mask view's history; otherwise the point history, and the buttons are
    // refreshed.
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

    // If an arrow is being drawn outside a path, the first undo only cancels that preview.
    // Otherwise the newest step moves to redo. Erasures are re-added (erased paths come back
    // locked), arrows and anchors are removed, and a path loses only the recorded segment, being
    // dropped when empty and re-anchored if it is active.
    public void undoPoints() {
        if (taskArrayList.size() > 0) {

            if (motionPointGeometry == null && mCurrentMotionPoint != null) {
                mCurrentMotionPoint = null;
                mInitialMotionPoint = null;
                invalidateView();
            } else {

                // the most recent task is reverted and kept for redo
                Task task = taskArrayList.get(0);
                // The step moves onto the redo stack before it is reverted, at index 0 so the
                // newest undo is redone first.
                taskArrayList.remove(0);
                redoTaskArrayList.add(0, task);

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
                            if (!task.isUpdate && task.motionPoint != null) {

                                mp.getArrayList().remove(task.motionPoint);

                                if (mp.getArrayList().size() == 0)
                                    mMotionPoints.remove(mp);

                                if (mp == motionPointGeometry) {
                                    setInitialPoint();
                                }
                                mMotionFilter.removeDynamicPoint(
                                        new MatOfPoint2f(task.motionPoint.getActualStartPoint()));
                            }
                        }
                    }
                }
                mMotionFilter.applyPlayDelauney(0);
                invalidateView();
            }
        }
    }


    // Replaces the content of an existing APNG layer. The old player is stopped and reset, a new
    // one is attached, and the first frame, loaded at up to 480×480, sizes the layer. The layer
    // gets a new texture view and is selected, then the preview restarts.
    @Override
    public void updateApngLayer(GPUImageOverlayFilter.VideoLayer layer
            , String mApngPath, final Sticker mSticker, final int type) {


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
        aPngPlayer.setFPS(layer == null ? 15 : layer.fps);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        displayImageOptions = builder.build();
        ImageLoader pngImageLoader = PngImageLoader.getInstance();
        ImageSize imageSize = new ImageSize(480, 480);
        Bitmap bitmap = pngImageLoader.loadImageSync(Uri.fromFile(new File(mApngPath)).toString(),
                imageSize, displayImageOptions);

        layer.mLayerWidth = bitmap.getWidth();
        layer.mLayerHeight = bitmap.getHeight();
        layer.scale = mSticker.getScale();
        layer.setDisplayName(mSticker.getDisplayName());

        layer.textureView = videoLayerGroupFilter.getGpuImagAPNGFilter().createTextureView(layer);
        videoLayerGroupFilter.updateApngFrame(layer.uuid, bitmap, true);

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


    // Marks the work unsaved, pushes layer changes to the filter, redraws and refreshes the save
    // button; every layer edit ends here.
    @Override
    public void updateLayer() {
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer();

        mGPUImageView.requestRender();

        mFragment.enableShareAndUpload(enableSave());

    }


    // Lottie counterpart of updateApngLayer; the first frame comes from the frame source, and the
    // path is stored as the video, thumbnail and APNG path.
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
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        displayImageOptions = builder.build();

        Bitmap bitmap = aPngPlayer.getFrameAtTime(Duration.zero());

        layer.mLayerWidth = bitmap.getWidth();
        layer.mLayerHeight = bitmap.getHeight();
        layer.scale = mSticker.getScale();
        layer.setDisplayName(mSticker.getDisplayName());

        layer.textureView = videoLayerGroupFilter.getGpuImagAPNGFilter().createTextureView(layer);
        videoLayerGroupFilter.updateLottieFrame(layer.uuid, bitmap, true);

        aPngPlayer.setFrameId(layer.uuid);
        layer.mVideoPlayerInternal = aPngPlayer;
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

    // Sets an overlay's video. With an existing layer, its player is reset and loaded with the new
    // path and sticker settings, and the preview restarts when it is prepared. Without one, a
    // layer is created and generated first, then a player is built for it. Empty paths are
    // ignored.
    @Override
    public void updateVideoLayer(final GPUImageOverlayFilter.VideoLayer layer, final String path
            , final Sticker mSticker, final int selectedIndex, final int selectedGroupIndex) {

        try {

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

                final GPUImageOverlayFilter.VideoLayer layers = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);
                if (layers != null) {
                    mCurrentLayer = layers;

                    // The new layer's view type follows the open tool: overlay, APNG, or else APNG
                    // edit.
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

    /**
     * Rethrows any throwable, checked ones too, without declaring or wrapping it (the type
     * parameter is erased at run time).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }


    // Follows a slider as it moves. Brush and arrow sliders resize the preview circle. Layer
    // sliders set the selected layer's transparency from percent, so 40 gives 0.4. The APNG case
    // has no break, so the sticker check also runs after it and acts only when Lottie layers
    // exist.
    @Override
    public void valueChanged(LockedSeekBar lockedSeekBar, Number value) {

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


    // Restarts playback from the beginning: nothing happens without exportable content or music;
    // otherwise running playback stops and starts again.
    public void pauseAndPlay(boolean showGoPro) {
        if (!enableSave() && audioPlayerInternal == null)
        {

            return;
        }
        if (isAnimating())
            handleStopAnimationUi();
        togglePlay(showGoPro);
    }


    // Selects a layer and refreshes the buttons in one call.
    public void setCurrentLayer(GPUImageOverlayFilter.VideoLayer viewLayer, boolean show) {
        mCurrentLayer = viewLayer;

        showHideButtons(show);

    }

    public void setmCurrentLayer(GPUImageOverlayFilter.VideoLayer layer, boolean soundEnabled) {
        mCurrentLayer = layer;

        showHideButtons(soundEnabled);

    }


    // Upsell dialog in two forms. showGoPro true is the general paid-feature message. False is the
    // path-tool message: it puts the control's selection back to the current mode, has an info
    // button that opens the tutorial video with param 3, and on "go pro" remembers the path tool
    // as the last motion mode.
    public void showGoProAlert(final boolean showGoPro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.CustomDialogTheme);

        String goProMessage = mContext.getResources().getString(showGoPro ? R.string.want_paid_feature_text : R.string.want_geometry_text);
        String topButton = mContext.getResources().getString(showGoPro ? R.string.pro_page_popup_refer_text : R.string.go_premium_geometry_text);
        builder.setTitle(goProMessage);
        builder.setMessage(topButton);
        builder.setPositiveButton(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!showGoPro) {
                    mLastMotionTouchMode = TouchMode.TOUCH_MOTION_GEOMETRY;
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);

                }
                mContext.launchProPage();
            }
        });

        builder.setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!showGoPro) {
                    animationOptionUIControls.setSelectedTouchMode(mTouchMode);
                }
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
            builder.setNeutralButton(infoButton, new DialogInterface.OnClickListener() {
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
        builder.create().show();
    }


    // The arguments are x1, x2, y1, y2, not two points.
    private double distance(double a, double b, double c, double d) {
        return Math.sqrt(Math.pow(a - b, 2) + Math.pow(c - d, 2));
    }




	// Gesture callbacks for zoom, layer rotation and scaling, path editing in geometry mode, and
	// tap selection of layers.
	private class ScaleGestureListener extends ExtendedScaleGestureDetector.SimpleOnScaleGestureListener implements
			ExtendedScaleGestureDetector.OnScaleGestureListener
	{

		private Vector2D mStartVector = new Vector2D();

		private Vector2D mCurrentVector = new Vector2D();


		/**
		 * A geometry tap that did not drag a vertex adds a segment; the flags are then cleared for
		 * the next gesture.
		 */
		@Override
		public void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event) {

			super.onActionUp(detector, event);

			if (isGeometry()) {

				if (down && !handled && isGeometry()) {
					addGeometryPoint(event);
				}
				if(isPointSelectionOn)
				{

					isPointSelectionOn=false;

				}

				down = false;
				handled = false;

				invalidateView();
			}

		}


		/**
		 * In geometry mode, a new Task starts and the vertex under the finger, if any, becomes the
		 * drag target.
		 */
		@Override
		public boolean onDown(MotionEvent event)
		{
			if (isGeometry())
			{
				down = true;
				isPointSelectionOn=false;
				task = new Task();
				onTouchDown();
				if (motionPointGeometry != null)

				{
					selectedMotionPoint = selectPoint((int) event.getX(), (int) event.getY());

				}

				return true;

			} else {
				return super.onDown(event);
			}
		}


		/**
		 * Records the starting span vector, against which rotation is measured.
		 */
		@Override
		public boolean onScaleBegin(ExtendedScaleGestureDetector detector)
		{

			mStartVector.set(detector.getCurrSpanDeltaX(),detector.getCurrSpanDeltaY());
			return true;

		}


		/**
		 * A zoom that ended below 1 snaps back to 1 with the pan cleared.
		 */
		@Override
		public void onScaleEnd(ExtendedScaleGestureDetector detector)
		{
			super.onScaleEnd(detector);

			if (isZoomMode())
			{
				if (mCurrentScale < 1)
				{
					mCurrentScale = 1;
					mScaleUtils.reset();
				}

				mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation
						(), mScaleUtils.getScaledYTranslation
						());
				mGPUImageView.requestRender();
				invalidate();

			}



		}


		/**
		 * Zoom multiplies by each step's factor; reaching 3 caps the scale without updating the
		 * view. A selected layer instead rotates by the angle between the previous and current
		 * span vectors and scales by the factor. The start vector moves each step, so rotation
		 * builds up step by step.
		 */
		@Override
		public boolean onScale(ExtendedScaleGestureDetector detector)
		{
			if (isZoomMode())
			{
				mCurrentScale *= detector.getScaleFactor();
				if (mCurrentScale < 3) {

					mScaleUtils.setCurrentFactor(mCurrentScale);

					mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
					mGPUImageView.requestRender();
				} else {
					mCurrentScale = 3;
					mScaleUtils.setCurrentFactor(mCurrentScale);
				}
				invalidate();

			}
			else if (isLayerSelected())
			{

				mCurrentVector.set(detector.getCurrSpanDeltaX(),detector.getCurrSpanDeltaY());

				float mCurrentAngle = Vector2D.getAngle(mStartVector, mCurrentVector);

				mCurrentLayer.textureView.setRotationAndScale(mCurrentAngle, detector.getScaleFactor(),mAspectRatio);

				mStartVector.set(mCurrentVector.x,mCurrentVector.y);

				mIsSaved=false;

				videoLayerGroupFilter.updateLayer();

				render();
			}

	        return true;
		}


		/**
		 * A drag in geometry mode moves the selected vertex and flags the gesture as handled, so
		 * lifting the finger does not add a segment.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (isGeometry()) {
				if (selectedMotionPoint != null && motionPointGeometry != null) {
					handled = true;
					isPointSelectionOn = true;

					updatePoint((int) e2.getX(), (int) e2.getY());
					invalidateView();

				}
				return true;
			} else {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}


		}

		/**
		 * Taps pick a layer only while isTransformEnable is on.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{


			if (isTransformEnable)
			{

				GPUImageOverlayFilter.VideoLayer layer=selectLayer(event.getX(), event.getY(), true);
				setmCurrentLayer(layer);
				setLayerInBottomSlider(layer);
				invalidate();
			}
			return true;
		}

	}

	// Overlay picker for tool 1. Tap selection is disabled while it is open. On dismiss, if
	// overlays remain, the overlay edit list replaces it; otherwise the general reset runs.
	private void inflateOverlayOptions(final GPUImageOverlayFilter.VideoLayer layer,final HorizOverlayView.PulseListener pulseListener,final String selectedId) {

		rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
			@Override
			public View getPopulatedView() {

				isTransformEnable=false;

				mSelectedUiButton = 1;

				mTouchMode = TouchMode.OVERLAY;

				checkAndEnableMaskMode();

				showHideButtons(true);

				setmCurrentLayer(layer);

				horizOverlayView = new HorizOverlayView(mContext, RippleOverlayView.this, GPUImageOverlayFilter.VIEW_TYPE.OVERLAY,selectedId);

				if(layer!=null)
				horizOverlayView.setEditLayer(layer,pulseListener);

				slideUpDownMenuOptions(32);

				return horizOverlayView.getPopulatedView();
			}

			@Override
			public void onDismiss() {
				isTransformEnable=true;
				if (!videoLayerGroupFilter.isOverlayAdded())
				{
					RippleOverlayView.this.onDismiss();
				    slideUpDownMenuOptions(0);
				}
				else
				{
					mFragment.hideSeekBar();
					mSelectedUiButton = -1;
					invalidateView();
					pausePlayback();
					mFragment.showHideReset(false);

					if (horizOverlayView != null)
						horizOverlayView.unregister();

					showHideButtons(false);

					inflateOverlayEditMode();
					slideUpDownMenuOptions(15);
					showHideSeekBar();

				}


			}
		}, R.layout.actionbar_overlay_container_layout);

		View view = rippleTypeSliderView.getPopulatedView();

		rippleTypeSliderView.enableElevatedMode();

		if (view != null)
		{

			mFragment.getBottomToolbarSlider2().removeAllViews();
			mFragment.getBottomToolbarSlider2().addView(view);

			CustomAnim.showSlider2(mFragment);

			mTouchMode = TouchMode.OVERLAY;

			showHideSeekBar();
			invalidateView();
		}


	}


	// Inverse of initFrameCount: a frame length gives the speed level. 45, 90 and 180 are also
	// accepted, and any other length gives level 1. For example, 80 gives 3.
	public int initSpeed(int speed){

		int res = 0;
		switch (speed){
			case 24: res =8; break;
			case 30: res =7; break;
			case 40: res =6; break;
			case 48:
			case 45: res =5; break;
			case 60: res =4; break;
			case 90:
			case 80: res =3; break;
			case 180:
			case 120: res =2; break;
			default: res = 1;
		}

		return res;
	}


	// Shows the upsell when starting requires it.
	public boolean togglePlay()
	{
		return togglePlay(true);

	}




	// Restores a saved Lottie layer. The thumbnail path is used as its source. Once the GL layer
	// exists, the fps, transparency and corner positions (in the same "x,y|..." form as APNG) are
	// applied on the main looper.
	private void addLottieLayer(final Post.APNG longLayer) {

		String path = longLayer.thumbPath;

		if(TextUtils.isEmpty(path))
		return ;


		final GPUImageOverlayFilter.VideoLayer layer1 = new GPUImageOverlayFilter.VideoLayer();
		layer1.mVideoPath = path;
		layer1.setDisplayName(longLayer.displayName);
		layer1.mSelectedIndex =longLayer.selectedIndex;
		layer1.mSelectedGroupIndex =longLayer.selectedGroupIndex;
		layer1.scale=longLayer.scale;
		layer1.mStrength=longLayer.strength;


		final LottieFrameSource lottiePlayer = new LottieFrameSource(path, new Interfaces.FrameLoadedListener()  {
			@Override
			public void onFrameLoaded(final UUID id, final Bitmap bitmap) {
				videoLayerGroupFilter.updateLottieFrame(id, bitmap, false);

				mGPUImageView.requestRender();
			}


		});




		Bitmap bitmap = lottiePlayer.getFrameAtTime(Duration.zero());

		bitmap = Utils.copy(bitmap);

		layer1.mThumbPath = path;

		videoLayerGroupFilter.addLottieLayer(layer1, bitmap, new GPUImageOverlayFilter.LayerGeneratedListener()
		{


			@Override
			public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer)
			{

				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						lottiePlayer.setFrame(layer.fps);
						layer.textureView.setTransparency(longLayer.transparency);

						String[] list = longLayer.apngPtArray.split("\\|");

						for(int i=0 ; i<list.length;i++)
						{
							String[] pointArray=list[i].split(",");
							layer.textureView.setPt(new Point(Double.parseDouble(pointArray[0]),Double.parseDouble(pointArray[1])),i);

						}

						lottiePlayer.setFrameId(layer.uuid);

						layer.mVideoPlayerInternal=lottiePlayer;
						updateLayer();

						showHideSeekBar();

					}
				});


			}



		});

	}

	private void inflateOverlayOptions() {

		inflateOverlayOptions(null,null,null);
	}



	// Restores a post with a single saved overlay. The layer is built like addOverlayLayer but
	// with corners in saved order. Then every APNG entry is restored through addPNGLayer and the
	// camera effect is reapplied.
	public void updateVideoLayer(final Post.Metadata metadata)
	{

		final String path = metadata.overlayPath;
		String thumb = metadata.thumbPath;

		final GPUImageOverlayFilter.VIEW_TYPE type = GPUImageOverlayFilter.VIEW_TYPE.OVERLAY;

		final int selectedIndex =metadata.selectedIndex;
		final int selectedGroupIndex =metadata.selectedGroupIndex;

		if(TextUtils.isEmpty(path))
		return ;



		final GPUImageOverlayFilter.VideoLayer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);

		if (layer != null)
		{

				layer.mThumbPath = thumb;

				layer.viewType = type;
				layer.setDisplayName(metadata.displayName);

				videoLayerGroupFilter.addOverlayLayer(layer, new GPUImageOverlayFilter.LayerGeneratedListener() {
					@Override
					public void onLayerGenerated(GPUImageOverlayFilter.VideoLayer layer)
					{

						layer.mSurfaceTexture.setOnFrameAvailableListener(RippleOverlayView.this);

						layer.mSelectedIndex =selectedIndex;
						layer.mSelectedGroupIndex =selectedGroupIndex;


						MediaMetadataRetriever retreiver = new MediaMetadataRetriever();


						try {

							retreiver.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));


							layer.videoDuration=Long.parseLong(retreiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))*1000;


							retreiver.release();

						} catch (Exception e) {
							try { retreiver.release(); } catch (IOException ignored) { }
						}



						try {

							createPlayer(layer,true);

							String[] list = metadata.ptArray.split("\\|");

							for(int i=0 ; i<list.length;i++)
							{
								String[] pointArray=list[i].split(",");
								layer.textureView.setPt(new Point(Double.parseDouble(pointArray[0]),Double.parseDouble(pointArray[1])),i);

							}

							layer.blendMode=metadata.blendMode;
							layer.mStrength=metadata.strength;
							layer.textureView.setTransparency(metadata.transparency);


							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run()
								{

									updateLayer();
								}
							});



							if (mPost.getMetadata().apngList!=null && mPost.getMetadata().apngList.size() > 0) {
								updateApngLayer(mPost.getMetadata().apngList);
							}


							if (mPost.getMetadata().animationMode>0)
							{
								videoLayerGroupFilter.setAnimationMode(mPost.getMetadata().animationMode);
								videoLayerGroupFilter.setSpeed(mPost.getMetadata().mSpeed);
								videoLayerGroupFilter.setTilt(mPost.getMetadata().mTilt);
								mGPUImageView.setFilter(getFilter());

							}


						} catch (Exception e) {
							e.printStackTrace();
						}

						mGPUImageView.requestRender();



					}
				});


		}


		mGPUImageView.requestRender();



	}



	// Restores each saved entry as an APNG layer, then requests one render.
	public void updateApngLayer(List<Post.APNG> apngList) {

		if(apngList!=null && apngList.size()>0)
		{
			for (int i = 0; i < apngList.size(); i++) {

				addPNGLayer(apngList.get(i));


			}

			mGPUImageView.requestRender();
		}
	}


	// Restores each saved entry as a Lottie layer, then requests one render.
	public void updateLottieLayer(List<Post.APNG> apngList) {

		if(apngList!=null && apngList.size()>0)
		{
			for (int i = 0; i < apngList.size(); i++) {

				addLottieLayer(apngList.get(i));

			}

			mGPUImageView.requestRender();
		}
	}



	// Left empty; the catalog requests in this class pass their own anonymous listeners.
	@Override
	public void onErrorResponse(VolleyError error)
	{

	}

	@Override
	public void onResponse(Object object)
	{

	}

	@Override
	public void onStartTrackingTouch(Enums.SliderType sliderType, int currentValue)
	{


	}

	@Override
	public void onStopTrackingTouch(Enums.SliderType sliderType, int currentValue)
	{

	}

	// Empty hook called at touch-down in the arrow and geometry handlers.
	public void onTouchDown()
	{

	}



	// Segments shorter than 4 bitmap pixels count as taps and are dropped.
	private boolean isThreshold(double value)
	{
		return (value <4);
	}


	public LockedSeekBar.OnSeekbarFinalValueListener getFinalSeekBarChangeListener() {
		return this;
	}

	public Interfaces.OnProgressUpdateListener getProgressUpdateListener() {
		return this;
	}

	public LockedSeekBar.OnSeekbarChangeListener getSeekBarChangeListener() {
		return this;
	}

	// A fixed deep-link path in the form performInappData parses: it opens the filter panel on
	// item 5.
	private String getRandomInApp() {

		return "filter/5";
	}




	private void isLayerSelectionView() {
	}

}
