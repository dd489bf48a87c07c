package com.brinoto.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.activities.VideoPlayerActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.enums.TouchMode;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.BitmapUtils;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Editing surface for a motion photo: it routes touches to the active tool and keeps motion points
 * in step with the OpenCV filter. It also drives undo/redo, overlay layers, export and saving.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>,
        Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

    protected VideoGPUImageView mGPUImageView;
    BaseActivity mContext;
    private Bitmap mThumbBitmap;
    private Bitmap mBitmap;
    protected int mViewWidth, mViewHeight;
    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    private int mPreviewWidth, mPreviewHeight;
    private TextureMovieEncoder mVideoEncoder;
    private int mSelectedUiButton = -1;
    /**
     * Pixel budget for the working bitmap, 1280 * 960 = 1,228,800 pixels; setBitmap scales larger
     * images down toward it.
     */
    private int mRealTimeResolution = 1280 * 960;
    private ScaleUtils mScaleUtils;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private ArrayList<MotionPoints> mMotionPoints;
    private OpenCVMotionFilter mMotionFilter;
    private boolean mPinchZoomEnabled = false;
    private boolean isConfigured = false;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private boolean mInit = true;
    private float mZoomCentreX = 0, mZoomCentreY = 0;
    private float mXScaleFactor = 1, mYScaleFactor = 1, mUpdatedViewWidth = 0, mUpdatedViewHeight = 0;
    private RippleMaskView mRippleMaskView;
    private Post mPost;
    private boolean mIsSaved = true;
    private int arrowLengthProgress = 30;
    private Bitmap mMaskBitmap;
    private Bitmap mOriginalBitmap;
    private AlertDialog dialog;
    private float finalUpdatedScale = 1f;
    private float mAspectRatio = 1f;
    private int length;

    protected TouchMode mTouchMode = TouchMode.IGNORE;
    private Bitmap mNoFilterBitmap;
    private int mFrameCount;
    private ExecutorService mExecutor;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private Task task;
    private MotionPoints motionPointGeometry;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private EditFragment mFragment;

    /**
     * One undo/redo step. isErase selects whether replaying removes or re-adds motionPoints.
     * motionPoint is the single point appended to a geometry entry.
     */
    static class Task {
        private boolean isErase;
        private boolean isUpdate;
        private MotionPoints.MotionPoint motionPoint;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();

        public Task() {
        }
    }

    public void performInappData(final Uri intent) {
        // Runs 550 ms after the call, on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A path such as "/overlay/abc" becomes ["overlay", "abc"]: the first segment
                // picks the tool and the optional second one picks an item.
                String array[] = intent.getPath().substring(1).split("/");
                int id = -1;
                View view = new View(mContext);
                // Branches that simulate a click return early, leaving selection to the click
                // listener; the rest fall through to the selection update below.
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
                // Selection and UI are refreshed only when a tool was matched and it differs from
                // the current one.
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
        // Odd sizes drop one pixel, so 1081 x 721 is exported as 1080 x 720.
        exportVideo(gpuImageView, elapsedTime, frameRate, bitRate, frameCount, (surfaceWidth % 2 != 0) ? surfaceWidth - 1 : surfaceWidth, (surfaceHeight % 2 != 0) ? surfaceHeight - 1 : surfaceHeight);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float paddingHorizontal = (float) (getPaddingLeft() + getPaddingRight());
        float paddingVertical = (float) (getPaddingTop() + getPaddingBottom());
        // Sizes exclude padding, so all scale math works on the drawable area.
        mViewWidth = (int) (w - paddingHorizontal);
        mViewHeight = (int) (h - paddingVertical);
        mScaleUtils.setViewDimen(mViewWidth, mViewHeight, mBitmapWidth, mBitmapHeight);
        // Both axes use the larger ratio so the whole bitmap fits the view. A 1280 x 960 bitmap in
        // a 1000 x 1000 view gives ratios 1.28 and 0.96; 1.28 is used and the fitted size is 1000
        // x 750.
        mXScaleFactor = (float) mBitmapWidth / (float) mViewWidth;
        mYScaleFactor = (float) mBitmapHeight / (float) mViewHeight;
        mXScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        mYScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        mUpdatedViewWidth = (int) ((float) mBitmapWidth / mXScaleFactor);
        mUpdatedViewHeight = (int) ((float) mBitmapHeight / mYScaleFactor);
        // Integer division, so an odd view size puts the zoom centre half a pixel to the left or
        // top.
        mZoomCentreX = mViewWidth / 2;
        mZoomCentreY = mViewHeight / 2;
        // Metadata is applied only on the first size change; later layout passes leave it
        // untouched.
        if (mInit) {
            setMetadata();
            mInit = false;
        }
    }

    @Override
    public void onStartTrackingTouch(LockedSeekBar mLockedSeekBara) {
        switch (mTouchMode) {
            // The sequence tool shows the brush circle sized by arrow length. The mask tools use
            // the mask view's brush radius.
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

    public void stopRecording(VideoGPUImageView gpuImageView, final TextureMovieEncoder.OnRecordingEndedListener listener) {
        // The encoder is stopped only if one was created. Recording mode and the configured flag
        // are reset either way.
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording(listener);
        }
        AnimationController.getInstance().enableRecordingMode(false);
        isConfigured = false;
        if (gpuImageView != null) {
            gpuImageView.enableRecording(false);
        }
        // Requests a frame so the view redraws once recording mode is off.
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
                // Overlay and effect playback paused on touch start resumes here.
                pauseAndPlay(false);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        checkState();
        // Touches are swallowed while an animation plays.
        if (isAnimating()) {
            return true;
        }
        if (isTransformMode()) {
            // The scale detector is only fed here; the event still goes on to the handlers below.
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
        // Any touch reaching the mask tools marks the work unsaved, even one that changes nothing.
        mIsSaved = false;
        mRippleMaskView.setToolMode(mTouchMode);
        return mRippleMaskView.handleSelectionMode(mScaleUtils, event);
    }

    public void pauseAndPlay() {
        pauseAndPlay(true);
    }

    @Override
    public void pausePlayback() {
        handleStopAnimationUi();
    }

    public void redo() {
        // Mask edits keep their own history in the mask view; motion points use the task lists
        // here.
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

    public void redoPoints() {
        // Index 0 is the most recent entry in both lists. A redone task moves from the front of
        // the redo list to the front of the undo list.
        if (redoTaskArrayList.size() > 0) {
            Task task = redoTaskArrayList.get(0);
            redoTaskArrayList.remove(0);
            taskArrayList.add(0, task);
            for (MotionPoints motionPoints : task.motionPoints) {
                // Replaying an add puts points back in the list and in the filter. Stabilizing
                // points are static; all others are dynamic, with a start and an end point.
                if (!task.isErase) {
                    if (!motionPoints.isGeometry()) {
                        mMotionPoints.add(motionPoints);
                        if (motionPoints.isStabPoint()) {
                            mMotionFilter.addStaticPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));
                        } else {
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()), new MatOfPoint2f(motionPoints.getActualEndPoint()));
                        }
                    } else {
                        // A geometry entry is added back only if missing, and its point list is
                        // cleared first. Re-adding it therefore leaves only the task's point.
                        if (task.motionPoint != null) {
                            if (!mMotionPoints.contains(motionPoints)) {
                                mMotionPoints.add(motionPoints);
                                motionPoints.getArrayList().clear();
                            }
                            motionPoints.getArrayList().add(task.motionPoint);
                            // When the geometry being edited gets its point back, its initial
                            // point is set again.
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
                        // Replaying an erase removes a geometry entry only for tasks that are not
                        // updates, and locks it on removal.
                        if (!task.isUpdate) {
                            mMotionPoints.remove(motionPoints);
                            motionPoints.setLocked(true);
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(motionPoints.getActualStartPoint()));

                        }
                    }
                }
            }
            // The triangulation is rebuilt once after the whole task is replayed rather than per
            // point.
            mMotionFilter.applyPlayDelauney(0);
            invalidateView();
        }
    }

    public void reset() {
        // Each branch resets only when that layer type was actually added. With no current layer,
        // only the seek bar and layer state are refreshed.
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

    @Override
    public void resetOverlay() {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer layer : videoLayerGroupFilter.getOverlayLayer()) {
                layer.mVideoPath = "";
                layer.mSelectedIndex = 0;
                layer.mThumbPath = "";
                // A failing player reset is printed and the loop moves on, so the remaining layers
                // are still cleared.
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

    public void saveToDB(final BrinotoHelper.UploadType uploadType, final Interfaces.iProcessingCompleteListener listener) {
        // With no post yet a null id is passed. The callback keeps the returned post so later
        // saves reuse its id.
        RipplePointsManager.getInstance().saveToDB(mPost != null ? mPost.getPostId() : null, mNoFilterBitmap, getInvertedBitmap(), mMotionPoints, uploadType, getFrameCount(), getRippleType(), videoLayerGroupFilter, new Interfaces.IDraftOperationListener() {
            @Override
            public void onProcessingCompleted(Post post) {
                mPost = post;
                if (listener != null) {
                    listener.onProcessingCompleted();
                }
            }
        });
        // Set as soon as the save is requested, before the save completes.
        mIsSaved = true;
    }

    public void setBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        // Downscale so the working bitmap stays within the real-time resolution.
        float mScaledRat = (float) Math.sqrt(((float) (bitmap.getWidth() * bitmap.getHeight())) / ((float) mRealTimeResolution));
        finalUpdatedScale = mScaledRat > 1 ? mScaledRat : 1f;
        mNoFilterBitmap = RipplePointsManager.getScaledBitmap(bitmap, finalUpdatedScale);
        mThumbBitmap = BitmapUtils.getThumbBitmap(mNoFilterBitmap);
        mBitmap = Utils.copy(mNoFilterBitmap);
        Bitmap bitmap1 = BrinoToApplication.getInstance().getMaskBitmap();
        // The shared mask bitmap is taken once and then cleared, so a later setBitmap call finds
        // none.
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
        // The preview is a square a quarter of the screen width; a 1080 px screen gives 270 x 270.
        mPreviewWidth = width / 4;
        mPreviewHeight = mPreviewWidth;
        mGPUImageView.setFilter(getFilter());
        // OpenCV setup runs on the executor, off the calling thread, after the GPU filter has been
        // set.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Mat mMatImg = new Mat();
                mMatImg.create(mBitmapHeight, mBitmapWidth, CvType.CV_8UC4);
                org.opencv.android.Utils.bitmapToMat(mBitmap, mMatImg);
                Mat mat = new Mat();
                // The filter receives a three-channel RGB Mat. The four-channel copy is released
                // once converted.
                Imgproc.cvtColor(mMatImg, mat, Imgproc.COLOR_RGBA2RGB);
                mMatImg.release();
                mMotionFilter.setOriginalMat(mat);
                // The image corners, clockwise from the top-left, in bitmap pixels.
                Point point_1 = new Point(0 + 0f, 0 + 0f);
                Point point_2 = new Point(mBitmap.getWidth() + 0f, 0 + 0f);
                Point point_3 = new Point(mBitmap.getWidth() + 0f, mBitmap.getHeight() + 0f);
                Point point_4 = new Point(0 + 0f, mBitmap.getHeight() + 0f);
                MatOfPoint2f matOfPoint = new MatOfPoint2f(point_1, point_2, point_3, point_4);
                mMotionFilter.setInitialCoordinateArray(matOfPoint);
                // Uses mFrameCount as it stands when the task runs, not when it was submitted.
                mMotionFilter.setFrameLength(mFrameCount);
                // Width and height are packed as one point to carry the image size.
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
        // Export is skipped entirely while saving is not allowed.
        if (!enableSave()) {
            return;
        }
        export();
    }

    public void showGoProAlert() {
        showGoProAlert(false);
    }

    public void showOkayAlert(int message) {
        // At most one of these alerts is shown at a time; a second request while one is open is
        // dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        mDialogBuilder.a(mContext.getResources().getString(message));
        // The button listener is empty, so the click only closes the dialog.
        mDialogBuilder.c(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = mDialogBuilder.a();
        dialog.show();
    }


}
