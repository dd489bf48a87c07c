/*
 * Runs a media trimming view and returns its trimmed output to the caller. onCreate reads the
 * maximum duration and the compression and upload flags from intent extras, and the source from
 * "EXTRA_AUDIO_PATH". It hands these to the layout's timeLine view through IMediaTrimInterface and
 * registers itself as the trim listener. Trim start shows a dialog. Finishing returns RESULT_OK
 * with the output URI and speed. An error shows an alert that closes the activity, and cancel just
 * finishes. Pause and destroy are forwarded to the trimmer.
 */
package com.brinoto.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.managers.SDCardManager;
import com.brinoto.videos.trim.VideoUtils;

public class BrinotoMediaTrimActivity extends AppBaseActivity implements VideoUtils.ITrimListener {
    private IMediaTrimInterface mMediaTrimmer;
    /**
     * Maximum duration from the "param" extra. A value of 0 or below falls back to 160 when passed
     * to the trimmer.
     */
    private int duration = 0;
    private boolean enableProMode = true;
    private boolean enableCompression = false;
    private boolean isUpload = false;

    @Override
    public void onCancelled() {
        hideDialog();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("EXTRA_VIDEO_PATH");
            duration = intent.getIntExtra("param", 0);
            enableProMode = intent.getBooleanExtra("param1", true);
            enableCompression = intent.getBooleanExtra("param2", false);
            isUpload =  intent.getBooleanExtra("param3", false);
        }

        // Although it is stored in destination, this string becomes the source media URI. The
        // output directory comes from SDCardManager instead.
        String destination = intent.getStringExtra("EXTRA_AUDIO_PATH");
        setContentView(R.layout.activity_trimmer_audio);
        // The timeLine view in activity_trimmer_audio must implement IMediaTrimInterface, or this
        // cast throws.
        mMediaTrimmer = (IMediaTrimInterface) findViewById(R.id.timeLine);
        mMediaTrimmer.setMaxDuration(duration > 0 ? duration : 160);
        mMediaTrimmer.enableCompression(enableCompression);
        mMediaTrimmer.setIsUpload(isUpload);
        mMediaTrimmer.getTrimListener(this);
        mMediaTrimmer.setDestinationPath(SDCardManager.getInstance().getDestinationPath());
        mMediaTrimmer.setMediaUri(Uri.parse(destination));
    }

    @Override
    protected void onDestroy() {
        mMediaTrimmer.destroy();
        super.onDestroy();
    }

    @Override
    public void onError(String errorMessage) {
        hideDialog();
        // The application-wide flag is set here and reset to false in onTrimFinished, so it shows
        // how the last trim ended.
        BaseApplication.getInstance().mErrorInSaving = true;
        // Only the exact text "Error:SDCard" selects the SD-card message. Null, empty or any other
        // text gives image_corrupted.
        final int finalMessageID = TextUtils.isEmpty(errorMessage) || !errorMessage.equals("Error:SDCard") ? R.string.image_corrupted : R.string.error_sd_card;

        // The alert is posted to the UI thread, so the dialog is built there whichever thread
        // reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOkayAlert(finalMessageID);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaTrimmer.pause();
    }
    /**
     * Contract that the timeLine view implements so this activity can set it up, control it and
     * read back the chosen speed.
     */
    public interface IMediaTrimInterface {
        void setMediaUri(Uri videoUri);

        void getTrimListener(VideoUtils.ITrimListener listener);

        void setMaxDuration(int maxDuration);

        void pause();

        void destroy();

        void setDestinationPath(String destination);

        float getSpeed();

        void enableProMode(boolean valu);

        void enableCompression(boolean value);

        void setIsUpload(boolean value);

    }
    @Override
    public void onTrimFinished(Uri outputUri) {
        hideDialog();
        BaseApplication.getInstance().mErrorInSaving = false;
        Intent intent = new Intent();
        intent.setData(outputUri);
        // The speed is returned as a float under the "param" key, next to the output URI set as
        // the intent data.
        intent.putExtra("param", mMediaTrimmer.getSpeed());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTrimStarted() {
        showDialog(false);
    }
    @Override
    public void showOkayAlert(int message) {
        // -1 means there is no message. Nothing is shown once the activity is no longer alive.
        if (message == -1 || !isAlive())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        // The dialog cannot be cancelled, so its OK button, which also finishes the activity, is
        // the only way out.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(message));
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void changeFragment(AppBaseFragment Fragment) {

    }

    public void launchProPage() {

    }
}
