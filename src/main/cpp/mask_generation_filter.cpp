// com.brinoto.jni.MaskGenerationFilter: the separate masks (regions) drawn in a frame.
//
// A frame's mask pixels are those with alpha > 0 when a 4-channel frame has any transparency,
// else those with any nonzero channel. Each outer connected region of at least 1/1000 of the
// frame (and 4 px) is one mask; masks are ordered by area, largest first.
#include <algorithm>

#include "px_common.hpp"

namespace {

struct Region {
    std::vector<cv::Point> contour;
    double area;
    cv::Rect box;
};

cv::Mat maskPixels(const cv::Mat& frame) {
    CV_Assert(!frame.empty() && frame.depth() == CV_8U);
    if (frame.channels() == 4) {
        cv::Mat alpha;
        cv::extractChannel(frame, alpha, 3);
        double minAlpha;
        cv::minMaxLoc(alpha, &minAlpha);
        if (minAlpha < 255) return alpha > 0;
    }
    return px::binaryMask(frame);
}

std::vector<Region> regions(const cv::Mat& frame) {
    cv::Mat pixels = maskPixels(frame);
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(pixels, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    double minArea = std::max(4.0, pixels.total() / 1000.0);
    std::vector<Region> out;
    for (auto& c : contours) {
        cv::Mat filled = cv::Mat::zeros(pixels.size(), CV_8UC1);
        cv::drawContours(filled, std::vector<std::vector<cv::Point>>{c}, 0, cv::Scalar(255), cv::FILLED);
        double area = cv::countNonZero(filled);
        if (area >= minArea) out.push_back({c, area, cv::boundingRect(c)});
    }
    std::stable_sort(out.begin(), out.end(), [](const Region& a, const Region& b) { return a.area > b.area; });
    return out;
}

struct MaskGenerationFilter {
    cv::Mat mask;
    std::vector<Region> masks;
};

MaskGenerationFilter& filter(jlong handle) { return px::object<MaskGenerationFilter>(handle); }

}  // namespace

PX_JNI(jlong, MaskGenerationFilter, nativeSetOriginalFrame, jlong frameAddress) {
    return px::call(env, (jlong) 0, [&] {
        const cv::Mat& frame = px::mat(frameAddress);
        auto* f = new MaskGenerationFilter();
        f->masks = regions(frame);
        f->mask = cv::Mat::zeros(frame.size(), CV_8UC1);
        for (const Region& r : f->masks) {
            cv::drawContours(f->mask, std::vector<std::vector<cv::Point>>{r.contour}, 0, cv::Scalar(255), cv::FILLED);
        }
        return (jlong) f;
    });
}

// All masks, filled, as one CV_8UC1 0/255 image.
PX_JNI(void, MaskGenerationFilter, nativeGetProcessedMaskMat, jlong handle, jlong out) {
    px::run(env, [&] { filter(handle).mask.copyTo(px::mat(out)); });
}

PX_JNI(jint, MaskGenerationFilter, nativeGetMaskCount, jlong handle) {
    return px::call(env, (jint) 0, [&] { return (jint) filter(handle).masks.size(); });
}

// {left, top, right, bottom} of mask maskIndex (right and bottom exclusive).
PX_JNI(jintArray, MaskGenerationFilter, nativeGetMaskRect, jlong handle, jint maskIndex) {
    jintArray result = nullptr;
    px::run(env, [&] {
        MaskGenerationFilter& f = filter(handle);
        if (maskIndex < 0 || maskIndex >= (jint) f.masks.size()) {
            px::throwJava(env, "java/lang/IndexOutOfBoundsException",
                          ("mask " + std::to_string(maskIndex) + " of " + std::to_string(f.masks.size())).c_str());
            return;
        }
        const cv::Rect& b = f.masks[maskIndex].box;
        jint edges[4] = {b.x, b.y, b.x + b.width, b.y + b.height};
        result = env->NewIntArray(4);
        if (result != nullptr) env->SetIntArrayRegion(result, 0, 4, edges);
    });
    return result;
}

// Writes the outline of the largest mask in frameAddress to maskPoints (empty if none).
PX_JNI(jobject, MaskGenerationFilter, nativeGetMaskPoints, jlong handle, jlong frameAddress, jlong maskPoints) {
    px::run(env, [&] {
        filter(handle);
        std::vector<Region> found = regions(px::mat(frameAddress));
        px::putPoints(px::mat(maskPoints), found.empty() ? std::vector<cv::Point>() : found[0].contour);
    });
    return nullptr;
}

PX_JNI(void, MaskGenerationFilter, nativeDelete, jlong handle) {
    delete reinterpret_cast<MaskGenerationFilter*>(handle);
}
