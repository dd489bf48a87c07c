package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stands for OpenCV's Android-only {@code org.opencv.android.Utils} (its JNI copies pixels between
 * an Android Bitmap and a Mat); the desktop OpenCV build used here has no such class. Same contract:
 * a bitmap becomes a CV_8UC4 RGBA Mat, and a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the
 * bitmap's size is written into the bitmap. Like the native version, a 4-channel Mat holds the
 * bitmap's premultiplied values unless un-premultiplying is asked for, and is taken as premultiplied
 * when written unless premultiplying is asked for.
 */
public class Utils {

    /** Copies the bitmap into mat as CV_8UC4 RGBA (premultiplied, as stored in the bitmap). */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /** Copies the bitmap into mat as CV_8UC4 RGBA, un-premultiplied if asked. */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        boolean premultiply = !unPremultiplyAlpha && bmp.isPremultiplied();
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            if (premultiply && a != 255) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            rgba[4 * i] = (byte) r;
            rgba[4 * i + 1] = (byte) g;
            rgba[4 * i + 2] = (byte) b;
            rgba[4 * i + 3] = (byte) a;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes mat into the bitmap; a 4-channel mat is taken as premultiplied. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /** Writes mat into the bitmap; a 4-channel mat is premultiplied first if asked. */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int type = mat.type();
        if (mat.cols() != width || mat.rows() != height) {
            throw new CvException("matToBitmap: Mat is " + mat.cols() + "x" + mat.rows()
                    + ", bitmap is " + width + "x" + height);
        }
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4) {
            throw new CvException("matToBitmap: Mat type " + CvType.typeToString(type)
                    + " (needs CV_8UC1, CV_8UC3 or CV_8UC4)");
        }
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        Mat src = mat.isContinuous() ? mat : mat.clone();
        src.get(0, 0, data);
        if (src != mat) src.release();
        boolean fromPremultiplied = channels == 4 && !premultiplyAlpha && bmp.isPremultiplied();
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int r, g, b, a = 255;
            if (channels == 1) {
                r = g = b = data[i] & 0xFF;
            } else {
                int o = i * channels;
                r = data[o] & 0xFF;
                g = data[o + 1] & 0xFF;
                b = data[o + 2] & 0xFF;
                if (channels == 4) a = data[o + 3] & 0xFF;
            }
            if (fromPremultiplied && a != 255) {
                r = a == 0 ? 0 : Math.min(255, (r * 255 + a / 2) / a);
                g = a == 0 ? 0 : Math.min(255, (g * 255 + a / 2) / a);
                b = a == 0 ? 0 : Math.min(255, (b * 255 + a / 2) / a);
            }
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(argb, 0, width, 0, 0, width, height);
    }
}
