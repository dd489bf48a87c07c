// Shared helpers of the PxOpenCv JNI library: handle and Mat access, C++ to Java exceptions,
// point lists, brush sizes and the undo/redo history of the mask filters.
#pragma once

#include <jni.h>

#include <deque>
#include <stdexcept>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

// Declares the JNI entry point of a static native method of com.brinoto.jni.<cls>.
#define PX_JNI(ret, cls, name, ...) \
    extern "C" JNIEXPORT ret JNICALL Java_com_brinoto_jni_##cls##_##name([[maybe_unused]] JNIEnv* env, jclass, __VA_ARGS__)

namespace px {

// Thrown when a wrapper passes a 0 handle or Mat address; becomes IllegalStateException.
struct NoObject : std::logic_error {
    using std::logic_error::logic_error;
};

void throwJava(JNIEnv* env, const char* cls, const char* message);
void rethrowAsJava(JNIEnv* env);

// Runs body and turns any C++ exception into a pending Java exception (cv::Exception becomes
// org.opencv.core.CvException, as in OpenCV's own JNI code); returns fallback then.
template <typename R, typename F>
R call(JNIEnv* env, R fallback, F body) {
    try {
        return body();
    } catch (...) {
        rethrowAsJava(env);
    }
    return fallback;
}

template <typename F>
void run(JNIEnv* env, F body) {
    try {
        body();
    } catch (...) {
        rethrowAsJava(env);
    }
}

// The native object behind a wrapper's handle.
template <typename T>
T& object(jlong handle) {
    if (handle == 0) throw NoObject("native filter not created (handle is 0)");
    return *reinterpret_cast<T*>(handle);
}

// The cv::Mat behind org.opencv.core.Mat.getNativeObjAddr().
cv::Mat& mat(jlong address);

// A 3-channel RGB copy of an RGB, RGBA or gray image.
cv::Mat toRgb(const cv::Mat& image);

// A 0/255 single-channel copy of a mask (any nonzero value, any channel count, counts as set).
cv::Mat binaryMask(const cv::Mat& mask);

// Points of a MatOfPoint2f / MatOfPoint (any 2-channel depth).
std::vector<cv::Point2f> points2f(const cv::Mat& m);
std::vector<cv::Point> points(const cv::Mat& m);

// Writes points into a MatOfPoint2f (N x 1, CV_32FC2) / MatOfPoint (N x 1, CV_32SC2).
void putPoints2f(cv::Mat& out, const std::vector<cv::Point2f>& pts);
void putPoints(cv::Mat& out, const std::vector<cv::Point>& pts);

// Brush radius in image pixels. screenSize is the brush size the UI passes (1..20, the radius of
// a stroke 4 dp wide per unit on a 360 dp screen showing the whole image), sizeRatio the zoom
// divisor: radius = screenSize * longSide / (180 * sizeRatio), at least 1.
int brushRadius(int screenSize, float sizeRatio, cv::Size image);

// A brush size as the UI sets it (screenSize, sizeRatio), resolved per image by brushRadius.
struct BrushSize {
    int screenSize = 10;
    float sizeRatio = 1.f;

    void set(int size, float ratio) {
        screenSize = size;
        sizeRatio = ratio;
    }
    int radius(cv::Size image) const { return brushRadius(screenSize, sizeRatio, image); }
};

// A filled disc of the given radius, as a 0/255 mask of the given size.
cv::Mat disc(cv::Size size, cv::Point2f centre, int radius);

// Edge-preserving soft version of a mask: a guided filter with the gray image as guide.
cv::Mat guidedRefine(const cv::Mat& rgb, const cv::Mat& mask, int radius, double eps);

// Undo/redo history of a mask: committed states, newest last.
class MaskHistory {
public:
    // Records the state being replaced; a new step drops the redo branch.
    void commit(const cv::Mat& previous);
    // Steps back: current becomes the previous state, the replaced one goes to redo.
    bool undo(cv::Mat& current);
    // Steps forward again.
    bool redo(cv::Mat& current);
    // Steps back and forgets the step (no redo).
    bool dropLast(cv::Mat& current);
    void clearRedo() { mRedo.clear(); }
    void clear();
    bool canUndo() const { return !mUndo.empty(); }
    bool canRedo() const { return !mRedo.empty(); }

private:
    static constexpr size_t kMaxSteps = 20;
    std::deque<cv::Mat> mUndo;
    std::deque<cv::Mat> mRedo;
};

// A mask edited live (brush dabs) whose commits are the undo/redo steps.
struct LiveMask {
    cv::Mat live;
    cv::Mat committed;
    MaskHistory history;

    // Starts over from m, with no history.
    void reset(const cv::Mat& m);
    // Makes the live mask one undo step.
    void commit();
    // Live mask back to the last commit.
    void revert() { live = committed.clone(); }
    // History steps; the live mask follows; false if there was no step.
    bool undo() { return follow(history.undo(committed)); }
    bool redo() { return follow(history.redo(committed)); }
    bool dropLast() { return follow(history.dropLast(committed)); }

private:
    bool follow(bool moved) {
        if (moved) revert();
        return moved;
    }
};

}  // namespace px
