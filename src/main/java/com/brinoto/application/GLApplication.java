/*
 * Holds app-wide image-editing state that screens hand to one another: the current, cropped, mask
 * and blurred profile bitmaps, the source image Uri, the story media player and a counter of
 * stacked images. The instance is reached statically through mInstance. The abstract methods
 * declared here are implemented by the concrete application. onCreate registers this object with
 * ResolutionConstants as its OpenGL configuration.
 */
package com.brinoto.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brinoto.opengl.BrinotoStoryMediaPlayer;
import com.brinoto.util.ResolutionConstants;

import java.io.File;

public abstract class GLApplication extends Application implements ResolutionConstants.IOpenGlConfig {

    /**
     * Set by BrinoToApplication.onCreate; null before that runs.
     */
    public static GLApplication mInstance;
    /**
     * The bitmap setters only store the reference they are given; nothing is copied or recycled
     * here.
     */
    private Bitmap mCroppedBitmap;
    private Bitmap mCurrentBitmap;
    private Uri mImageUri;
    private Bitmap mMaskBitmap;
    private Bitmap mProfileBlurBitmap;
    private BrinotoStoryMediaPlayer mediaPlayer;
    /**
     * No bounds apply: decrementing at 0 gives -1, and setImageStackCount or resetImageStackCount
     * overwrite the value directly.
     */
    private int imageStackCount = 0;

    public abstract String getAESCryptorString();

    public abstract String getAccessToken();

    public abstract String getAppname();

    public abstract String getAuth(String token);

    public abstract String getClientHash();

    public abstract String getFileProviderPath();

    public abstract Class<?> getMainActivity();

    public static GLApplication getInstance() {
        return mInstance;
    }

    public abstract void logCrashlyticsException(Exception exc);

    public abstract boolean isRelease();

    public abstract boolean isAnimationRecording();

    public abstract Bitmap getWaterMark(int width, int height);

    public void decrementImageStackCount() {
        this.imageStackCount--;
    }

    public void delete(String path) {
        File file = new File(path);
        // A path that does not exist is skipped without error.
        if (file.exists()) {
            file.delete();
        }
    }

    public Bitmap getCroppedBitmap() {
        return this.mCroppedBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return this.mCurrentBitmap;
    }

    public int getImageStackCount() {
        return this.imageStackCount;
    }

    public Bitmap getMaskBitmap() {
        return this.mMaskBitmap;
    }

    public BrinotoStoryMediaPlayer getPlayer() {
        return this.mediaPlayer;
    }

    public Bitmap getProfileBlurBitmap() {
        return this.mProfileBlurBitmap;
    }

    public Uri getUri() {
        return this.mImageUri;
    }

    public void incrementImageStackCount() {
        this.imageStackCount++;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers before subclasses continue their own onCreate, so ResolutionConstants has a
        // config from the earliest point of startup.
        ResolutionConstants.setOpenGlConfig(this);
    }

    public void resetImageStackCount() {
        this.imageStackCount = 0;
    }

    public void setCroppedBitmap(Bitmap bitmap) {
        this.mCroppedBitmap = bitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.mCurrentBitmap = bitmap;
    }

    public void setImageStackCount(int count) {
        this.imageStackCount = count;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.mMaskBitmap = bitmap;
    }

    public void setPlayer(BrinotoStoryMediaPlayer brinotoStoryMediaPlayer) {
        this.mediaPlayer = brinotoStoryMediaPlayer;
    }

    public void setProfileBlurBitmap(Bitmap bitmap) {
        this.mProfileBlurBitmap = bitmap;
    }

    public void setUri(Uri uri) {
        this.mImageUri = uri;
    }

    public boolean isAppInDataSaveMode() {
        return false;
    }
}
