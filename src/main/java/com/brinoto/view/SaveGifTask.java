/*
 * Starts a GIF export of one ripple on the shared AnimationController and routes its callbacks
 * back to the overlay view. run switches the controller into recording mode, sets the frame count
 * from the overlay, then hands over the ripple's bitmap, mask and motion filter, the video view,
 * the quality, the duration and the overlay's layer filter. Progress callbacks drive the overlay
 * context's progress display. When the file is saved, the UI is torn down on the overlay's handler
 * and SaveShareActivity is opened with the output path and bitmap size.
 */
package com.brinoto.view;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.AnimationController;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.Utils;

class SaveGifTask implements Runnable{

    final RippleOverlayView overlayView;
    final RipplePointsManager.RippleInstance rippleInstance;
    final VideoGPUImageView videoGPUImageView;
    final int gifQuality;
    final int duration;

    SaveGifTask(RippleOverlayView overlayView, RipplePointsManager.RippleInstance rippleInstance,VideoGPUImageView videoGPUImageView,int quality,int duration) {
        this.overlayView = overlayView;
        this.rippleInstance = rippleInstance;
        this.videoGPUImageView = videoGPUImageView;
        this.gifQuality = quality;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Recording mode and the frame count are set on the shared controller before startSaveGif,
        // so the export starts with them already in place.
        AnimationController.getInstance().enableRecordingMode(true);
        AnimationController.getInstance().setFrameCount(overlayView.mActualFrameCount);
        // The duration is multiplied by 1000 into a long, so a duration of 5 is passed as 5000L.
        AnimationController.getInstance().startSaveGif(rippleInstance.getBitmap(),rippleInstance.getMaskMat(),videoGPUImageView,rippleInstance.getOpenCVMotionFilter(),this.gifQuality,1000L * this.duration , new Interfaces.iFileSavedListener() {
            @Override
            public void onFileSaved(final String output) {

                // The dialog, recording and activity launch are posted to the overlay's handler
                // and run on that handler's thread, not inside the callback itself.
                overlayView.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        overlayView.mContext.hideDialog();
                        overlayView.stopRecording(videoGPUImageView,null);

                        if (overlayView.exportDialog != null) {
                            overlayView.exportDialog.enableExporting();
                        }

                        // The extra keys "param", "WIDTH" and "HEIGHT" are the ones
                        // SaveShareActivity reads; the width and height are used there to size the
                        // video preview.
                        Intent i = new Intent(overlayView.mContext, SaveShareActivity.class);
                        i.putExtra("param", output);
                        i.putExtra("WIDTH", rippleInstance.getBitmap().getWidth());
                        i.putExtra("HEIGHT", rippleInstance.getBitmap().getHeight());
                        overlayView.mContext.startActivity(i);
                    }
                });

                // The media scan is started outside the posted runnable, so it can begin before
                // that runnable has run; its completion listener does nothing.
                Utils.scanMedia(overlayView.mContext,output, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

            }

            @Override
            public void onProgressUpdate(int value) {
                // A value of 42 shows 42 through updateProgress, while 100 or more replaces the
                // bar with the "saving" label.
                if (value < 100) {
                    overlayView.mContext.updateProgress(value);
                } else {
                    overlayView.mContext.resetProgress(overlayView.mContext.getResources().getString(R.string.string_saving));
                }
            }
        },overlayView.videoLayerGroupFilter);
    }
}
