package com.brinoto.view;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.scalablevideo.ScalableType;
import com.brinoto.scalablevideo.ScalableVideoView;

import java.io.IOException;

/**
 * The premium upsell of the sticker store: {@link GoProWarningDialog} with the pro page's
 * promotional video playing, muted and looping, under the text. The video's player is released
 * when the dialog closes (the view leaves the window) and made anew on the next show.
 */
public class GoProWarningDialogVideo extends GoProWarningDialog {

    private ScalableVideoView mVideoView;

    public GoProWarningDialogVideo(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void showDialog(BaseActivity activity, OnDismissListener onDismissListener) {
        if (isShowing()) {
            return;
        }
        if (mVideoView == null) {
            mVideoView = new ScalableVideoView(activity);
            int height = (int) (180 * activity.getResources().getDisplayMetrics().density);
            mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(mVideoView);
            setView(frame);
        }
        super.showDialog(activity, onDismissListener);
        startVideo();
    }

    private void startVideo() {
        try {
            mVideoView.setRawData(R.raw.video_propage);
            mVideoView.setScalableType(ScalableType.CENTER_CROP);
            mVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.setLooping(true);
                    mVideoView.setVolume(0, 0);
                    if (isShowing()) {
                        mVideoView.start();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
