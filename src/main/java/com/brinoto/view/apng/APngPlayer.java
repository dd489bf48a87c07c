/*
 * Serves the frames of an animated PNG through the IPlayer interface by wrapping an ApngDrawable.
 * The constructor works out where the image lives: a path BitmapFactory can decode from disk is
 * used directly. Otherwise the path is read as an asset and copied into a file from SDCardManager,
 * and the drawable is built on that file. getFrameAtIndex walks the animation at a fixed output
 * rate of 30 frames per second, stepping a fractional counter by the drawable's own rate and
 * wrapping it over the frame count. Playback calls go to the drawable, and isPaused mirrors
 * whether playback was paused.
 */
package com.brinoto.view.apng;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.SDCardManager;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.IPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class APngPlayer implements IPlayer {

    boolean isPaused = false;
    private String fileAbsolutePath;
    /**
     * Fractional position advanced by getFrameAtIndex; it grows without bound and is wrapped only
     * when read.
     */
    private float currentFrame;
    private Bitmap lastFetchedBitmap;
    private ApngDrawable mApngDrawable;
    /**
     * Output rate that getFrameAtIndex resamples the animation to.
     */
    private int defaultSaveFps = 30;

    public APngPlayer(Context context, String assetPath, Interfaces.OnApngBitmapCallbackListener listener) {
        super();

        initConfiguration();
        Bitmap bitmap = GpuUtility.getBitmap(assetPath);
        if (assetPath.contains("assets://")) {
            assetPath = assetPath.split("assets://")[1];
        }

        // A path that cannot be decoded from disk is treated as an asset and copied to a file
        // first. When the copy fails the path stays, and the drawable, unable to decode it, keeps
        // the first frame.
        if (BitmapFactory.decodeFile(assetPath) == null) {

            File tempFile = downloadAndSave(context, assetPath, "sticker", "2019");
            fileAbsolutePath = tempFile == null ? assetPath : tempFile.getAbsolutePath();
            mApngDrawable = new ApngDrawable(context, bitmap, Uri.fromFile(new File(fileAbsolutePath)), listener);
        } else {
            fileAbsolutePath = assetPath;
            Uri uri = Uri.parse(assetPath);
            mApngDrawable = new ApngDrawable(context, bitmap, uri, listener);
        }

    }

    /**
     * Streams the asset in 1024-byte chunks into outFile and closes both streams. Returns the file
     * path, or null on any IOException, including an asset that does not exist.
     */
    private String copyAndSave(String fileName, File outFile, Context context) {

        AssetManager assets = context.getAssets();

        try (InputStream inputStream = assets.open(fileName);
             OutputStream outputStream = new FileOutputStream(outFile)) {

            byte[] buffer = new byte[1024];
            int read;

            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }

            return outFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies into a file created by SDCardManager with the flag set to true and, on success,
     * renames it to a second file created with the flag set to false and returns that second file.
     * Returns null when the copy fails.
     */
    private File downloadAndSave(Context context, String assetUrl, String method, String subDir) {
        File outFile = SDCardManager.getInstance().createApngFile(method, subDir, true);
        String tempFilePath = copyAndSave(assetUrl, outFile, context);
        if (!TextUtils.isEmpty(tempFilePath)) {
            File generalFile = SDCardManager.getInstance().createApngFile(method, subDir, false);
            outFile.renameTo(generalFile);
            return generalFile;
        } else {
            return null;
        }
    }

    private void initConfiguration() {
        // Runs on every construction, with the application instance rather than the given context.
        ApngImageLoader.getInstance().init(BrinoToApplication.getInstance());
    }

    public int getCurrentFrame() {
        return mApngDrawable.getCurrentFrame();
    }

    public int getCurrentFrameDelay() {
        return mApngDrawable.getCurrentFrameDelay();
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    @Override
    public Bitmap getFrameAtIndex(int index) {
        // Prepares on first use or after release, reading frame 0 first.
        if(!mApngDrawable.isPrepared()) {
            mApngDrawable.prepare();
            lastFetchedBitmap = mApngDrawable.fetchApngBitmap(0);
        }

        int frame = (int) currentFrame;
        // Wraps the counter over the frame count: with 5 frames, a counter of 12.4 gives 12.4 - 2
        // * 5 = 2.4, so frame 2.
        if(mApngDrawable.getFctlArrayList().size() <= currentFrame) {
            frame = (int) (currentFrame - ((int)(currentFrame/mApngDrawable.getFctlArrayList().size()) * mApngDrawable.getFctlArrayList().size()));
        }

        Log.d("Test", "getFrameAtIndex: "+frame + " " + currentFrame);
        lastFetchedBitmap = mApngDrawable.fetchApngBitmap(frame);

        // Steps by drawable fps / 30: at 15 fps each frame is returned twice, at 60 fps every
        // other frame is skipped.
        currentFrame = currentFrame + ((float) mApngDrawable.getFps()/defaultSaveFps);
        return lastFetchedBitmap;
    }

    public int getNumFrames() {
        return mApngDrawable.getNumFrames();
    }

    public int getNumPlays() {
        return mApngDrawable.getNumPlays();
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    @Override
    public boolean isPlaying() {
        // Derived only from isPaused; stop leaves that flag unchanged.
        return !isPaused;
    }

    public boolean isRunning() {
        return mApngDrawable.isRunning();
    }

    @Override
    public void pause() {
        mApngDrawable.stop();
        isPaused = true;
    }

    /**
     * Stops the animation and frees the decoded frames; a later frame request decodes the file
     * again.
     */
    @Override
    public void release() {
        mApngDrawable.stop();
        mApngDrawable.release();
        isPaused = true;
    }

    /**
     * Goes back to the first frame.
     */
    @Override
    public void reset() {
        // Only the counter used by getFrameAtIndex is cleared; the drawable's own playback is not
        // touched.
        currentFrame = 0;
    }

    public void resume() {
        // Clears isPaused like start, but calls resume on the drawable instead of start.
        mApngDrawable.resume();
        isPaused = false;
    }

    public void setFPS(int fps) {
        if(mApngDrawable != null)
            mApngDrawable.setFps(fps);
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setIdentifier(UUID uuid) {
        mApngDrawable.setIdentifier(uuid);
    }

    public void setNumPlays(int num_plays) {
        mApngDrawable.setNumPlays(num_plays);
    }

    public void setShowLastFrameOnStop(boolean show) {
        mApngDrawable.setShowLastFrameOnStop(show);
    }

    @Override
    public void start() {
        mApngDrawable.start();
        isPaused = false;
    }

    @Override
    public void stop() {
        mApngDrawable.stop();
    }
}
