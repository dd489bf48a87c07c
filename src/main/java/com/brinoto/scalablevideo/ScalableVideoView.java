package com.brinoto.scalablevideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video view on a TextureView played by its own MediaPlayer, which can fit the video by a
 * {@link ScalableType} (for example cropping it to fill the view). Playback calls made before the
 * player is prepared, or after it was stopped, are ignored instead of putting the player into its
 * error state. The player is released when the view leaves the window.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ScalableType mScalableType = ScalableType.NONE;
    private boolean mPrepared;
    private int mVideoWidth;
    private int mVideoHeight;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Plays the raw resource with the given id.
     */
    public void setRawData(int resId) throws IOException {
        try (AssetFileDescriptor afd = getResources().openRawResourceFd(resId)) {
            setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /**
     * Plays length bytes of the file from offset; a player used before is reset first.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        initializeMediaPlayer();
        mMediaPlayer.setDataSource(fd, offset, length);
    }

    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            mMediaPlayer.reset();
        }
        mPrepared = false;
    }

    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        scaleVideoSize();
    }

    /**
     * Prepares the player in the background; the listener is called once it can start.
     */
    public void prepareAsync(final MediaPlayer.OnPreparedListener listener) {
        if (mMediaPlayer == null) {
            // No data source was set: there is nothing to prepare.
            return;
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Continues a paused video; does nothing before preparation, after {@link #stop()}, or while
     * playing.
     */
    public void resume() {
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Stops playback; the video must be prepared again before it can play.
     */
    public void stop() {
        if (mPrepared) {
            mMediaPlayer.stop();
            mPrepared = false;
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        scaleVideoSize();
    }

    /**
     * Applies the scalable type to the known video size. A TextureView stretches its content to
     * the view, so the matrix maps that stretched picture to the wanted one.
     */
    private void scaleVideoSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (mScalableType == ScalableType.CENTER_CROP) {
            float scale = Math.max((float) viewWidth / mVideoWidth, (float) viewHeight / mVideoHeight);
            float scaleX = mVideoWidth * scale / viewWidth;
            float scaleY = mVideoHeight * scale / viewHeight;
            matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        scaleVideoSize();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        scaleVideoSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
