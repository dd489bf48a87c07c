/*
 * Keeps the app's media and download paths under external app storage and creates, finds and
 * deletes files there. getInstance fills the static path roots once, and every other method reads
 * them, so getInstance must run first (getFile and getPath call it themselves). Ids are
 * URL-encoded before use as file names, so the create and lookup methods agree: createVideoFile("a
 * b") and getVideoFilePath("a b") both use "a+b". Create methods make the parent folders but not
 * the file; lookup methods return a path only when the file exists, else null.
 */
package com.brinoto.managers;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.brinoto.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;

public class SDCardManager {
    private static final String TAG = "SdCardManager";
    private static SDCardManager mSdCardManager;
    /**
     * Folder names start with a slash so they can be appended straight onto an absolute path.
     */
    private static String mOverlayDirectoryName = "/.overlays";
    private static String mDirectoryName = "/images";
    private static String mVideoDirectoryName = "/.videos";
    private static String mAudioDirectoryName = "/.audio";
    private static String mApngDirectoryName = "/.apng";
    /**
     * Root for getFile and getPath; unlike the overlay, APNG, video, audio and temp roots it has
     * no trailing slash, so those two methods add one.
     */
    private static String EXTERNAL_STORAGE_PATH;
    /**
     * Appended to the encoded id in both createAudioFile and getAudioFilePath, so both build the
     * same name.
     */
    private static String AUDIO_EXTENTION = "";
    private static String EXTERNAL_STORAGE_PATH_OVERLAY;
    private static String mTempVideoDirectoryName = "/.tmp";
    private static String EXTERNAL_STORAGE_PATH_TEMP;
    private static String EXTERNAL_STORAGE_PATH_APNG;
    private static String EXTERNAL_STORAGE_PATH_AUDIO;
    private static String EXTERNAL_STORAGE_PATH_VIDEO;

    private SDCardManager() {
    }

    /**
     * Lazily creates the single instance and, on that first call only, derives every path root;
     * later calls return the same object without checking storage again.
     */
    public static SDCardManager getInstance() {
        if (mSdCardManager == null) {
            mSdCardManager = new SDCardManager();
            // Index 0 is the primary external files folder; the entry is null when that storage is
            // unavailable, and then the images, overlay and APNG roots stay null.
            File sdFile1 = ContextCompat.getExternalFilesDirs(BaseApplication.getInstance(), null)[0];
            if (sdFile1 != null) {
                EXTERNAL_STORAGE_PATH_OVERLAY = sdFile1.getAbsolutePath() + mOverlayDirectoryName + "/";
                EXTERNAL_STORAGE_PATH = sdFile1.getAbsolutePath() + mDirectoryName;
                EXTERNAL_STORAGE_PATH_APNG = sdFile1.getAbsolutePath() + mApngDirectoryName + "/";
            }

            // Video, audio and temp files use the second location when it is available
            File sdFile2 = ContextCompat.getExternalCacheDirs(BaseApplication.getInstance())[0];
            if (sdFile2 != null) {
                sdFile1 = sdFile2;
            }
            // If neither location is available, the video, audio and temp paths stay null.
            if (sdFile1 != null) {
                EXTERNAL_STORAGE_PATH_VIDEO = sdFile1.getAbsolutePath() + mVideoDirectoryName + "/";
                EXTERNAL_STORAGE_PATH_AUDIO = sdFile1.getAbsolutePath() + mAudioDirectoryName + "/";
                EXTERNAL_STORAGE_PATH_TEMP = sdFile1.getAbsolutePath() + mTempVideoDirectoryName + "/";
            }
        }
        return mSdCardManager;
    }

    /**
     * Returns a file under <apng root>/<effect>/; with pIsTemp the name ends in .tmp, which
     * getApngFilePath does not look for, so a temp file is never reported as present.
     */
    public File createApngFile(String pEffectName, String pApngId, boolean pIsTemp) {
        String name = URLEncoder.encode(pApngId);
        String path = EXTERNAL_STORAGE_PATH_APNG + pEffectName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, pIsTemp ? name + ".tmp" : name);
    }

    public File createAudioFile(String pAudioId) {
        String name = URLEncoder.encode(pAudioId);
        String path = EXTERNAL_STORAGE_PATH_AUDIO;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, name + AUDIO_EXTENTION);
    }

    public File createOverlayFile(String pOverlayEffect, String pOverlayId, boolean pIsTemp) {
        String name = URLEncoder.encode(pOverlayId);
        // The overlay root ends in a slash, so "fire" gives ".../.overlays/fire".
        String path = EXTERNAL_STORAGE_PATH_OVERLAY + pOverlayEffect;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, pIsTemp ? name + ".tmp" : name);
    }

    public File createVideoFile(String pVideoId) {
        String name = URLEncoder.encode(pVideoId);
        String path = EXTERNAL_STORAGE_PATH_VIDEO;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, name);
    }

    /**
     * A missing path is ignored and a failed delete is not reported; a folder that still has
     * entries is not removed.
     */
    public void delete(String pPath) {
        File file = new File(pPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public void deleteOverlays() {
        String path = EXTERNAL_STORAGE_PATH_OVERLAY;
        File dir = new File(path);
        if (dir.exists()) {
            deleteRecursive(dir);
        }
    }

    /**
     * Deletes depth first, children before their folder, because File.delete fails on a folder
     * that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File file : fileOrDirectory.listFiles()) {
                deleteRecursive(file);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Any exception while clearing the temp root, including the one from a null root, is caught
     * and dropped.
     */
    public void deleteTemp() {
        try {
            String path = EXTERNAL_STORAGE_PATH_TEMP;
            File dir = new File(path);
            if (dir.exists()) {
                deleteRecursive(dir);
            }
        } catch (Exception pE) {
        }
    }

    /**
     * Removes only the overlay folder that createOverlayFile fills for this effect name, leaving
     * other effects in place.
     */
    public void deletedDownload(String pEffectName) {
        String path = EXTERNAL_STORAGE_PATH_OVERLAY + pEffectName + "/";
        File dir = new File(path);
        if (dir.exists()) {
            deleteRecursive(dir);
        }
    }

    /**
     * Checks only the final, non-.tmp name that createApngFile produces for this effect and id.
     */
    public String getApngFilePath(String pEffectName, String pApngId) {
        String apngzName = URLEncoder.encode(pApngId);
        String path = EXTERNAL_STORAGE_PATH_APNG + pEffectName + "/";
        File f = new File(path, apngzName);
        if (f.exists()) {
            return path + apngzName;
        }

        return null;
    }

    public String getAudioFilePath(String pAudioId) {
        String audioName = URLEncoder.encode(pAudioId);
        // A null or empty audio root returns null without touching the file system.
        if (!TextUtils.isEmpty(EXTERNAL_STORAGE_PATH_AUDIO) && new File(EXTERNAL_STORAGE_PATH_AUDIO, audioName + AUDIO_EXTENTION).exists()) {
            return EXTERNAL_STORAGE_PATH_AUDIO + audioName + AUDIO_EXTENTION;
        }

        return null;
    }

    /**
     * Temp root with a trailing slash, or null when neither storage location was found.
     */
    public String getDestinationPath() {
        return EXTERNAL_STORAGE_PATH_TEMP;
    }

    public String getExternalStoragePath() {
        return EXTERNAL_STORAGE_PATH;
    }

    /**
     * Builds <images root>/<type>/<encoded name>; for a type whose toString is X and name "a b"
     * that is ".../images/X/a+b". The type folder is created, the file is not.
     */
    public File getFile(UrlTypes.TYPE pType, String pFileName) {
        String name = URLEncoder.encode(pFileName);
        String path = getInstance().getExternalStoragePath() + "/" + pType.toString();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, name);
    }

    public String getOverlayFilePath(String pOverlayCategory, String pOverlayId) {
        String overlayName = URLEncoder.encode(pOverlayId);
        String path = EXTERNAL_STORAGE_PATH_OVERLAY + pOverlayCategory + "/";
        File f = new File(path, overlayName);
        if (f.exists()) {
            return path + overlayName;
        }

        return null;
    }

    /**
     * Same type folder as getFile, created if needed and returned without a trailing slash.
     */
    public String getPath(UrlTypes.TYPE pType) {
        String path = getInstance().getExternalStoragePath() + "/" + pType.toString();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    public String getVideoFilePath(String pVideoId) {
        String videoName = URLEncoder.encode(pVideoId);
        // Same guard as getAudioFilePath: no video root means null.
        if (!TextUtils.isEmpty(EXTERNAL_STORAGE_PATH_VIDEO) && new File(EXTERNAL_STORAGE_PATH_VIDEO, videoName).exists()) {
            return EXTERNAL_STORAGE_PATH_VIDEO + videoName;
        }

        return null;
    }
}
