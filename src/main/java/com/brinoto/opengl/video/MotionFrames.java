package com.brinoto.opengl.video;

import android.graphics.Bitmap;

import com.brinoto.jni.OpenCVMotionFilter;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import java.util.HashMap;
import java.util.Map;

/**
 * The motion filter's input for a frame of the ripple loop, from the native motion filter: the
 * per-triangle affine matrices (moved → original, two rows of four floats per triangle, the
 * fourth 255) and the mask of the moved triangles, as the GPU motion filter reads them. Matrices
 * are cached per frame.
 */
final class MotionFrames {

    private final OpenCVMotionFilter mFilter;
    private final int mWidth;
    private final int mHeight;
    private final Map<Integer, float[]> mMatrices = new HashMap<>();
    private Point[] mOriginal = new Point[0];
    private int mRows;

    MotionFrames(OpenCVMotionFilter filter, int width, int height) {
        mFilter = filter;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Builds the mesh for a loop of {@code frameLength} frames and returns the number of matrix
     * rows (two per triangle).
     */
    int init(int frameLength) {
        mFilter.setFrameLength(frameLength);
        mFilter.applyDelaunayForFrame(0);
        MatOfPoint2f original = new MatOfPoint2f();
        mFilter.getOriginalTriangles(original);
        mOriginal = original.toArray();
        original.release();
        mMatrices.clear();
        return mOriginal.length / 3 * 2;
    }

    /** Sizes the matrix arrays: {@code rows} vec4 rows, as the GPU filter holds them. */
    void setRows(int rows) {
        mRows = rows;
        mMatrices.clear();
    }

    /**
     * Matrices of {@code frame}, in an array of {@code rows * 4} floats.
     */
    float[] matrices(int frame) {
        float[] cached = mMatrices.get(frame);
        if (cached != null) {
            return cached;
        }
        mFilter.applyDelaunayForFrame(frame);
        MatOfPoint2f moved = new MatOfPoint2f();
        mFilter.getDynamicTriangles(moved);
        Point[] distorted = moved.toArray();
        moved.release();
        float[] rows = new float[mRows * 4];
        int triangles = Math.min(distorted.length, mOriginal.length) / 3;
        for (int t = 0; t < triangles && 2 * t + 1 < mRows; t++) {
            MatOfPoint2f src = new MatOfPoint2f(distorted[3 * t], distorted[3 * t + 1], distorted[3 * t + 2]);
            MatOfPoint2f dst = new MatOfPoint2f(mOriginal[3 * t], mOriginal[3 * t + 1], mOriginal[3 * t + 2]);
            Mat affine = Imgproc.getAffineTransform(src, dst);
            for (int r = 0; r < 2; r++) {
                int base = (2 * t + r) * 4;
                for (int c = 0; c < 3; c++) {
                    double[] value = affine.get(r, c);
                    if (value != null && value.length > 0) {
                        rows[base + c] = (float) value[0];
                    }
                }
                rows[base + 3] = 255f;
            }
            src.release();
            dst.release();
            affine.release();
        }
        mMatrices.put(frame, rows);
        return rows;
    }

    /**
     * Mask of the moved triangles of {@code frame}, as an ARGB bitmap of the image's size.
     */
    Bitmap mask(int frame) {
        mFilter.applyDelaunayForFrame(frame);
        Mat mask = new Mat();
        mFilter.getProcessedMaskMat(mask, frame);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        try {
            if (mask.channels() == 1) {
                Mat rgba = new Mat();
                rgba.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(mask, rgba, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(rgba, bitmap);
                rgba.release();
            } else {
                Utils.matToBitmap(mask, bitmap);
            }
        } finally {
            mask.release();
        }
        return bitmap;
    }

    /**
     * The two waves of the ripple loop and their weights, frame by frame: type 0 runs forward and
     * wraps, 1 swings forward and back, 2 runs backward and wraps; the waves are half a loop
     * apart, and each weighs 0 at the loop's ends and 1 in its middle, so the wrap is unseen.
     */
    static final class Waves {
        private final int mType;
        private final int mLength;
        int first;
        int second;
        private boolean mIncreasing = true;

        Waves(int type, int length) {
            mType = type;
            mLength = Math.max(2, length);
            first = mType == 2 ? mLength : 0;
            second = mLength / 2;
        }

        /** Advances by {@code steps} frames. */
        void advance(int steps) {
            for (int i = 0; i < steps; i++) {
                step();
            }
        }

        private void step() {
            if (mType == 2) {
                first = first - 1 <= 0 ? mLength : first - 1;
                second = second - 1 <= 0 ? mLength : second - 1;
            } else if (mType == 1) {
                if (mIncreasing) {
                    first++;
                    second++;
                    if (first >= mLength / 2) {
                        mIncreasing = false;
                        first = mLength / 2;
                        second = mLength;
                    }
                } else {
                    first--;
                    second--;
                    if (first <= 0) {
                        mIncreasing = true;
                        first = 0;
                        second = mLength / 2;
                    }
                }
            } else {
                first = first + 1 > mLength ? 1 : first + 1;
                second = second + 1 > mLength ? 1 : second + 1;
            }
        }

        /** Weight of a wave at {@code frame}: 0 at the ends of the loop, 1 in the middle. */
        float weight(int frame) {
            int half = mLength / 2;
            int distance = frame >= half ? Math.min(half, mLength - frame) : frame;
            return distance / (float) half;
        }
    }
}
