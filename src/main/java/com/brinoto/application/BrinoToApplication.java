/*
 * Supplies the concrete app settings that the abstract base classes ask for, and performs startup.
 * onCreate runs the base setup first, then publishes the singleton, sets Glide's view tag id and
 * bitmap pool, scales rendering limits to device memory, calls insertDummyDrafts and loads the
 * native libraries. It also holds objects that screens share, such as the cutout bitmap, the video
 * view and a lazily built media cache, plus static flags that other classes set and read.
 */
package com.brinoto.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.brinoto.AESCryptor;
import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.constants.Constants;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.managers.AnimationController;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.ResolutionConstants;
import com.brinoto.util.SaltUtils;
import com.brinoto.util.Utils;

import com.glidebitmappool.GlideBitmapPool;

import java.io.File;

public class BrinoToApplication extends BaseApplication {
    /**
     * Written by InAppAvailableListener on a response and cleared by InAppErrorListener on any
     * error.
     */
    public static boolean isInAppAvailable = false;
    public static boolean isOverlaySupported = true;
    /**
     * Starts true and is cleared only when loadLibrary fails to load a native library.
     */
    public static boolean libraryLoaded = true;
    private Bitmap mCutoutBitmap;
    public boolean mIsHomeCoachmarkShown = false;
    public boolean mIsModuleCoachmarkShown = false;
    /**
     * Starts empty and is replaced on each setLastClassName call.
     */
    private String mLastClassName = "";
    private VideoGPUImageView mGPUImageView;
    private SimpleCache simpleCache;

    public static BrinoToApplication getInstance() {
        return (BrinoToApplication) mInstance;
    }

    // Tunes ripple resolution and animation limits to the device's RAM
    private void setRippleResolution() {
        // totalMem is divided by 1E06, so a device reporting 4,000,000,000 gives 4000 and takes
        // the high tier.
        float ramSize = Utils.getRamSizeInMeg(this).totalMem / 1E06F;
        if (Utils.hasLollipop()) {
            if (ramSize >= 3400.0f) {
                Constants.LOWER_PERMISSIBLE_RESOLUTION_RIPPLE = 777600;
                Constants.NUMBER_OF_APNGS_ENABLED = 5;
                Constants.NUMBER_OF_LOTTIE_ENABLED = 5;
            } else if (ramSize <= 2048.0f) {
                Constants.LOWER_PERMISSIBLE_RESOLUTION_RIPPLE = 237150;
                Constants.NUMBER_OF_APNGS_ENABLED = 3;
                Constants.NUMBER_OF_LOTTIE_ENABLED = 3;
            }
        } else {
            // Pre-Lollipop devices always get the low tier, whatever their memory.
            Constants.LOWER_PERMISSIBLE_RESOLUTION_RIPPLE = 237150;
            Constants.NUMBER_OF_APNGS_ENABLED = 3;
            Constants.NUMBER_OF_LOTTIE_ENABLED = 3;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate, so startup code can load classes from the
        // secondary dex files.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public String getAESCryptorString() {
        return AESCryptor.syncNow();
    }

    @Override
    public String getAccessToken() {
        return "";
    }

    @Override
    public String getAppname() {
        return "Live Photo";
    }

    @Override
    public String getAuth(String token) {
        return SaltUtils.getAuth(token);
    }

    @Override
    public String getClientHash() {
        return getResources().getString(R.string.client_hash);
    }

    public Bitmap getCutoutBitmap() {
        return this.mCutoutBitmap;
    }

    @Override
    public String getFileProviderPath() {
        return getString(R.string.app_fileprovider_auth);
    }

    public VideoGPUImageView getGPUImageView() {
        return this.mGPUImageView;
    }

    public String getLastClassName() {
        return this.mLastClassName;
    }

    @Override
    public Class<?> getMainActivity() {
        return BrinotoActivity.class;
    }

    @Override
    public int getMaxResolution() {
        return ResolutionConstants.getMaxSupportedResolution();
    }

    public SimpleCache getSimpleCache() {
        if (this.simpleCache == null) {
            // Built on the first call in the media folder of the cache directory; the evictor
            // drops least recently used content once it passes 104857600 bytes (100 MiB).
            this.simpleCache = new SimpleCache(new File(getCacheDir(), "media"), new LeastRecentlyUsedCacheEvictor(104857600L));
        }
        return this.simpleCache;
    }

    @Override
    public boolean isAnimationRecording() {
        return AnimationController.getInstance().isRecording();
    }

    @Override
    public boolean isAppInDataSaveMode() {
        return false;
    }

    @Override
    public boolean isRelease() {
        return true;
    }

    public void loadLibrary() {
        // Both loads share one try block, so if the first library fails the second is never
        // attempted. The error is printed, libraryLoaded is cleared, and onCreate continues.
        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("PxOpenCv");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            libraryLoaded = false;
        }
    }

    @Override
    public void logCrashlyticsException(Exception exc) {
    }

    @Override
    public float getRendererColor(int channel) {
        // Channels 0, 1 and 2 each return a fixed value; any other index, e.g. 3, falls through to
        // 0.09765625.
        if (channel == 0) {
            return 0.03529412f;
        }
        if (channel == 1) {
            return 0.03921569f;
        }
        return channel != 2 ? 0.09765625f : 0.04705883f;
    }

    public void setCutoutBitmap(Bitmap bitmap) {
        this.mCutoutBitmap = bitmap;
    }

    public void setGPUImageView(VideoGPUImageView videoGPUImageView) {
        this.mGPUImageView = videoGPUImageView;
    }

    public void setLastClassName(String className) {
        if (!TextUtils.isEmpty(this.mLastClassName) && className.equals(this.mLastClassName)) {
        }
        this.mLastClassName = className;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only after super.onCreate returns, so base-class setup must not rely on
        // getInstance().
        mInstance = this;
        getApplicationContext();
        ViewTarget.setTagId(R.id.glide_tag);
        // Sizes Glide's bitmap pool at 10485760 bytes, i.e. 10 MiB.
        GlideBitmapPool.initialize(10485760);
        setRippleResolution();
        BrinotoHelper.getInstance().insertDummyDrafts();
        // Loaded last, so a native library failure only clears libraryLoaded and cannot undo the
        // steps above.
        loadLibrary();
    }

    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
        // Makes isGoodSession return false for the rest of this process.
        mCrashedInLastSession = true;
    }
}
