package com.brinoto.view;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.BrinotoMediaPlayer;
import com.brinoto.models.Filters;
import com.brinoto.models.MotionPoints;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.TextureView;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.util.OnPreparedListener;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlButtons;
import com.brinoto.view.sliderbox.DismissableSliderView;
import com.brinoto.view.stickers.Sticker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener,
        LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

    private static float THRESHOLD_DISTANCE_TO_REMOVE;


    /**
     * One undo or redo step, holding the motion points and single point it affects and whether it
     * was an erase or an update.
     */
    static class Task {
        private boolean isErase,isUpdate;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        private MotionPoints.MotionPoint motionPoint;

        public Task() {}
    }

    protected VideoGPUImageView mGPUImageView;
    protected int mViewWidth;
    protected int mViewHeight;
    BaseActivity mContext;
    private EditFragment mFragment;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;

    protected TouchMode mTouchMode = TouchMode.IGNORE;

    private int mSelectedUiButton = -1;
    private boolean mPinchZoomEnabled = false;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mZoomCentreX = 0f, mZoomCentreY = 0f;
    private float mCurrentScale = 1f;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;

    private boolean animate;
    private boolean enabletoolPlay;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private HorizOverlayView horizOverlayView;

    private LinearLayout blendOptions = null;
    private View disableOverlayView;

    private AndOrAudioMediaPlayer audioPlayerInternal;
    private Uri audioPath;

    // restarts overlay videos while the animation is running
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (isAnimating()) {
                player.start();
            }
        }
    };

    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;

    private ArrayList<MotionPoints> mMotionPoints;
    private org.opencv.core.Point mCurrentMotionPoint, mInitialMotionPoint;
    private MotionPoints motionPointGeometry;
    private int arrowLengthProgress = 30;
    private int INIT_SEQUENCE_TIME;
    private View mViewReference;
    private DismissableSliderView rippleTypeSliderView = null;

    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    private int pointIndex = -1; // index of the touched transform handle, -1 if none
    private int radius = Utils.dpToPx(6);
    private boolean updateStart = false;
    private ScaleUtils mScaleUtils;

    private void inflateStickersOptions(GPUImageOverlayFilter.VideoLayer layer,
            HorizOverlayView.PulseListener pulseListener, String selectedId) {
        // The view is built lazily through getPopulatedView, which also switches touch mode to
        // overlay and selects the given layer.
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
                // With no overlay left, the whole view is dismissed; otherwise the UI returns to
                // overlay edit mode with playback paused.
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

    /**
     * Each overlay layer that has a video path gets its own player, which draws into that layer's
     * SurfaceTexture. An IOException skips only that layer, and players are not ready until
     * prepareAsync completes.
     */
    private void initPlayer() {
        if (videoLayerGroupFilter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer layer : videoLayerGroupFilter.getOverlayLayer()) {
                try {
                    if (!TextUtils.isEmpty(layer.mVideoPath)) {
                        BrinotoMediaPlayer player = new BrinotoMediaPlayer();
                        player.setSurface(new Surface(layer.mSurfaceTexture));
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

    /**
     * Posting to the main looper lets render threads request a redraw; invalidate() must run on
     * the UI thread.
     */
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
        // True only for a non-premium user choosing a premium sticker.
        return !LoginManager.getInstance().isPremium() && sticker.isPremium();
    }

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

    /**
     * Distance from P to the line through A and B, or to the segment AB when isSegment is true.
     * Only the perpendicular case is divided by mCurrentScale; the endpoint distances are returned
     * as computed.
     */
    private double linePointDist(org.opencv.core.Point A, org.opencv.core.Point B, org.opencv.core.Point P, boolean isSegment) {

        double dist = distance(A, B); // normalize
        // A zero-length segment has no direction, so this falls back to the distance from A and
        // avoids dividing by zero.
        if (dist == 0)              // line is no line
            return distance(A, P);

        double cp = cross(A, B, P) / dist;

        // For a segment, a positive dot(A, B, P) makes B the nearest point and a positive dot(B,
        // A, P) makes A the nearest; otherwise the perpendicular distance applies.
        if (isSegment) {
            if (dot(A, B, P) > 0)
                return distance(B, P);

            if (dot(B, A, P) > 0)
                return distance(A, P);
        }

        return Math.abs(cp) / (double)(mCurrentScale);
    }

    private void onCameraFxSelected(Filters.Filter filter) {
        // Playback is paused before the animation mode and filter change, and playback is toggled
        // only for a real animation type.
        pausePlayback();
        videoLayerGroupFilter.setAnimationMode(filter.getType().getPosition());
        mGPUImageView.setFilter(getFilter());
        mFragment.enableShareAndUpload(enableSave());
        if (filter.getType() != BaseFilter.FilterType.ANIM_NONE) {
            togglePlay(false);
        }
        showHideSeekBar();
    }

    private void pauseAudio() {
        // Audio is paused only while animating; when not animating it is left as is.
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

    private void performAudioSelected(Uri audioPath, String s) {
        // A null uri keeps the current player and path unchanged.
        if (audioPath == null) {
            return;
        }
        try {
            this.audioPath = audioPath;
            // The previous player is released before its reference is replaced, so only one audio
            // player is ever held.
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
            // Audio loops, unlike overlay videos, and volume is applied only once preparation has
            // finished.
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

    private void prepareInitTools() {
        // Inflating with a null parent drops the root's layout params, so they are set explicitly
        // here.
        mViewReference = LayoutInflater.from(mContext).inflate(R.layout.view_motion_filter_menu, null);
        mViewReference.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout controlButtons = (UiControlButtons) mViewReference.findViewById(R.id.controlButtons);
        blendOptions = (LinearLayout) mViewReference.findViewById(R.id.blendOptions);
        disableOverlayView = mViewReference.findViewById(R.id.disableOverlayView);
        mViewReference.findViewById(R.id.motionOptions).setVisibility(GONE);
        mViewReference.findViewById(R.id.maskOptions).setVisibility(GONE);
        inflateInitControlsUI();
        blendOptions.setVisibility(VISIBLE);
        controlButtons.setVisibility(GONE);
    }

    private void render() {
        // requestRender redraws the GL surface, and invalidate redraws what this layout draws on
        // top of it.
        mGPUImageView.requestRender();
        invalidate();
    }

    private void resetGeometryPoints() {
        // Cleared first so that, when no unlocked geometry exists or the mode is not geometry,
        // every reference ends up null.
        motionPointGeometry = null;
        mInitialMotionPoint = null;
        mCurrentMotionPoint = null;
        if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
            // pick the first unlocked geometry
            for (MotionPoints points : mMotionPoints) {
                // Only the first unlocked geometry in list order becomes the one being edited.
                if (points.isGeometry() && !points.isLocked()) {
                    motionPointGeometry = points;
                    setInitialPoint();
                    return;
                }
            }
        }
    }

    private GPUImageOverlayFilter.VideoLayer selectLayer(float mmDownX, float mmDownY, boolean switchLayer) {

        // Converts a view touch into bitmap pixel coordinates. Example: mViewWidth 1000,
        // accumulated X 0, mZoomCentreX 500, mBitmapWidth 800, scale 1 and mXScaleFactor 1 give
        // origin 500 - 400 = 100, so a touch at x 300 maps to bitmap x 200.
        float xInTermsOfLayerCentre = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f);

        float bitmapOriginX = xInTermsOfLayerCentre - ((mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float bitmapOriginY = yInTermsOfLayerCentre - ((mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        // mmDownX and mmDownY are overwritten with bitmap coordinates, and every later hit test
        // below uses these converted values.
        mmDownX = (mmDownX - bitmapOriginX) / mCurrentScale * mXScaleFactor;
        mmDownY = (mmDownY - bitmapOriginY) / mCurrentScale * mYScaleFactor;
        pointIndex = -1;
        if (isTransformMode() && mCurrentLayer != null) {
            TextureView textureView = mCurrentLayer.textureView;

            // Handle points are normalized, so they are multiplied by the bitmap size. The hit box
            // half-width is (8 / scale) * radius, so the box gets smaller in bitmap units as the
            // user zooms in; at scale 2 it is 4 * radius.
            double count = (double)8/mCurrentScale ;
            for(int i = 0;i< textureView.getPtArray().size();i++) {
                org.opencv.core.Point mPoint = (org.opencv.core.Point) textureView.getPtArray().get(i);
                double widthStart = mPoint.x * mBitmapWidth - count * radius;
                double widthEnd = mPoint.x * mBitmapWidth + count * radius;
                double heightStart = mPoint.y * mBitmapHeight - count * radius;
                double heightEnd = mPoint.y * mBitmapHeight + count * radius;
                // The loop does not stop at the first match, so when boxes overlap the highest
                // matching index wins.
                if (widthEnd >= mmDownX && heightEnd >= mmDownY && widthStart <= mmDownX && heightStart <= mmDownY)
                    pointIndex = i;
            }
        }

        // A handle hit keeps the current layer so it can be dragged. Otherwise the selection is
        // cleared first, so a touch that misses every layer leaves nothing selected.
        if (switchLayer && pointIndex == -1) {
            setmCurrentLayer(null);

            if(isLottieMode() && videoLayerGroupFilter.isLottieAdded()) {
                // Lottie and APNG layers are searched from last to first so the most recently
                // added, topmost layer wins. Lottie is checked before APNG, and APNG before
                // overlay.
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
        // Can return null when no layer is selected; the bottom slider is updated either way.
        setLayerInBottomSlider(mCurrentLayer);
        return mCurrentLayer;
    }
    /**
     * Requires motionPointGeometry to be non-null. End points of every segment are tested, but a
     * start point only for the first segment, and updateStart marks that case. The distance is
     * multiplied by the scale, so the threshold applies in screen units.
     */
    private MotionPoints.MotionPoint selectPoint(int i, int i1) {
        updateStart = false;
        float xInTermsOfLayerCentre = mZoomCentreX - (i - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - (i1 + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f);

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
    /**
     * Returns the first geometry with any segment closer than the threshold, in list order;
     * otherwise null.
     */
    private MotionPoints selectGeometry(int i, int i1) {
        float xInTermsOfLayerCentre = mZoomCentreX - (i - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f);
        float yInTermsOfLayerCentre = mZoomCentreY - (i1 + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f);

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

    /**
     * THRESHOLD_DISTANCE_TO_REMOVE is static and stays 0 until this runs, so hit tests before the
     * first call match only exact touches.
     */
    private void setArrowLength() {
        INIT_SEQUENCE_TIME = BrushRadiusProgressView.getArrowLength(mContext, arrowLengthProgress);
        THRESHOLD_DISTANCE_TO_REMOVE = BrushRadiusProgressView.getThresholdDistance(mContext);
    }

    private void setCurrentLayer(GPUImageOverlayFilter.VideoLayer layer) {
        mCurrentLayer = layer;
    }

    private void setInitialPoint() {
        // New strokes continue from the end point of the last motion point. An empty or missing
        // geometry clears both points.
        if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
            mInitialMotionPoint =
                    getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        } else {
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        }
    }
}
