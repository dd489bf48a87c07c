// com.brinoto.jni.EdgePreservingMaskFilter: a brush mask whose dabs stop at the image's edges.
//
// A brush (erase) dab at (x, y) sets (clears) the pixels within the brush radius that are
// connected to the centre through pixels of similar colour (a flood fill whose tolerance falls
// as the edge strength rises); manual dabs set or clear the whole disc. The live mask
// (CV_8UC1, 255 = masked) collects dabs until updateProcessedMaskMatArray commits it as one
// undo step.
#include <opencv2/imgproc.hpp>

#include "px_common.hpp"

namespace {

struct EdgePreservingMaskFilter {
    cv::Mat image;    // RGB
    px::LiveMask mask;
    cv::Mat touched;  // area of the dabs since the last commit
    px::BrushSize brush;
    int edgeStrength = 10;
    bool realTimeSmoothing = false;

    int radius() const { return brush.radius(image.size()); }

    // Colour tolerance of an edge-preserving dab, per channel.
    int tolerance() const { return std::max(4, 84 - 4 * edgeStrength); }

    cv::Mat edgeDab(float x, float y) const {
        int r = radius();
        cv::Point c(cvRound(x), cvRound(y));
        cv::Mat dab = cv::Mat::zeros(image.size(), CV_8UC1);
        if (!cv::Rect(0, 0, image.cols, image.rows).contains(c)) return dab;
        // floodFill's mask is 2 px larger; pixels set in it stop the fill: everything outside
        // the disc.
        cv::Mat fill(image.rows + 2, image.cols + 2, CV_8UC1, cv::Scalar(1));
        cv::circle(fill, c + cv::Point(1, 1), r, cv::Scalar(0), cv::FILLED);
        int t = tolerance();
        cv::Mat source = image;  // MASK_ONLY: the image is only read
        cv::floodFill(source, fill, c, cv::Scalar(), nullptr, cv::Scalar(t, t, t), cv::Scalar(t, t, t),
                      4 | cv::FLOODFILL_MASK_ONLY | cv::FLOODFILL_FIXED_RANGE | (255 << 8));
        cv::Mat filled = fill(cv::Rect(1, 1, image.cols, image.rows)) == 255;
        filled.copyTo(dab);
        return dab;
    }

    // Smooths the given mask inside `area` (everywhere if area is empty).
    void smooth(cv::Mat& m, const cv::Mat& area) const {
        int k = 2 * std::max(1, radius() / 3) + 1;
        cv::Mat b = px::binaryMask(m), s;
        cv::medianBlur(b, s, std::min(k, 255));
        if (area.empty()) s.copyTo(b);
        else s.copyTo(b, area);
        if (m.type() == CV_8UC1) b.copyTo(m);
        else cv::cvtColor(b, m, m.channels() == 4 ? cv::COLOR_GRAY2RGBA : cv::COLOR_GRAY2RGB);
    }

    void apply(const cv::Mat& dab, bool set) {
        mask.live.setTo(set ? 255 : 0, dab);
        touched |= dab;
        if (realTimeSmoothing) {
            cv::Mat area;
            cv::dilate(dab, area, cv::Mat(), cv::Point(-1, -1), std::max(1, radius() / 2));
            smooth(mask.live, area);
        }
    }

    void reset(int value) {
        mask.reset(cv::Mat(image.size(), CV_8UC1, cv::Scalar(value ? 255 : 0)));
        touched = cv::Mat::zeros(image.size(), CV_8UC1);
    }
};

EdgePreservingMaskFilter& filter(jlong handle) { return px::object<EdgePreservingMaskFilter>(handle); }

}  // namespace

PX_JNI(jlong, EdgePreservingMaskFilter, nativeSetBaseMat, jlong original) {
    return px::call(env, (jlong) 0, [&] {
        auto* f = new EdgePreservingMaskFilter();
        f->image = px::toRgb(px::mat(original));
        f->reset(0);
        return (jlong) f;
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeEnableRealTimeSmoothing, jlong handle, jboolean smoothen) {
    px::run(env, [&] { filter(handle).realTimeSmoothing = smoothen; });
}

// Smooths the whole given mask in place.
PX_JNI(void, EdgePreservingMaskFilter, nativeSmoothenBorders, jlong handle, jlong maskAddress) {
    px::run(env, [&] { filter(handle).smooth(px::mat(maskAddress), cv::Mat()); });
}

// Smooths the given mask in place only where dabs fell since the last commit.
PX_JNI(void, EdgePreservingMaskFilter, nativeSmoothenBrushBorders, jlong handle, jlong maskAddress) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        cv::Mat area;
        cv::dilate(f.touched, area, cv::Mat(), cv::Point(-1, -1), std::max(1, f.radius() / 2));
        cv::Mat& m = px::mat(maskAddress);
        CV_Assert(m.size() == area.size());
        f.smooth(m, area);
    });
}

// Starts over with every pixel masked (nonzero) or clear (0); clears the history.
PX_JNI(void, EdgePreservingMaskFilter, nativeSetDefaultMaskValue, jlong handle, jint value) {
    px::run(env, [&] { filter(handle).reset(value); });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeSetBrushSize, jlong handle, jint screenSize, jfloat sizeRatio) {
    px::run(env, [&] { filter(handle).brush.set(screenSize, sizeRatio); });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeSetEdgeStrength, jlong handle, jint strength) {
    px::run(env, [&] { filter(handle).edgeStrength = std::max(1, (int) strength); });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeGetMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { filter(handle).mask.live.copyTo(px::mat(out)); });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeGetInvertMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { cv::bitwise_not(filter(handle).mask.live, px::mat(out)); });
}

// Soft mask (0..255) that follows the image's edges: guided filter of the live mask.
PX_JNI(void, EdgePreservingMaskFilter, nativeGetRefinedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        px::guidedRefine(f.image, f.mask.live, std::max(2, f.radius() / 2), 1e-3).copyTo(px::mat(out));
    });
}

// The refined mask computed and returned at a low resolution (long side at most 256 px).
PX_JNI(void, EdgePreservingMaskFilter, nativeGetLowResRefinedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        double scale = std::min(1.0, 256.0 / std::max(f.image.cols, f.image.rows));
        cv::Mat small, smallMask;
        cv::resize(f.image, small, cv::Size(), scale, scale, cv::INTER_AREA);
        cv::resize(f.mask.live, smallMask, small.size(), 0, 0, cv::INTER_NEAREST);
        int r = std::max(2, (int) (f.radius() * scale / 2));
        px::guidedRefine(small, smallMask, r, 1e-3).copyTo(px::mat(out));
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeAddBrushPoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.apply(f.edgeDab(x, y), true);
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeAddErasePoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.apply(f.edgeDab(x, y), false);
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeAddManualBrushPoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.apply(px::disc(f.image.size(), cv::Point2f(x, y), f.radius()), true);
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeAddManualErasePoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.apply(px::disc(f.image.size(), cv::Point2f(x, y), f.radius()), false);
    });
}

// Commits the live mask as one undo step.
PX_JNI(void, EdgePreservingMaskFilter, nativeUpdateProcessedMaskMatArray, jlong handle) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.mask.commit();
        f.touched.setTo(0);
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeUndoFilter, jlong handle) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        if (f.mask.undo()) f.touched.setTo(0);
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeApplyRedoMode, jlong handle) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        if (f.mask.redo()) f.touched.setTo(0);
    });
}

// Steps back one commit and forgets it (no redo).
PX_JNI(void, EdgePreservingMaskFilter, nativeUndoReverseFilter, jlong handle) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        if (f.mask.dropLast()) f.touched.setTo(0);
    });
}

PX_JNI(jboolean, EdgePreservingMaskFilter, nativeIsUndoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<EdgePreservingMaskFilter*>(handle)->mask.history.canUndo();
}

PX_JNI(jboolean, EdgePreservingMaskFilter, nativeIsRedoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<EdgePreservingMaskFilter*>(handle)->mask.history.canRedo();
}

// Drops the dabs since the last commit and writes the committed mask to out.
PX_JNI(void, EdgePreservingMaskFilter, nativeRevertToLastProcessedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] {
        EdgePreservingMaskFilter& f = filter(handle);
        f.mask.revert();
        f.touched.setTo(0);
        f.mask.live.copyTo(px::mat(out));
    });
}

PX_JNI(void, EdgePreservingMaskFilter, nativeDelete, jlong handle) {
    delete reinterpret_cast<EdgePreservingMaskFilter*>(handle);
}
