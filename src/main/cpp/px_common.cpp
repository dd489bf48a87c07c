#include "px_common.hpp"

#include <algorithm>
#include <cmath>

namespace px {

void throwJava(JNIEnv* env, const char* cls, const char* message) {
    if (env->ExceptionCheck()) return;
    jclass type = env->FindClass(cls);
    if (type == nullptr) {
        env->ExceptionClear();
        type = env->FindClass("java/lang/RuntimeException");
    }
    if (type != nullptr) env->ThrowNew(type, message);
}

void rethrowAsJava(JNIEnv* env) {
    try {
        throw;
    } catch (const cv::Exception& e) {
        throwJava(env, "org/opencv/core/CvException", (std::string("cv::Exception: ") + e.what()).c_str());
    } catch (const NoObject& e) {
        throwJava(env, "java/lang/IllegalStateException", e.what());
    } catch (const std::exception& e) {
        throwJava(env, "java/lang/Exception", e.what());
    } catch (...) {
        throwJava(env, "java/lang/Exception", "unknown exception in PxOpenCv");
    }
}

cv::Mat& mat(jlong address) {
    if (address == 0) throw NoObject("Mat address is 0 (released Mat)");
    return *reinterpret_cast<cv::Mat*>(address);
}

cv::Mat toRgb(const cv::Mat& image) {
    CV_Assert(!image.empty() && image.depth() == CV_8U);
    cv::Mat rgb;
    switch (image.channels()) {
        case 1: cv::cvtColor(image, rgb, cv::COLOR_GRAY2RGB); break;
        case 3: rgb = image.clone(); break;
        case 4: cv::cvtColor(image, rgb, cv::COLOR_RGBA2RGB); break;
        default: CV_Error(cv::Error::StsBadArg, "image must have 1, 3 or 4 channels");
    }
    return rgb;
}

cv::Mat binaryMask(const cv::Mat& mask) {
    CV_Assert(!mask.empty());
    cv::Mat gray = mask;
    if (mask.channels() > 1) {
        std::vector<cv::Mat> planes;
        cv::split(mask, planes);
        gray = planes[0].clone();
        for (size_t i = 1; i < planes.size() && i < 3; i++) cv::max(gray, planes[i], gray);
    }
    cv::Mat out;
    cv::compare(gray, 0, out, cv::CMP_GT);
    return out;
}

std::vector<cv::Point2f> points2f(const cv::Mat& m) {
    std::vector<cv::Point2f> out;
    if (m.empty()) return out;
    CV_Assert(m.channels() == 2);
    cv::Mat f;
    m.reshape(2, (int) m.total()).convertTo(f, CV_32FC2);
    out.assign(f.begin<cv::Point2f>(), f.end<cv::Point2f>());
    return out;
}

std::vector<cv::Point> points(const cv::Mat& m) {
    std::vector<cv::Point> out;
    if (m.empty()) return out;
    CV_Assert(m.channels() == 2);
    cv::Mat i;
    m.reshape(2, (int) m.total()).convertTo(i, CV_32SC2);
    out.assign(i.begin<cv::Point>(), i.end<cv::Point>());
    return out;
}

void putPoints2f(cv::Mat& out, const std::vector<cv::Point2f>& pts) {
    out.create((int) pts.size(), 1, CV_32FC2);
    for (size_t k = 0; k < pts.size(); k++) out.at<cv::Point2f>((int) k) = pts[k];
}

void putPoints(cv::Mat& out, const std::vector<cv::Point>& pts) {
    out.create((int) pts.size(), 1, CV_32SC2);
    for (size_t k = 0; k < pts.size(); k++) out.at<cv::Point>((int) k) = pts[k];
}

int brushRadius(int screenSize, float sizeRatio, cv::Size image) {
    float ratio = sizeRatio > 0 ? sizeRatio : 1.f;
    int side = std::max(image.width, image.height);
    return std::max(1, (int) std::lround(screenSize * side / (180.0 * ratio)));
}

cv::Mat disc(cv::Size size, cv::Point2f centre, int radius) {
    cv::Mat out = cv::Mat::zeros(size, CV_8UC1);
    cv::circle(out, cv::Point(cvRound(centre.x * 16), cvRound(centre.y * 16)), radius * 16,
               cv::Scalar(255), cv::FILLED, cv::LINE_8, 4);
    return out;
}

cv::Mat guidedRefine(const cv::Mat& rgb, const cv::Mat& mask, int radius, double eps) {
    cv::Mat gray, guide, p;
    cv::cvtColor(rgb, gray, cv::COLOR_RGB2GRAY);
    gray.convertTo(guide, CV_32F, 1.0 / 255);
    binaryMask(mask).convertTo(p, CV_32F, 1.0 / 255);
    cv::Size k(2 * radius + 1, 2 * radius + 1);
    cv::Mat meanI, meanP, corrI, corrIp;
    cv::boxFilter(guide, meanI, CV_32F, k);
    cv::boxFilter(p, meanP, CV_32F, k);
    cv::boxFilter(guide.mul(guide), corrI, CV_32F, k);
    cv::boxFilter(guide.mul(p), corrIp, CV_32F, k);
    cv::Mat varI = corrI - meanI.mul(meanI);
    cv::Mat covIp = corrIp - meanI.mul(meanP);
    cv::Mat a = covIp / (varI + eps);
    cv::Mat b = meanP - a.mul(meanI);
    cv::boxFilter(a, a, CV_32F, k);
    cv::boxFilter(b, b, CV_32F, k);
    cv::Mat q = a.mul(guide) + b, out;
    q.convertTo(out, CV_8U, 255);
    return out;
}

void MaskHistory::commit(const cv::Mat& previous) {
    mUndo.push_back(previous.clone());
    if (mUndo.size() > kMaxSteps) mUndo.pop_front();
    mRedo.clear();
}

bool MaskHistory::undo(cv::Mat& current) {
    if (mUndo.empty()) return false;
    mRedo.push_back(current.clone());
    current = mUndo.back();
    mUndo.pop_back();
    return true;
}

bool MaskHistory::redo(cv::Mat& current) {
    if (mRedo.empty()) return false;
    mUndo.push_back(current.clone());
    current = mRedo.back();
    mRedo.pop_back();
    return true;
}

bool MaskHistory::dropLast(cv::Mat& current) {
    if (mUndo.empty()) return false;
    current = mUndo.back();
    mUndo.pop_back();
    return true;
}

void LiveMask::reset(const cv::Mat& m) {
    live = m;
    committed = m.clone();
    history.clear();
}

void LiveMask::commit() {
    history.commit(committed);
    committed = live.clone();
}

void MaskHistory::clear() {
    mUndo.clear();
    mRedo.clear();
}

}  // namespace px
