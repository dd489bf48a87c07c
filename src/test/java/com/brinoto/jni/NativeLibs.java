package com.brinoto.jni;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** Native set-up and image helpers shared by the com.brinoto.jni tests. */
final class NativeLibs {

    private NativeLibs() {
    }

    /** Loads OpenCV's JNI library and PxOpenCv by the names BrinoToApplication.loadLibrary uses. */
    static void load() {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("PxOpenCv");
    }

    /** A bitmap of the given ARGB pixels, row by row. */
    static Bitmap bitmap(int width, int height, int[] argb) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The bitmap as the RGB Mat the views give the filters (bitmapToMat, then RGBA to RGB). */
    static Mat rgbOf(Bitmap bitmap) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        rgba.release();
        return rgb;
    }
}
