package com.brinoto.view;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.brinoto.enums.TouchMode;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.login.LoginManager;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.AndOrAudioMediaPlayer;
import com.brinoto.view.customviews.LockedSeekBar;
import java.util.ArrayList;
import java.util.Iterator;
import org.opencv.core.MatOfPoint2f;

/**
 * Editing view that rebuilds a saved post's motion points and layers on the GPU video view, and
 * keeps the fragment's buttons and seek bars in step with the current mode.
 */
class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>, Response.ErrorListener, View.OnTouchListener,VideoGPUImageRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, HorizOverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener   {
    protected VideoGPUImageView mGPUImageView;
    protected int mViewWidth;
    protected int mViewHeight;
    protected TouchMode mTouchMode = TouchMode.IGNORE;
    private Post mPost;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private EditFragment mFragment;
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private OpenCVMotionFilter mMotionFilter;
    private float mCurrentScale = 1;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    private ArrayList<MotionPoints> mMotionPoints;
    private ScaleUtils mScaleUtils;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private int length;
    private boolean mSound = true;
    private boolean isFirstTime = true;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private HorizOverlayView horizOverlayView;
    private RippleMaskView mRippleMaskView;
    private float finalUpdatedScale = 1;

    /**
     * Syncs the bottom slider's selection with a layer chosen on the video. A null layer clears
     * the selection, but only in the APNG, sticker or overlay edit views. In the non-edit views
     * nothing changes.
     */
    private void setLayerInBottomSlider(GPUImageOverlayFilter.VideoLayer videoLayer) {
        if (videoLayer == null) {
            if (horizOverlayView != null && (horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT || horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT || horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT)) {
                horizOverlayView.setSelectedApngLayer(null);
                horizOverlayView.setEditViewSelection(null, false);
                horizOverlayView.setEditToolsVisibility();
            }
        } else {
            // The index counts entries in the edit list, so it must match the adapter position in
            // the edit RecyclerView.
            int index = -1;
            if (horizOverlayView != null && horizOverlayView.getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
                Iterator apngIterator = horizOverlayView.getmEditModeArrayList().iterator();

                while(apngIterator.hasNext()) {
                    GPUImageOverlayFilter.VideoLayer overlay = (GPUImageOverlayFilter.VideoLayer)apngIterator.next();
                    ++index;
                    if (overlay.getUuid() == videoLayer.getUuid()) {
                        // This returns null for a position that has no bound view holder. In that
                        // case the selection is left unchanged, but the search still stops at the
                        // matching layer.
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
    private void setMetadata(){
        if(mPost != null) {
            if (mPost.getMetadata().adjustment != null) {
                videoLayerGroupFilter.setAdjustment(mPost.getMetadata().adjustment);
            }

            // Centre of the drawn bitmap in view pixels. The accumulated pan is scaled by half the
            // view size. Y is subtracted, so a positive accumulated Y moves the image up on
            // screen.
            float left = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
            float top = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

            // Top-left corner of the drawn bitmap. For example, a centre X of 540, a bitmap width
            // of 1000, a scale of 1 and an X scale factor of 2 give x = 540 - 500 / 2 = 290.
            float x = left - ((mBitmapWidth / 2.0f) * mCurrentScale) / mXScaleFactor;
            float y = top - ((mBitmapHeight / 2.0f) * mCurrentScale) / mYScaleFactor;


            // Initial and final dynamic points are "x,y" entries separated by "|". They are paired
            // by index, so the two strings must hold the same number of entries in the same order.
            String initialpoints= mPost.getMetadata().getDynamicInitialPoints();
            String startpoints= mPost.getMetadata().getDynamicFinalPoints();
            if(!TextUtils.isEmpty(initialpoints)) {
                String[] pointsInitial = initialpoints.split("\\|");
                String[] pointsFinal = startpoints.split("\\|");
                for (int i = 0; i < pointsInitial.length; i++) {
                    String[] initialPoints = pointsInitial[i].split(",");
                    String[] endPoints = pointsFinal[i].split(",");
                    // An entry with an empty coordinate is skipped rather than parsed.
                    if (TextUtils.isEmpty(initialPoints[0]) || TextUtils.isEmpty(initialPoints[1]) || TextUtils.isEmpty(endPoints[0]) || TextUtils.isEmpty(endPoints[1]))
                        continue;
                    // Stored values are divided by finalUpdatedScale to get bitmap coordinates.
                    // The OpenCV filter uses these values, while the on-screen markers use the
                    // view coordinates mapped below.
                    double valueX = Double.valueOf(initialPoints[0]) / finalUpdatedScale;
                    double valueY = Double.valueOf(initialPoints[1]) / finalUpdatedScale;
                    double endValueX = Double.valueOf(endPoints[0]) / finalUpdatedScale;
                    double endValueY = Double.valueOf(endPoints[1]) / finalUpdatedScale;
                    org.opencv.core.Point p1 = new org.opencv.core.Point(valueX, valueY);
                    org.opencv.core.Point p2 = new org.opencv.core.Point(endValueX, endValueY);

                    // Maps bitmap coordinates into view pixels. Continuing the example, a stored X
                    // of 400 with a scale of 1 gives 290 + 400 / 2 = 490.
                    float iniX = x + ((float) valueX) / mXScaleFactor;
                    float endX = x + ((float) endValueX) / mXScaleFactor;
                    float iniY = y + ((float) valueY) / mXScaleFactor;
                    float endY = y + ((float) endValueY) / mXScaleFactor;

                    // A pair is dropped, and never reaches the motion filter, if either end falls
                    // outside the drawn bitmap. In the example, that range runs from 290 to 540 +
                    // 250 = 790.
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

            // Geometry groups are separated by "~". Each group is a "|"-separated chain of points,
            // and each pair of neighbouring points becomes one segment.
            String allpoints= mPost.getMetadata().getGeometryPoints();
            if(!TextUtils.isEmpty(allpoints)) {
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
                        // The segment ending at the second point starts the group and flags it as
                        // geometry. Later segments are added to that same entry, so one group
                        // becomes a single MotionPoints.
                        if(i==1) {
                            valuesNew = new MotionPoints(valuesN);
                            valuesNew.setGeometry(true);
                        }
                        else {
                            valuesNew.addMotionPoint(valuesN);
                        }

                    }
                    // A group is added only if its first segment passed the checks above.
                    if (valuesNew!=null) {
                        mMotionPoints.add(valuesNew);
                    }
                }
            }
            // Static points are single "x,y" entries. Each one is stored with the same start and
            // end point and flagged as a stab point, so it stays fixed.
            String staticPoints= mPost.getMetadata().getStaticPoints();
            if(!TextUtils.isEmpty(staticPoints)) {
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

            // Runs after every dynamic, geometry and static point has been handed to the filter,
            // so the play triangulation covers all of them.
            mMotionFilter.applyPlayDelauney(0);

            mFragment.enableShareAndUpload(enableSave());
            int frameLength = Integer.parseInt(mPost.getMetadata().getFrameLength());
            int speedModel = initSpeed(frameLength);
            // Speeds above 4 are capped at 4 unless the user is premium.
            if(speedModel>4 && !LoginManager.getInstance().isPremium()){
                speedModel=4;
            }
            mFragment.setSpeed(speedModel);
            initFrameCount();
            invalidateView();

            // Layer restoration runs 100 ms later on the main looper, after the speed, frame count
            // and redraw above.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFragment.showHidePlay(true);
                    checkAndEnableMaskMode();
                    // A saved overlay path takes precedence. When it is set, the overlay list, the
                    // APNG list and the animation mode are all skipped.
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

                                    // The type is compared case-insensitively with the APNG view
                                    // type. Any other type is loaded as a Lottie layer.
                                    if (apng.videoLayerType.equalsIgnoreCase(GPUImageOverlayFilter.VIEW_TYPE.APNG.toString())) {
                                        addPNGLayer(apng);

                                    } else {
                                        addLottieLayer(apng);
                                    }

                                }

                                // One render is requested after all APNG and Lottie layers have
                                // been added, not one per layer.
                                mGPUImageView.requestRender();

                            }

                        }
                        // The animation mode, speed and tilt are applied only for a positive mode,
                        // and the filter is then set again so the change takes effect.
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

    /**
     * Sound on plays at full volume on both channels. Sound off mutes both channels. Nothing
     * happens until an audio player exists.
     */
    private void setVolume() {
        if(audioPlayerInternal!=null) {
            if (mSound) {
                audioPlayerInternal.setVolume(1,1);
            } else {
                audioPlayerInternal.setVolume(0,0);
            }
        }
    }

    /**
     * Updates undo, redo, seek bar, play and mute controls for the current mode.
     */
    private void showHideButtons(boolean visible) {
        // The first call only shows the seek bar, hides play and returns early. The play and mute
        // updates at the end are skipped on that call.
        if(isFirstTime){
            isFirstTime=false;
            showHideSeekBar();
            mFragment.showHidePlay(false);
            return;
        }
        // Mask mode takes its undo and redo state from the mask view rather than from this view.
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

            // Tool modes never show undo or redo. The seek bar is shown only in the OVERLAY and
            // EFFECTS touch modes.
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
                    // Even when the controls are being hidden, overlay and APNG modes keep their
                    // seek bar.
                    if(isOverlayMode()||isAPNGMode()){
                        showHideSeekBar();
                    }else {
                        mFragment.hideSeekBar();
                    }
                    mFragment.hideTwoWaySlider();
                }
                // Outside animation mode, undo and redo stay hidden whatever the value of visible.
                if(!isAnimationMode()){
                    mFragment.showHideRedo(false);
                    mFragment.showHideUndo(false);
                }
            }
        }
        mFragment.showHidePlay(isPlayeButtonEnable());
        // Mute is shown only when an audio player exists, and only in audio mode or in a mode that
        // is not tools, overlay, APNG or animation.
        mFragment.showHideMuteUnMute(audioPlayerInternal!=null && (isAudio() || !(isTools()||isOverlayMode()||isAPNGMode()||isAnimationMode())));

    }

}
