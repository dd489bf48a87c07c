/*
 * Adapts a RippleOverlayView, created in the constructor with no attributes, to the BaseView
 * interface used by the editing fragment. Most calls, from bitmap and GPU view setup to playback,
 * seek-bar listeners, drafts and sharing, are passed straight to that overlay. Undo, redo,
 * onPause, onDestroy and toggleZoom first run the base implementation and then the overlay's.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.Post;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.view.customviews.LockedSeekBar;

public class RippleFilterView extends BaseView  {

    private RippleOverlayView mRippleOverlayView;

    public RippleFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
        mRippleOverlayView = new RippleOverlayView(context, null);
    }

    @Override
    public View getPopulatedView() {
        return mRippleOverlayView.getPopulatedView();
    }

    @Override
    public View getOverlappingView() {
        return mRippleOverlayView.getOverlappingView();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mRippleOverlayView.setBitmap(bitmap);
    }

    @Override
    public boolean enableErase() {
        return mRippleOverlayView.enableErase();
    }

    @Override
    public boolean isSaved() {
        return mRippleOverlayView.isSaved();
    }

    @Override
    public void setGPUImageView(VideoGPUImageView gpuImageView) {
        mRippleOverlayView.setGPUImageView(gpuImageView);
    }

    @Override
    public boolean onBackPressed() {
        // Unsaved overlay edits prompt a save request through the fragment, which must be an
        // EditFragment for the cast; otherwise the host is finished. The press is reported as
        // handled in both cases.
        if (enableSave()) {
            ((EditFragment) mFragment).askToSaveEdits(true);
        } else {
            mContext.finish();
        }
        return true;
    }

    @Override
    public void notifyOnResume(boolean shouldPlay) {
        if (mRippleOverlayView != null) {
            mRippleOverlayView.notifyOnResume(shouldPlay);
        }
    }

    @Override
    public void redo() {
        super.redo();
        mRippleOverlayView.redo();
    }

    @Override
    public void undo() {
        super.undo();
        // The base undo runs first, then the overlay undoes its own step with a null argument.
        mRippleOverlayView.undo(null);
    }

    @Override
    public boolean togglePlayPause() {
        return mRippleOverlayView.togglePlay();
    }

    @Override
    public boolean toggleMuteUnMute() {
        return mRippleOverlayView.toggleMuteUnMute();
    }

    @Override
    public boolean togglePan() {
        if (mRippleOverlayView != null)
            return mRippleOverlayView.togglePan();
        // Falls back to the base pan toggle only when there is no overlay.
        return super.togglePan();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRippleOverlayView != null)
            mRippleOverlayView.onPause();
    }

    @Override
    public void performInappData(Uri inapp) {
        mRippleOverlayView.performInappData(inapp);
    }

    @Override
    public void saveShare() {
        mRippleOverlayView.share();
    }

    public void initFrameCount() {
        mRippleOverlayView.initFrameCount();
    }

    /**
     * Reports whether the overlay has edits to save; onBackPressed uses this to choose between
     * prompting and finishing.
     */
    public boolean enableSave() {
        return mRippleOverlayView.enableSave();
    }

    public void launchSavePage(boolean savePage) {
        mRippleOverlayView.launchSavePage(savePage);
    }

    public void pauseAndPlay() {
        mRippleOverlayView.pauseAndPlay();
    }

    @Override
    public void reset() {
        mRippleOverlayView.reset();
    }

    public void handleStopAnimationUi() {
        mRippleOverlayView.handleStopAnimationUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRippleOverlayView.onDestroy();
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // The base toggle runs first, so isZoomMode already reflects the new mode; overlay
        // selection is turned off while zoom is on.
        mRippleOverlayView.toogleViewSelection(!isZoomMode());
    }

    public LockedSeekBar.OnSeekbarChangeListener getSeekBarChangeListener() {
        return mRippleOverlayView.getSeekBarChangeListener();
    }



    public Interfaces.OnProgressUpdateListener getProgressUpdateListener() {
        return mRippleOverlayView.getProgressUpdateListener();
    }

    public LockedSeekBar.OnSeekbarFinalValueListener getFinalSeekBarChangeListener() {
        return mRippleOverlayView.getFinalSeekBarChangeListener();
    }

    public void saveDraft(Interfaces.iProcessingCompleteListener listener) {
        // The overlay saves the draft, and the listener is handed on to it unchanged.
        mRippleOverlayView.saveDraft(listener);
    }

    public boolean isMotionPointDrawn() {
        return mRippleOverlayView.isMotionPointsDrawn();
    }

    public void setPost(Post mPost) {
        mRippleOverlayView.setPost(mPost);
    }
}
