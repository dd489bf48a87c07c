// com.brinoto.jni.GaussianMaskFilter: a soft brush mask of a given size (no image).
//
// A brush dab raises the mask towards 255 with a Gaussian falloff (sigma = radius / 2, cut at
// the radius); an erase dab lowers it the same way. The live mask (CV_8UC1) collects dabs until
// updateProcessedMaskMatArray commits it as one undo step.
#include <cmath>

#include "px_common.hpp"

namespace {

struct GaussianMaskFilter {
    px::LiveMask mask;
    px::BrushSize brush, erase;

    void dab(cv::Point2f c, int radius, bool add) {
        cv::Mat& live = mask.live;
        cv::Rect box = cv::Rect(cvFloor(c.x) - radius, cvFloor(c.y) - radius, 2 * radius + 2, 2 * radius + 2) &
                       cv::Rect(0, 0, live.cols, live.rows);
        double sigma = std::max(0.5, radius / 2.0);
        for (int y = box.y; y < box.y + box.height; y++) {
            uchar* row = live.ptr<uchar>(y);
            for (int x = box.x; x < box.x + box.width; x++) {
                double d2 = (x - c.x) * (x - c.x) + (y - c.y) * (y - c.y);
                if (d2 > (double) radius * radius) continue;
                double w = std::exp(-d2 / (2 * sigma * sigma));
                double v = row[x];
                v = add ? v + (255 - v) * w : v * (1 - w);
                row[x] = cv::saturate_cast<uchar>(v);
            }
        }
    }

    void dabs(const cv::Mat& pts, bool add) {
        int r = (add ? brush : erase).radius(mask.live.size());
        for (const cv::Point& p : px::points(pts)) dab(cv::Point2f((float) p.x, (float) p.y), r, add);
    }
};

GaussianMaskFilter& filter(jlong handle) { return px::object<GaussianMaskFilter>(handle); }

}  // namespace

PX_JNI(jlong, GaussianMaskFilter, nativeSetMaskFilterSize, jint width, jint height) {
    return px::call(env, (jlong) 0, [&] {
        if (width <= 0 || height <= 0) throw std::invalid_argument("mask size must be positive");
        auto* f = new GaussianMaskFilter();
        f->mask.reset(cv::Mat::zeros(height, width, CV_8UC1));
        return (jlong) f;
    });
}

// Starts over with every pixel at the given value (0..255); clears the history.
PX_JNI(void, GaussianMaskFilter, nativeSetDefaultGaussianMaskValue, jlong handle, jint value) {
    px::run(env, [&] {
        GaussianMaskFilter& f = filter(handle);
        f.mask.reset(cv::Mat(f.mask.live.size(), CV_8UC1, cv::Scalar(cv::saturate_cast<uchar>((int) value))));
    });
}

PX_JNI(void, GaussianMaskFilter, nativeAddBrushPoint, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).dabs(px::mat(pts), true); });
}

PX_JNI(void, GaussianMaskFilter, nativeAddErasePoint, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).dabs(px::mat(pts), false); });
}

// One dab at (x, y); the brush size is scaled by this call's sizeRatio.
PX_JNI(void, GaussianMaskFilter, nativeAddBrushXY, jlong handle, jfloat x, jfloat y, jfloat sizeRatio) {
    px::run(env, [&] {
        GaussianMaskFilter& f = filter(handle);
        f.dab(cv::Point2f(x, y), px::brushRadius(f.brush.screenSize, sizeRatio, f.mask.live.size()), true);
    });
}

PX_JNI(void, GaussianMaskFilter, nativeAddEraseXY, jlong handle, jfloat x, jfloat y, jfloat sizeRatio) {
    px::run(env, [&] {
        GaussianMaskFilter& f = filter(handle);
        f.dab(cv::Point2f(x, y), px::brushRadius(f.erase.screenSize, sizeRatio, f.mask.live.size()), false);
    });
}

PX_JNI(void, GaussianMaskFilter, nativeSetBrushSize, jlong handle, jint screenSize, jfloat sizeRatio) {
    px::run(env, [&] { filter(handle).brush.set(screenSize, sizeRatio); });
}

PX_JNI(void, GaussianMaskFilter, nativeSetEraseSize, jlong handle, jint screenSize, jfloat sizeRatio) {
    px::run(env, [&] { filter(handle).erase.set(screenSize, sizeRatio); });
}

PX_JNI(void, GaussianMaskFilter, nativeGetMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { filter(handle).mask.live.copyTo(px::mat(out)); });
}

// Commits the live mask as one undo step.
PX_JNI(void, GaussianMaskFilter, nativeUpdateProcessedMaskMatArray, jlong handle) {
    px::run(env, [&] { filter(handle).mask.commit(); });
}

PX_JNI(void, GaussianMaskFilter, nativeUndoFilter, jlong handle) {
    px::run(env, [&] { filter(handle).mask.undo(); });
}

PX_JNI(void, GaussianMaskFilter, nativeApplyRedoMode, jlong handle) {
    px::run(env, [&] { filter(handle).mask.redo(); });
}

// Steps back one commit and forgets it (no redo).
PX_JNI(void, GaussianMaskFilter, nativeUndoReverseFilter, jlong handle) {
    px::run(env, [&] { filter(handle).mask.dropLast(); });
}

PX_JNI(jboolean, GaussianMaskFilter, nativeIsUndoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<GaussianMaskFilter*>(handle)->mask.history.canUndo();
}

PX_JNI(jboolean, GaussianMaskFilter, nativeIsRedoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<GaussianMaskFilter*>(handle)->mask.history.canRedo();
}

// Drops the dabs since the last commit and writes the committed mask to out.
PX_JNI(void, GaussianMaskFilter, nativeRevertToLastProcessedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] {
        GaussianMaskFilter& f = filter(handle);
        f.mask.revert();
        f.mask.live.copyTo(px::mat(out));
    });
}

PX_JNI(void, GaussianMaskFilter, nativeDelete, jlong handle) {
    delete reinterpret_cast<GaussianMaskFilter*>(handle);
}
