package com.brinoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;

/**
 * Upsell shown when a user who is not premium picks a premium item: it offers the pro page and
 * unlocks nothing by itself. For a premium music track it plays the track as a looping preview
 * while it is shown. The owner's dismiss listener runs when it closes, whichever button was used.
 */
public class GoProWarningDialog extends AlertDialog {

    private static final String TAG = "GoProWarningDialog";

    private Uri mAudioUri;
    private MediaPlayer mPreviewPlayer;

    public GoProWarningDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
    }

    /**
     * Sets the track previewed while the dialog is shown; null for none.
     */
    public void setAudioURI(Uri audioUri) {
        mAudioUri = audioUri;
    }

    /**
     * Shows the upsell. "Go pro" opens the activity's pro page; either button closes the dialog,
     * after which the listener runs. Does nothing while it is already shown.
     */
    public void showDialog(final BaseActivity activity, final OnDismissListener onDismissListener) {
        if (isShowing()) {
            return;
        }
        Context context = getContext();
        setTitle(context.getString(R.string.want_paid_feature_text));
        setMessage(context.getString(R.string.pro_page_popup_refer_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_pro_text), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.launchProPage();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no_thanks), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPreview();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        show();
        startPreview();
    }

    /**
     * Plays the preview track, if any, looping; a track that cannot be played is skipped.
     */
    private void startPreview() {
        stopPreview();
        if (mAudioUri == null) {
            return;
        }
        try {
            mPreviewPlayer = new MediaPlayer();
            mPreviewPlayer.setDataSource(getContext(), mAudioUri);
            mPreviewPlayer.setLooping(true);
            mPreviewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (isShowing()) {
                        mp.start();
                    }
                }
            });
            mPreviewPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot preview " + mAudioUri, e);
            stopPreview();
        }
    }

    private void stopPreview() {
        if (mPreviewPlayer != null) {
            mPreviewPlayer.release();
            mPreviewPlayer = null;
        }
    }
}
