/*
 * Shows a finished GIF or MP4 and lets the user save a copy of it or share it. onCreate reads the
 * path and size from the intent and treats a path containing ".mp4" as video, which is played in a
 * VideoView fitted to the preview area; anything else is loaded as a GIF with Glide. A save or
 * share click records which one it was, pauses playback, shows a dialog and copies the file on a
 * background thread. onProcessingCompleted then runs on the main thread to hide the dialog, scan
 * the copy, and either show a toast or share the copy. isPaused is kept in step by pausePlayer and
 * resumePlayer and read by the tap toggle, looping and lifecycle callbacks.
 */
package com.brinoto.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinoto.R;
import com.brinoto.activities.AppBaseActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveShareActivity extends AppBaseActivity implements View.OnClickListener {

    private ImageView imgGif, imgPlay;
    private TextView btnShare, btnSave, tvTitle, btnWatchVideo;
    private VideoView simpleExoPlayerView;
    private View playView;
    /**
     * The source width and height come from the intent extras and default to 0 when absent.
     */
    private int mWidth;
    private int mHeight;
    private String filePath;
    private boolean isVideo = false;
    /**
     * True while a share, rather than a plain save, is in progress; cleared in
     * onProcessingCompleted before the share starts.
     */
    private boolean mShare = false;
    /**
     * Set by pausePlayer even for GIFs, where no player is touched.
     */
    private boolean isPaused;

    /**
     * The copy runs on a new thread so file I/O stays off the main thread; videos go through
     * saveVideo and GIFs are copied to a fresh file from Utils.getNewGifFile.
     */
    private void appendAndSave() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isVideo) {
                    File videoFile = new File(filePath);
                    saveVideo(videoFile);
                } else {
                    File fileSaveThread = new File(filePath);
                    File saveTo = Utils.getNewGifFile();
                    try {
                        copyAndSave(fileSaveThread, saveTo);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The application-wide error flag is set here and cleared again in
                        // onProcessingCompleted when a later copy succeeds.
                        BaseApplication.getInstance().mErrorInSaving = true;
                        showOkayAlert(R.string.generic_error);
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the source to saveTo in 1024-byte chunks and reports the saved path. Both streams are
     * closed in finally blocks, the output first and then the input, whether or not the copy
     * throws.
     */
    private void copyAndSave(File fileSaveThread, File saveTo) throws IOException {
        InputStream in = new FileInputStream(fileSaveThread);
        try {
            OutputStream out = new FileOutputStream(saveTo);
            try {

                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                onProcessingCompleted(saveTo.getAbsolutePath());
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void onProcessingCompleted(final String outputPath) {
        // The copy reports from a background thread, so completion is posted to the main looper
        // before any dialog, toast or activity work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().mErrorInSaving = false;
                hideDialog();
                Utils.scanMedia(SaveShareActivity.this, outputPath, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
                if (!mShare) {
                    if (isVideo){
                        Toast.makeText(SaveShareActivity.this,getString(R.string.video_saved),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(SaveShareActivity.this,getString(R.string.gif_saved),Toast.LENGTH_SHORT).show();
                    }
                    checkAndShowRatePopup();
                } else {
                    // mShare is reset before sharing, so a later save click is not handled as a
                    // share.
                    mShare = false;
                    shareFile(outputPath);
                }
            }
        });
    }

    @Override
    public void changeFragment(AppBaseFragment fragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_save_share_popup);
        imgGif = findViewById(R.id.imgGif);
        imgPlay = findViewById(R.id.imgPlay);
        playView = findViewById(R.id.playView);

        findViewById(R.id.btnCancel).setOnClickListener(SaveShareActivity.this);
        tvTitle = findViewById(R.id.tvTitle);
        btnShare = findViewById(R.id.btnShare);
        btnSave = findViewById(R.id.btnSave);
        btnWatchVideo = findViewById(R.id.btnWatchVideo);
        simpleExoPlayerView = findViewById(R.id.simpleExoPlayerView);
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{btnSave, btnShare});
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{btnWatchVideo});
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvTitle});
        findViewById(R.id.viewSave).setOnClickListener(SaveShareActivity.this);
        findViewById(R.id.viewShare).setOnClickListener(SaveShareActivity.this);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("param");
        mWidth = getIntent().getIntExtra("WIDTH", 0);
        mHeight = getIntent().getIntExtra("HEIGHT", 0);
        // The media type is chosen only by whether the path contains ".mp4".
        isVideo = filePath.contains(".mp4");

        if (isVideo) {
            // Queued on imgGif so its width and height are read once the view has been laid out,
            // rather than during onCreate when they may still be 0.
            imgGif.post(new Runnable() {
                @Override
                public void run() {
                    simpleExoPlayerView.setVisibility(View.VISIBLE);
                    // The player stays invisible until onPrepared sets its alpha back to 1.
                    simpleExoPlayerView.setAlpha(0f);

                    // fit the video into the preview area, keeping its aspect ratio
                    float aspectRatio = (float) mWidth / mHeight;
                    int maxHeight = imgGif.getHeight();
                    int maxWidth = imgGif.getWidth();

                    ViewGroup.LayoutParams layoutParams = simpleExoPlayerView.getLayoutParams();

                    // For a 1920x1080 source in a 900x1000 area, the ratio is about 1.78, so
                    // height 1000 gives width 1777, which is too wide; the result is 900x506. For
                    // 1080x1920, the ratio is 0.5625, so width 900 gives height 1600, which is too
                    // tall; the result is 562x1000.
                    if (aspectRatio > 1) {
                        layoutParams.height = maxHeight;
                        layoutParams.width = (int)(maxHeight * aspectRatio);

                        if (layoutParams.width > maxWidth) {
                            layoutParams.width = maxWidth;
                            layoutParams.height = (int)(maxWidth / aspectRatio);
                        }
                    } else {
                        layoutParams.width = maxWidth;
                        layoutParams.height = (int)(maxWidth / aspectRatio);

                        if (layoutParams.height > maxHeight) {
                            layoutParams.width = (int)(maxHeight * aspectRatio);
                            layoutParams.height = maxHeight;
                        }
                    }

                    simpleExoPlayerView.setLayoutParams(layoutParams);
                    // playView gets the same size so its tap area matches the video.
                    playView.setLayoutParams(layoutParams);

                    startPlay();
                }
            });
        } else {
            imgGif.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.GONE);
            Glide.with(this).asGif().load(filePath).apply(new RequestOptions().placeholder(R.drawable.placeholder_brinoto)).into(imgGif);
        }

        btnWatchVideo.setVisibility(View.INVISIBLE);
    }

    /**
     * The listeners are registered before start so that preparation, completion and errors are all
     * handled.
     */
    private void startPlay() {
        simpleExoPlayerView.setVideoURI(Uri.parse(filePath));
        simpleExoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                simpleExoPlayerView.setAlpha(1f);
                // Tapping to pause or resume is only wired up once the player is prepared.
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPaused) {
                            resumePlayer();
                        } else {
                            pausePlayer();
                        }
                    }
                });
            }
        });


        simpleExoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The video loops by restarting on completion, unless it is paused.
                if (!isPaused) {
                    simpleExoPlayerView.start();
                }

            }
        });

        simpleExoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (simpleExoPlayerView != null) {
                    simpleExoPlayerView.stopPlayback();
                }
                return false;
            }
        });

        simpleExoPlayerView.start();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSave:
            case R.id.btnShare:
            case R.id.viewShare:
            case R.id.viewSave:

                // Share ids set mShare to true and save ids set it to false; both paths then run
                // the same copy.
                mShare = view.getId() == R.id.btnShare || view.getId() == R.id.viewShare;

                // Playback is paused while the copy runs behind the dialog.
                pausePlayer();
                showDialog(true);
                appendAndSave();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (simpleExoPlayerView != null) {
            try {
                simpleExoPlayerView.stopPlayback();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // pausePlayer leaves isPaused true, so onResume restarts playback after any pause,
        // including one made by tapping.
        if (!isPaused ) {
            pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isPaused) {
            resumePlayer();
        }
    }

    /**
     * Only for video does this touch the player and show the play icon; the flag is set in every
     * case.
     */
    private void pausePlayer() {

        if (isVideo) {
            if (simpleExoPlayerView != null) {
                simpleExoPlayerView.pause();
            }

            imgPlay.setImageResource(R.drawable.ic_play_24px);
            imgPlay.setVisibility(View.VISIBLE);
        }

        isPaused = true;
    }

    private void resumePlayer() {

        if (isVideo) {


            if (simpleExoPlayerView != null) {
                simpleExoPlayerView.start();
            }

            imgPlay.setImageResource(R.drawable.ic_pause_24px);
            imgPlay.setVisibility(View.GONE);
        }

        isPaused = false;

    }

    /**
     * Copies the video to a new file from Utils.getNewVideoFile(false), with the same error flag
     * and alert as the GIF path.
     */
    private void saveVideo(File videoFile) {

        try {
            copyAndSave(videoFile, Utils.getNewVideoFile(false));
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().mErrorInSaving = true;
            showOkayAlert(R.string.generic_error);
        }
    }

    /**
     * Shares through a FileProvider content URI with read permission granted, typed as video or
     * GIF; if the file does not exist, nothing happens.
     */
    private void shareFile(String outputPath) {
        File file = new File(outputPath);
        if (file.exists()) {

            Uri uri = FileProvider.getUriForFile(this, BaseApplication.getInstance().getFileProviderPath(), file);

            ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(this);
            shareIntent.setStream(uri);
            shareIntent.setType(isVideo ? "video/*" : "image/gif");
            this.startActivity(shareIntent.getIntent().setAction(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
