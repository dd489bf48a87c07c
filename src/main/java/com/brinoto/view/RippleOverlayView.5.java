package com.brinoto.view;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.dialog.AddAudioDialogFrament;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.models.MotionPoints;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.customviews.UiControlTools;
import com.brinoto.view.sliderbox.DismissableSliderView;
import java.util.ArrayList;

class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener, VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {

    /**
     * The selection handler compares this against the truncated distance between touch points. It
     * acts as the minimum drag length, in view pixels, before a new motion point is appended.
     */
    private int INIT_SEQUENCE_TIME;
    protected TouchMode mTouchMode = TouchMode.IGNORE;
    protected TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    protected TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    protected VideoGPUImageView mGPUImageView;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    protected int mViewWidth;
    protected int mViewHeight;

    private TouchMode mSelectedRippleType = TouchMode.CONTINUOUS;
    private ScaleUtils mScaleUtils;
    private RippleMaskView mRippleMaskView;
    private HorizOverlayView horizOverlayView;

    private int mSelectedUiButton = -1;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private int mFirstPointerId = -1;
    private PointF mLastDrawPoint = new PointF(0, 0);
    BaseActivity mContext;
    private EditFragment mFragment;

    private boolean isPointSelectionOn = false;
    private android.graphics.Point mSelectedPoint;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private boolean isDragInProgress = false;

    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private float mCurrentScale = 1;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;

    private boolean mSound = true;
    private boolean isTransformEnable = true;
    private int arrowLengthProgress = 30;
    private DismissableSliderView rippleTypeSliderView = null;
    private View mViewReference;
    private org.opencv.core.Point mInitialMotionPoint;
    private org.opencv.core.Point mCurrentMotionPoint;
    /**
     * Both lists hold tasks with the newest at index 0.
     */
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private boolean enabletoolPlay;

    /**
     * A Task holds one stroke's recorded motion points and is the unit for undo and redo.
     */
    static class Task {
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        private MotionPoints.MotionPoint motionPoint;

        private boolean isErase;

        private boolean isUpdate;

        public Task() {
        }

    }

    private Task task;

    private AddAudioDialogFrament addAudioDialogFrament;

    private UiControlTools animationOptionUIControls;

    /**
     * Every event, whatever its action, first overwrites the selected point and mCurrentX/Y with
     * the raw touch position.
     */
    private boolean handleSelectionTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mSelectedPoint = new android.graphics.Point(x, y);
        isPointSelectionOn = true;
        mCurrentX = x;
        mCurrentY = y;
        // Masking removes the pointer index bits. Secondary-pointer actions reach the default
        // branch and only cause a redraw.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                task = new Task();
                onTouchDown();
                // In stabilize mode a zero-length point is recorded where the finger lands. Motion
                // sequences wait until the finger moves.
                if (mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
                appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                isPointSelectionOn = false;
                // A stroke that produced no motion points is not pushed, and the undo list keeps
                // the newest stroke at index 0.
                if (task != null && task.motionPoints.size() > 0) {
                    taskArrayList.add(0, task);
                }
                // Redo history is cleared on every lift, including lifts that added no stroke.
                redoTaskArrayList.clear();
                task = new Task();

                // The toolbar is refreshed after the lists change, so the share, undo and redo
                // buttons reflect the new state.
                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());

                mCurrentMotionPoint = null;

                break;
            case MotionEvent.ACTION_MOVE:
                // This is the centre of the displayed bitmap in view coordinates. Y is subtracted
                // because the accumulated translation grows upward while view Y grows downward.
                // Example: zoom centre 540, view width 1080 and accumulated X 0.1 give 540 + 0.1 *
                // 540 = 594.
                float heightcentrePoint = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2f);
                float widthcentrePoint = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2f);
                // touches outside the displayed bitmap are ignored without redrawing
                if (x < heightcentrePoint - (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor) || y < widthcentrePoint - (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor)
                        || x > (heightcentrePoint + (mBitmapWidth / 2f) * mCurrentScale / mXScaleFactor)
                        || y > (widthcentrePoint + (mBitmapHeight / 2f) * mCurrentScale / mYScaleFactor)) {
                    // mSelectedPoint and mCurrentX/Y were already updated above.
                    // mCurrentMotionPoint keeps the last in-bounds position, which the ACTION_UP
                    // branch then appends.
                    return true;
                }

                mCurrentMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());

                // This handles a move that arrives before any ACTION_DOWN has set an anchor.
                if (mInitialMotionPoint == null) {
                    mInitialMotionPoint = new org.opencv.core.Point(event.getX(), event.getY());
                }

                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    // The distance is cut to an int before the test, so 20.9 counts as 20 and does
                    // not pass a threshold of 20. Once a point is appended, the anchor moves to
                    // the current position, so appended points stay at least that spacing apart.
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

    /**
     * The scale detector sees every event before the drag logic runs, so pinch zoom works
     * alongside one-finger panning.
     */
    private boolean handleZoomMode(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops panning, and panning does not resume until the next
                // ACTION_DOWN.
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
                // The pan offset is committed only for a one-finger drag. A second finger clears
                // the flag, so a pinch gesture commits nothing.
                if (isDragInProgress) {
                    mScaleUtils.setCurrentTranslation(mCurrentX, mCurrentY);
                }
                isDragInProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with a second finger down are left to the scale detector, so a pinch never
                // pans.
                if (!isDragInProgress || event.getPointerCount()>1) {
                    return true;
                }

                int pointerIndexmove = event.findPointerIndex(mFirstPointerId);
                // For ACTION_MOVE, getActionIndex() is always 0. The move is therefore used only
                // while the tracked first pointer sits at index 0, and findPointerIndex returns -1
                // once that pointer has gone.
                if (event.getActionIndex() != pointerIndexmove) {
                    return true;
                }

                int x, y;
                x = (int) event.getX(pointerIndexmove);
                y = (int) event.getY(pointerIndexmove);

                // mLastDrawPoint is set only on ACTION_DOWN, so dx and dy are the total offset of
                // this drag, not the step since the previous move.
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
                                // The dialog is shown only while the activity is still alive.
                                if (mContext.isAlive()) {
                                    addAudioDialogFrament.show();
                                }
                                break;
                            case TOUCH_SOUND_ON:
                            case TOUCH_SOUND_OFF:
                                // ON and OFF both flip the current mSound, so the reported mode is
                                // never read.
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
        // If no view is produced, the current toolbar content and touch mode stay as they were.
        if (v != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(v);
            CustomAnim.showSlider(mFragment);
        }

    }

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
                        // Events that carry FILTER_NONE are ignored.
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
                // The adjustment type is reset to BRIGHTNESS on dismiss, so the panel reopens on
                // brightness.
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
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dissmisableSlider);
            // The slider container height is forced to 120dp for the adjustment panel.
            layout.getLayoutParams().height = Utils.dpToPx(120);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.TOUCH_ADJUST;
            showHideButtons(true);
            invalidateView();
        }
    }

    private void inflateAnimateOptionsView() {
        rippleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                // Building this panel has side effects: play is enabled, the button selection is
                // reset and the current layer is cleared.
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

                        // Mask modes do not return here. They fall through to the code below,
                        // which sets the tool mode again, updates mLastMotionTouchMode and resets
                        // geometry points.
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

                        // Choosing zoom again while zoom is active changes nothing. Every other
                        // mode resets geometry points and redraws.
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
                // On dismiss, the motion progress view goes back to the arrow length value.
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
                // When no layer is passed, the panel is built without an edit layer.
                if (inlayer != null) {
                    horizOverlayView.setEditLayer(inlayer, listener);
                }
                // Image transforms stay disabled while the APNG panel is open and are re-enabled
                // on dismiss.
                isTransformEnable = false;

                return horizOverlayView.getPopulatedView();

            }

            @Override
            public void onDismiss() {
                isTransformEnable = true;
                slideUpDownMenuOptions(0);

                // If no APNG layers remain, the panel dismisses fully. Otherwise it switches to
                // APNG edit mode with playback paused.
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
        // Elevated mode is enabled even when no view is produced.
        rippleTypeSliderView.enableElevatedMode();
        if (v != null) {
            // The APNG panel uses the second slider, not the primary bottom toolbar slider.
            mFragment.getBottomToolbarSlider2().removeAllViews();
            mFragment.getBottomToolbarSlider2().addView(v);
            CustomAnim.showSlider2(mFragment);
            mTouchMode = TouchMode.TOUCH_APNG;
            showHideSeekBar();
            invalidateView();
        }
    }

}
