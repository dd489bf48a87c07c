/*
 * A live wallpaper service that plays a looping video file on the wallpaper surface through
 * MediaPlayer. The path and volume flag live on the outer service, so every engine shares them.
 * They are set by a request broadcast, by the start intent, or by the "VideoWallpaper"
 * preferences. Those preferences are read when an engine or surface is created and written once a
 * video has prepared. Playback needs a surface: startVideo does nothing until onSurfaceCreated
 * stores the holder, and the player is released when the surface is destroyed. Outcomes are
 * reported through a response broadcast limited to this package, and a double tap toggles pause.
 */
package com.brinoto.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class BrinoToWallpaperService extends WallpaperService {


    /**
     * Each call to onCreateEngine overwrites this field, so only the newest engine is reachable
     * from onStartCommand.
     */
    private VideoEngine mVideoEngine;

    private String mFile;
    private boolean mIsVolume;
    /**
     * Decides whether a success response is broadcast once the player has prepared.
     */
    private boolean mIsToast = true;


    /**
     * Set by a double-tap pause; while it is true, becoming visible does not restart playback.
     */
    private boolean mPlayerIsPused = false;


    @Override
    public Engine onCreateEngine() {
        mVideoEngine = new VideoEngine();
        return mVideoEngine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoEngine = null;
    }

    class VideoEngine extends Engine {

        private SurfaceHolder mHolder;
        private MediaPlayer mPlayer;
        private GestureDetector mGestureDetector;

        private BroadcastReceiver mVideoReceive = new Receiver();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);


            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_VIDEO_REQUEST);
            // From Android 13 a receiver must declare whether it is exported, and
            // RECEIVER_NOT_EXPORTED keeps other apps' request broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mVideoReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mVideoReceive, intentFilter);
            }

            readSettings();

            mGestureDetector = new GestureDetector(getBaseContext(), new GestureDetectorListener());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mVideoReceive);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mHolder = holder;

            // Settings are read again here because a video may have prepared and been saved since
            // onCreate; a non-empty saved path replaces the current mFile.
            readSettings();

            if (mFile != null) {
                // Resuming from stored state is not a request, so no success response is sent.
                mIsToast = false;
                startVideo(mFile, mIsVolume, false);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the holder makes startVideo return early until a new surface exists; the
            // player is released because its surface is gone.
            mHolder = null;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        // Pauses when hidden; restarts playback when shown again unless paused by double tap
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (mPlayer == null)
                return;
            if (visible == false) {
                mPlayer.pause();
            } else {
                // startVideo builds a fresh player from mFile, so the video restarts from the
                // beginning rather than resuming.
                if (mPlayerIsPused == false)
                    startVideo(mFile, mIsVolume, false);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
        }

        class Receiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null)
                    return;
                // The extras overwrite the shared fields before the check below, so a request with
                // an empty path still replaces mFile and resets both flags to false when their
                // extras are missing.
                mFile = intent.getStringExtra(EXTRA_FILE);
                mIsVolume = intent.getBooleanExtra(EXTRA_VOLUME, false);
                mIsToast = intent.getBooleanExtra(EXTRA_TOAST, false);


                if (mFile == null || mFile.isEmpty()) {
                    // For example, a request with no EXTRA_FILE produces EXTRA_RESPONSE = 101 with
                    // a null file extra.
                    sendResp(EXTRA_RESPONSE, RESP_FAILED_NULL);
                    return;
                }

                startVideo(outerService().mFile, mIsVolume, mIsToast);

            }
        }

        class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {

            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            }

        }

        class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The toggle follows isPlaying, and the flag records only pauses made by a double
                // tap.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayerIsPused = true;
                    } else {
                        mPlayer.start();
                        mPlayerIsPused = false;
                    }
                }
                return super.onDoubleTap(e);
            }

        }

        /**
         * Sends the result code under the given key, together with the current mFile, so the
         * receiver knows which file the result refers to.
         */
        private void sendResp(String extra, int extra_resp) {
            Intent intent = new Intent();
            intent.setAction(ACTION_VIDEO_RESPONSE);
            intent.setPackage(getPackageName());
            intent.putExtra(extra, extra_resp);
            intent.putExtra(EXTRA_FILE, mFile);
            sendBroadcast(intent);
        }

        private void startVideo(String file, boolean isVolume, final boolean isToast) {
            // With no surface, nothing plays and no response is sent; the path stays in mFile for
            // onSurfaceCreated, unless saved settings replace it there.
            if (mHolder == null)
                return;
            try {

                if (mPlayer != null)
                    mPlayer.release();

                mPlayer = new MediaPlayer();
                mPlayer.setSurface(mHolder.getSurface());
                mPlayer.setOnVideoSizeChangedListener(new VideoSizeChangeListener());
                // Runs after prepareAsync completes, so settings are saved only for a file that
                // actually prepared.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        if (isToast)
                            sendResp(EXTRA_RESPONSE, RESP_SUCCESS);
                        player.start();
                        saveSetttings();
                    }
                });
                mPlayer.setDataSource(file);
                mPlayer.setLooping(true);
                // The video's own sound plays only with the volume flag.
                mPlayer.setVolume(isVolume ? 1f : 0f, isVolume ? 1f : 0f);
                // Preparation is asynchronous, and playback starts in onPrepared.
                mPlayer.prepareAsync();

            } catch (Exception e) {
                // Failures from setDataSource or player setup discard the partly built player and
                // report RESP_FAILED_ERROR.
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                sendResp(EXTRA_RESPONSE, RESP_FAILED_ERROR);
            }

        }

        final BrinoToWallpaperService outerService() {
            return BrinoToWallpaperService.this;
        }

    }

    /**
     * A missing or empty saved path leaves both mFile and mIsVolume unchanged.
     */
    private void readSettings() {
        SharedPreferences preferences = getSharedPreferences("VideoWallpaper", MODE_MULTI_PROCESS);
        String path = preferences.getString("path", null);
        boolean isVolume = preferences.getBoolean("volume", false);
        if (path != null && !path.isEmpty()) {
            mFile = path;
            mIsVolume = isVolume;
        }
    }

    /**
     * Persists the shared path and volume flag; apply writes asynchronously.
     */
    private void saveSetttings() {
        if (mFile != null) {
            SharedPreferences.Editor setting = getSharedPreferences("VideoWallpaper", MODE_MULTI_PROCESS).edit();
            setting.putString("path", mFile);
            setting.putBoolean("volume", mIsVolume);
            setting.apply();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras are taken only when no engine has a surface yet; if an engine is already showing
        // video, the intent's values are ignored.
        if (mVideoEngine == null || mVideoEngine.mHolder == null) {
            if (intent != null) {
                mFile = intent.getStringExtra(EXTRA_FILE);
                mIsVolume = intent
                        .getBooleanExtra(EXTRA_VOLUME, false);
            }

            startVideoFirst();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    public static final String ACTION_VIDEO_REQUEST = "me.craftsapp.video.request";
    public static final String ACTION_VIDEO_RESPONSE = "me.craftsapp.video.response";

    public static final String EXTRA_FILE = "extra_file";
    public static final String EXTRA_VOLUME = "extra_volume";
    public static final String EXTRA_RESPONSE = "extra_response";
    public static final String EXTRA_TOAST = "extra_toast";


    /**
     * Values of EXTRA_RESPONSE; this service sends only RESP_SUCCESS, RESP_FAILED_NULL and
     * RESP_FAILED_ERROR.
     */
    public static final int RESP_SUCCESS = 100;

    /**
     * 101 is sent for a null or empty requested path, and 102 when player setup throws.
     */
    public static final int RESP_FAILED_NULL = 101;
    public static final int RESP_FAILED_ERROR = 102;
    public static final int RESP_FAILED_INIT = 103;


    /**
     * Passes the current shared values to the tracked engine; it does nothing when no engine
     * exists.
     */
    private void startVideoFirst() {
        if (mVideoEngine != null)
            mVideoEngine.startVideo(mFile, mIsVolume, mIsToast);
    }

}
