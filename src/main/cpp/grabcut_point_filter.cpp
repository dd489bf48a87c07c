// com.brinoto.jni.EdgePreservingGrabCutPointFilter: the cut-out mask of the mask brush.
//
// Holds the image (RGB), the processed mask (CV_8UC1, 255 = foreground) and its undo/redo
// history. In manual mode (the default) brush and erase masks/dabs are taken as drawn. In the
// magic modes, and for point seeds (foreground/background points, brush and erase point arrays,
// auto-cutout points), the strokes are GrabCut seeds: brushed pixels are definite foreground,
// erased ones definite background, and GrabCut decides the pixels in a band around the strokes
// (its width grows with the edge strength), so the cut snaps to the image's edges. Every change
// of the processed mask is one undo step.
#include <opencv2/imgproc.hpp>

#include "px_common.hpp"

namespace {

enum class Mode { Manual, MagicBrush, MagicErase };

struct GrabCutPointFilter {
    cv::Mat image;
    cv::Mat mask;
    px::MaskHistory history;
    Mode mode = Mode::Manual;
    px::BrushSize brush, erase;
    int edgeStrength = 10;
    int smoothRadius = 0;
    std::vector<cv::Point> foreground, background, brushPath, erasePath, autoForeground;

    int brushRadius() const { return brush.radius(image.size()); }
    int eraseRadius() const { return erase.radius(image.size()); }

    void commit(const cv::Mat& next) {
        history.commit(mask);
        mask = next;
    }

    // Band half-width around the strokes in which GrabCut may move the cut.
    int band() const { return std::max(brushRadius(), 2) * (1 + edgeStrength / 4) + 4; }

    void stroke(cv::Mat& seeds, const std::vector<cv::Point>& path, int radius) const {
        for (const cv::Point& p : path) cv::circle(seeds, p, radius, cv::Scalar(255), cv::FILLED);
        if (path.size() > 1) cv::polylines(seeds, path, false, cv::Scalar(255), 2 * radius + 1);
    }

    // GrabCut around the seeds, starting from the current mask; returns the new mask.
    cv::Mat segment(const cv::Mat& fgSeeds, const cv::Mat& bgSeeds) const {
        cv::Mat seeds = fgSeeds | bgSeeds;
        cv::Mat next = mask.clone();
        if (cv::countNonZero(seeds) == 0) return next;
        int r = band();
        cv::Mat near;
        cv::dilate(seeds, near, cv::getStructuringElement(cv::MORPH_ELLIPSE, cv::Size(2 * r + 1, 2 * r + 1)));
        cv::Rect roi = cv::boundingRect(near) & cv::Rect(0, 0, image.cols, image.rows);
        roi = cv::Rect(roi.x - 2, roi.y - 2, roi.width + 4, roi.height + 4) & cv::Rect(0, 0, image.cols, image.rows);

        cv::Mat gc(roi.size(), CV_8UC1);
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                int ix = x + roi.x, iy = y + roi.y;
                bool set = mask.at<uchar>(iy, ix) != 0;
                uchar v;
                if (fgSeeds.at<uchar>(iy, ix)) v = cv::GC_FGD;
                else if (bgSeeds.at<uchar>(iy, ix)) v = cv::GC_BGD;
                else if (near.at<uchar>(iy, ix)) v = set ? cv::GC_PR_FGD : cv::GC_PR_BGD;
                else v = set ? cv::GC_FGD : cv::GC_BGD;
                gc.at<uchar>(y, x) = v;
            }
        }
        cv::Mat fgLike = (gc == cv::GC_FGD) | (gc == cv::GC_PR_FGD);
        int fgCount = cv::countNonZero(fgLike);
        if (fgCount > 0 && fgCount < roi.area()) {
            cv::Mat bgd, fgd, part = image(roi).clone();
            cv::grabCut(part, gc, cv::Rect(), bgd, fgd, 3, cv::GC_INIT_WITH_MASK);
            fgLike = (gc == cv::GC_FGD) | (gc == cv::GC_PR_FGD);
        }
        fgLike.copyTo(next(roi));
        next.setTo(255, fgSeeds);
        next.setTo(0, bgSeeds);
        return next;
    }

    cv::Mat emptySeeds() const { return cv::Mat::zeros(image.size(), CV_8UC1); }

    // The whole mask after a brush (erase) stroke: taken as drawn in manual mode; otherwise the
    // pixels the stroke added (removed) seed GrabCut.
    void drawn(const cv::Mat& given, bool added) {
        cv::Mat m = px::binaryMask(given);
        CV_Assert(m.size() == mask.size());
        if (mode == Mode::Manual) commit(m);
        else if (added) commit(segment(m & ~mask, emptySeeds()));
        else commit(segment(emptySeeds(), mask & ~m));
    }

    // Seeds from the stored points and point arrays, then cleared.
    cv::Mat takeSeeds(bool fg) {
        cv::Mat seeds = emptySeeds();
        if (fg) {
            for (const cv::Point& p : foreground) cv::circle(seeds, p, brushRadius(), cv::Scalar(255), cv::FILLED);
            for (const cv::Point& p : autoForeground) cv::circle(seeds, p, brushRadius(), cv::Scalar(255), cv::FILLED);
            stroke(seeds, brushPath, brushRadius());
            foreground.clear();
            autoForeground.clear();
            brushPath.clear();
        } else {
            for (const cv::Point& p : background) cv::circle(seeds, p, eraseRadius(), cv::Scalar(255), cv::FILLED);
            stroke(seeds, erasePath, eraseRadius());
            background.clear();
            erasePath.clear();
        }
        return seeds;
    }

    // Auto cut-out: GrabCut over the rectangle around the auto-cutout points (plus a margin).
    cv::Mat autoCutout() {
        cv::Rect box = cv::boundingRect(autoForeground);
        int m = std::max(box.width, box.height) / 4 + band();
        box = cv::Rect(box.x - m, box.y - m, box.width + 2 * m, box.height + 2 * m) & cv::Rect(0, 0, image.cols, image.rows);
        cv::Mat gc(image.size(), CV_8UC1, cv::Scalar(cv::GC_BGD));
        gc(box).setTo(cv::GC_PR_FGD);
        for (const cv::Point& p : autoForeground) cv::circle(gc, p, brushRadius(), cv::Scalar(cv::GC_FGD), cv::FILLED);
        if (box.area() < image.size().area()) {
            cv::Mat bgd, fgd;
            cv::grabCut(image, gc, cv::Rect(), bgd, fgd, 3, cv::GC_INIT_WITH_MASK);
        }
        autoForeground.clear();
        return (gc == cv::GC_FGD) | (gc == cv::GC_PR_FGD);
    }

    cv::Mat processed() {
        cv::Mat next;
        if (!autoForeground.empty() && foreground.empty() && brushPath.empty()) {
            next = autoCutout() | mask;
        }
        cv::Mat fg = takeSeeds(true), bg = takeSeeds(false);
        if (next.empty()) return segment(fg, bg);
        next.setTo(255, fg);
        next.setTo(0, bg);
        return next;
    }

    // Refines a mask along its border with GrabCut and smooths it.
    cv::Mat refine(const cv::Mat& given) const {
        cv::Mat m = px::binaryMask(given), inner, outer;
        int r = band();
        cv::Mat k = cv::getStructuringElement(cv::MORPH_ELLIPSE, cv::Size(2 * r + 1, 2 * r + 1));
        cv::erode(m, inner, k);
        cv::dilate(m, outer, k);
        cv::Mat gc(m.size(), CV_8UC1, cv::Scalar(cv::GC_BGD));
        gc.setTo(cv::GC_PR_BGD, outer);
        gc.setTo(cv::GC_PR_FGD, m);
        gc.setTo(cv::GC_FGD, inner);
        cv::Mat out = m;
        if (cv::countNonZero(m) > 0 && cv::countNonZero(m) < (int) m.total()) {
            cv::Mat bgd, fgd;
            cv::grabCut(image, gc, cv::Rect(), bgd, fgd, 3, cv::GC_INIT_WITH_MASK);
            out = (gc == cv::GC_FGD) | (gc == cv::GC_PR_FGD);
        }
        if (smoothRadius > 0) cv::medianBlur(out, out, 2 * smoothRadius + 1);
        return out;
    }
};

GrabCutPointFilter& filter(jlong handle) { return px::object<GrabCutPointFilter>(handle); }

}  // namespace

PX_JNI(jlong, EdgePreservingGrabCutPointFilter, nativeSetOriginalMat, jlong original, jboolean) {
    return px::call(env, (jlong) 0, [&] {
        auto* f = new GrabCutPointFilter();
        f->image = px::toRgb(px::mat(original));
        f->mask = cv::Mat::zeros(f->image.size(), CV_8UC1);
        return (jlong) f;
    });
}

// Smooths the borders of the given 0/255 mask in place (median of radius `radius`).
PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSmoothenBorders, jlong handle, jlong maskAddress, jint radius) {
    px::run(env, [&] {
        filter(handle);
        cv::Mat& m = px::mat(maskAddress);
        if (radius <= 0 || m.empty()) return;
        cv::Mat b = px::binaryMask(m);
        cv::medianBlur(b, b, 2 * std::min((int) radius, 127) + 1);
        if (m.type() == CV_8UC1) b.copyTo(m);
        else cv::cvtColor(b, m, m.channels() == 4 ? cv::COLOR_GRAY2RGBA : cv::COLOR_GRAY2RGB);
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetEdgeStrength, jlong handle, jint strength) {
    px::run(env, [&] { filter(handle).edgeStrength = std::max(1, (int) strength); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetSmoothRadius, jlong handle, jint radius) {
    px::run(env, [&] { filter(handle).smoothRadius = std::max(0, std::min((int) radius, 127)); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetManualBrushMask, jlong handle, jlong maskAddress) {
    px::run(env, [&] { filter(handle).drawn(px::mat(maskAddress), true); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetManualEraseMask, jlong handle, jlong maskAddress) {
    px::run(env, [&] { filter(handle).drawn(px::mat(maskAddress), false); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeGetProcessedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { filter(handle).mask.copyTo(px::mat(out)); });
}

// The processed mask as the caller's working mask (drops what the caller drew since).
PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeRevertToLastProcessedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { filter(handle).mask.copyTo(px::mat(out)); });
}

// GrabCut on the given image from the stored point seeds; the result is committed and
// written to maskAddress.
PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeProcessOnOriginalMat, jlong handle, jlong original, jlong maskAddress) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        cv::Mat image = px::toRgb(px::mat(original));
        CV_Assert(image.size() == f.mask.size());
        f.image = image;
        f.commit(f.processed());
        f.mask.copyTo(px::mat(maskAddress));
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeApplyFilterOnMask, jlong handle, jlong maskAddress) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        cv::Mat& m = px::mat(maskAddress);
        CV_Assert(m.size() == f.mask.size());
        f.commit(f.refine(m));
        f.mask.copyTo(m);
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetBackgroundPoints, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).background = px::points(px::mat(pts)); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetForegroundPoints, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).foreground = px::points(px::mat(pts)); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetAutoCutoutForegroundPoints, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).autoForeground = px::points(px::mat(pts)); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetBrushPointArray, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).brushPath = px::points(px::mat(pts)); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetErasePointArray, jlong handle, jlong pts) {
    px::run(env, [&] { filter(handle).erasePath = px::points(px::mat(pts)); });
}

// One brush dab at (x, y): painted as is in manual mode, a GrabCut seed otherwise.
PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeApplyBrushAtPoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        cv::Mat dab = px::disc(f.mask.size(), cv::Point2f(x, y), f.brushRadius());
        f.commit(f.mode == Mode::Manual ? (f.mask | dab) : f.segment(dab, f.emptySeeds()));
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeApplyEraseAtPoint, jlong handle, jfloat x, jfloat y) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        cv::Mat dab = px::disc(f.mask.size(), cv::Point2f(x, y), f.eraseRadius());
        f.commit(f.mode == Mode::Manual ? (f.mask & ~dab) : f.segment(f.emptySeeds(), dab));
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeEnableManualMode, jlong handle) {
    px::run(env, [&] { filter(handle).mode = Mode::Manual; });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeEnableMagicBrushMode, jlong handle) {
    px::run(env, [&] { filter(handle).mode = Mode::MagicBrush; });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeEnableMagicEraseMode, jlong handle) {
    px::run(env, [&] { filter(handle).mode = Mode::MagicErase; });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetBrushRadius, jlong handle, jint screenSize, jfloat sizeRatio) {
    px::run(env, [&] { filter(handle).brush.set(screenSize, sizeRatio); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeSetEraseRadius, jlong handle, jint screenSize, jfloat sizeRatio) {
    px::run(env, [&] { filter(handle).erase.set(screenSize, sizeRatio); });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeUndoFilter, jlong handle) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        f.history.undo(f.mask);
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeApplyRedoMode, jlong handle) {
    px::run(env, [&] {
        GrabCutPointFilter& f = filter(handle);
        f.history.redo(f.mask);
    });
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeResetRedoMode, jlong handle) {
    px::run(env, [&] { filter(handle).history.clearRedo(); });
}

PX_JNI(jboolean, EdgePreservingGrabCutPointFilter, nativeIsUndoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<GrabCutPointFilter*>(handle)->history.canUndo();
}

PX_JNI(jboolean, EdgePreservingGrabCutPointFilter, nativeIsRedoModeAvailable, jlong handle) {
    return handle != 0 && reinterpret_cast<GrabCutPointFilter*>(handle)->history.canRedo();
}

PX_JNI(void, EdgePreservingGrabCutPointFilter, nativeDelete, jlong handle) {
    delete reinterpret_cast<GrabCutPointFilter*>(handle);
}
