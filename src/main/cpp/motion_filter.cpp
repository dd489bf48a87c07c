// com.brinoto.jni.OpenCVMotionFilter: the point-driven motion mesh.
//
// The mesh is a Delaunay triangulation of the image corners (setInitialCoordinateArray), the
// static anchor points and the dynamic points at their start positions. At frame f a dynamic
// point sits at start + (end - start) * f / frameLength; corners and anchors never move.
// Triangles with at least one dynamic vertex are the "dynamic" (moving) ones and come first in
// every triangle list, the static ones follow. Each list holds 3 points per triangle, so the
// affine transform of triangle t maps getDynamicTriangles()[3t..3t+2] (frame positions) onto
// getOriginalTriangles()[3t..3t+2] (rest positions): the warp GPUMotionFilter applies.
//
// getProcessedMaskMat(out, f) labels every pixel with the moving triangle that covers it at
// frame f: a CV_8UC4 (RGBA) image, value v = R + 256 * G; v = t + 1 for moving triangle t (its
// affine rows are 2t and 2t + 1 of the warp array), v = 0 where nothing moves (sample in
// place); B = 0, A = 255.
#include <algorithm>
#include <map>

#include "px_common.hpp"

namespace {

struct MotionFilter {
    cv::Mat frame;  // RGB copy of the image the points belong to
    cv::Size size;  // output size of the masks
    std::vector<cv::Point2f> border;
    std::vector<cv::Point2f> anchors;
    std::vector<cv::Point2f> starts;
    std::vector<cv::Point2f> ends;
    float frameLength = 1.f;
    int currentFrame = 0;

    bool dirty = true;
    std::vector<cv::Point2f> vertices;  // rest positions
    std::vector<int> dynamicIndex;      // per vertex: index into starts/ends, or -1
    std::vector<cv::Vec3i> triangles;   // moving ones first
    int movingCount = 0;

    // Removes the point of list nearest to p (within 1 px); returns its index or -1.
    static int removeNearest(std::vector<cv::Point2f>& list, cv::Point2f p) {
        int best = -1;
        double bestDist = 1.0;
        for (size_t i = 0; i < list.size(); i++) {
            double d = cv::norm(list[i] - p);
            if (d <= bestDist) {
                bestDist = d;
                best = (int) i;
            }
        }
        if (best >= 0) list.erase(list.begin() + best);
        return best;
    }

    void addVertex(cv::Point2f p, int dynamic) {
        for (const cv::Point2f& v : vertices) {
            if (cv::norm(v - p) < 0.5) return;  // a point already there keeps its role
        }
        vertices.push_back(p);
        dynamicIndex.push_back(dynamic);
    }

    // Rebuilds the triangulation from the current points, if they changed.
    void mesh() {
        if (!dirty) return;
        dirty = false;
        vertices.clear();
        dynamicIndex.clear();
        triangles.clear();
        movingCount = 0;
        for (const cv::Point2f& p : border) addVertex(p, -1);
        for (const cv::Point2f& p : anchors) addVertex(p, -1);
        for (size_t i = 0; i < starts.size(); i++) addVertex(starts[i], (int) i);
        if (vertices.size() < 3) return;

        float minX = 0, minY = 0, maxX = (float) size.width, maxY = (float) size.height;
        for (const cv::Point2f& v : vertices) {
            minX = std::min(minX, v.x);
            minY = std::min(minY, v.y);
            maxX = std::max(maxX, v.x);
            maxY = std::max(maxY, v.y);
        }
        cv::Rect area((int) std::floor(minX) - 2, (int) std::floor(minY) - 2,
                      (int) std::ceil(maxX - minX) + 5, (int) std::ceil(maxY - minY) + 5);
        cv::Subdiv2D subdiv(area);
        std::map<std::pair<float, float>, int> index;
        for (size_t i = 0; i < vertices.size(); i++) {
            subdiv.insert(vertices[i]);
            index[{vertices[i].x, vertices[i].y}] = (int) i;
        }
        std::vector<cv::Vec6f> list;
        subdiv.getTriangleList(list);
        std::vector<cv::Vec3i> moving, still;
        for (const cv::Vec6f& t : list) {
            cv::Vec3i tri;
            bool inside = true;
            for (int k = 0; k < 3 && inside; k++) {
                auto it = index.find({t[2 * k], t[2 * k + 1]});
                inside = it != index.end();
                if (inside) tri[k] = it->second;
            }
            if (!inside) continue;  // a triangle on Subdiv2D's outer helper vertices
            bool moves = dynamicIndex[tri[0]] >= 0 || dynamicIndex[tri[1]] >= 0 || dynamicIndex[tri[2]] >= 0;
            (moves ? moving : still).push_back(tri);
        }
        movingCount = (int) moving.size();
        triangles = moving;
        triangles.insert(triangles.end(), still.begin(), still.end());
    }

    cv::Point2f at(int vertex, int frameIndex) const {
        int d = dynamicIndex[vertex];
        if (d < 0) return vertices[vertex];
        float t = frameLength > 0 ? frameIndex / frameLength : 0.f;
        return starts[d] + (ends[d] - starts[d]) * t;
    }

    // Points of triangles [from, to) at the given frame (frame -1: rest positions).
    std::vector<cv::Point2f> corners(int from, int to, int frameIndex) {
        std::vector<cv::Point2f> out;
        for (int t = from; t < to; t++) {
            for (int k = 0; k < 3; k++) {
                int v = triangles[t][k];
                out.push_back(frameIndex < 0 ? vertices[v] : at(v, frameIndex));
            }
        }
        return out;
    }

    void labels(cv::Mat& out, int frameIndex) {
        mesh();
        out.create(size, CV_8UC4);
        out.setTo(cv::Scalar(0, 0, 0, 255));
        for (int t = 0; t < movingCount; t++) {
            cv::Point pts[3];
            for (int k = 0; k < 3; k++) {
                cv::Point2f p = at(triangles[t][k], frameIndex);
                pts[k] = cv::Point(cvRound(p.x * 16), cvRound(p.y * 16));
            }
            int v = t + 1;
            cv::fillConvexPoly(out, pts, 3, cv::Scalar(v & 0xFF, (v >> 8) & 0xFF, 0, 255), cv::LINE_8, 4);
        }
    }
};

MotionFilter& filter(jlong handle) { return px::object<MotionFilter>(handle); }

cv::Point2f firstPoint(jlong matAddress) {
    std::vector<cv::Point2f> pts = px::points2f(px::mat(matAddress));
    if (pts.empty()) throw std::invalid_argument("empty point Mat");
    return pts[0];
}

}  // namespace

PX_JNI(jlong, OpenCVMotionFilter, nativeSetOriginalMat, jlong frameAddress) {
    return px::call(env, (jlong) 0, [&] {
        auto* f = new MotionFilter();
        f->frame = px::toRgb(px::mat(frameAddress));
        f->size = f->frame.size();
        return (jlong) f;
    });
}

// Replaces the image the points belong to, keeping the points; returns the same handle.
PX_JNI(jlong, OpenCVMotionFilter, nativeResetMat, jlong handle, jlong frameAddress) {
    return px::call(env, (jlong) 0, [&] {
        MotionFilter& f = filter(handle);
        f.frame = px::toRgb(px::mat(frameAddress));
        f.size = f.frame.size();
        f.dirty = true;
        return handle;
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeSetInitialCoordinateArray, jlong handle, jlong coordinates) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.border = px::points2f(px::mat(coordinates));
        f.dirty = true;
    });
}

// The mask size, given as one point (width, height).
PX_JNI(void, OpenCVMotionFilter, nativeSetImageSize, jlong handle, jlong sizePoint) {
    px::run(env, [&] {
        cv::Point2f p = firstPoint(sizePoint);
        MotionFilter& f = filter(handle);
        f.size = cv::Size(cvRound(p.x), cvRound(p.y));
        f.dirty = true;
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeSetFrameLength, jlong handle, jfloat frameLength) {
    px::run(env, [&] { filter(handle).frameLength = frameLength; });
}

PX_JNI(void, OpenCVMotionFilter, nativeAddDynamicPoint, jlong handle, jlong start, jlong end) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.starts.push_back(firstPoint(start));
        f.ends.push_back(firstPoint(end));
        f.dirty = true;
    });
}

// Same as nativeAddDynamicPoint (used while restoring saved points; the mesh is built once,
// on the next query or nativeApplyPlayDelauney).
PX_JNI(void, OpenCVMotionFilter, nativeaddDynamicPointForPlay, jlong handle, jlong start, jlong end) {
    Java_com_brinoto_jni_OpenCVMotionFilter_nativeAddDynamicPoint(env, nullptr, handle, start, end);
}

// Removes the dynamic point whose start lies within 1 px of the given point.
PX_JNI(void, OpenCVMotionFilter, nativeRemoveDynamicPoint, jlong handle, jlong point) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        int i = MotionFilter::removeNearest(f.starts, firstPoint(point));
        if (i >= 0) {
            f.ends.erase(f.ends.begin() + i);
            f.dirty = true;
        }
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeAddStaticPoint, jlong handle, jlong point) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.anchors.push_back(firstPoint(point));
        f.dirty = true;
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeaddStaticPointForPlay, jlong handle, jlong point) {
    Java_com_brinoto_jni_OpenCVMotionFilter_nativeAddStaticPoint(env, nullptr, handle, point);
}

PX_JNI(void, OpenCVMotionFilter, nativeRemoveStaticPoint, jlong handle, jlong point) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        if (MotionFilter::removeNearest(f.anchors, firstPoint(point)) >= 0) f.dirty = true;
    });
}

// Replaces all points: dynamic starts, their ends (same count) and the anchors.
PX_JNI(void, OpenCVMotionFilter, nativeSetPointArray, jlong handle, jlong starts, jlong ends, jlong anchors) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        std::vector<cv::Point2f> s = px::points2f(px::mat(starts));
        std::vector<cv::Point2f> e = px::points2f(px::mat(ends));
        if (s.size() != e.size()) throw std::invalid_argument("start and end counts differ");
        f.starts = s;
        f.ends = e;
        f.anchors = px::points2f(px::mat(anchors));
        f.dirty = true;
    });
}

// Triangulates all points now and selects the frame.
PX_JNI(void, OpenCVMotionFilter, nativeApplyPlayDelauney, jlong handle, jint frameIndex) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.dirty = true;
        f.mesh();
        f.currentFrame = frameIndex;
    });
}

// Triangulates all points now, keeping the selected frame.
PX_JNI(void, OpenCVMotionFilter, nativeInitiateWarp, jlong handle) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.dirty = true;
        f.mesh();
    });
}

// Selects the frame the dynamic triangles are read at.
PX_JNI(void, OpenCVMotionFilter, nativeApplyDelaunayForFrame, jlong handle, jint frameIndex) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.mesh();
        f.currentFrame = frameIndex;
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeGetdynamicTriangles, jlong handle, jlong out) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.mesh();
        px::putPoints2f(px::mat(out), f.corners(0, f.movingCount, f.currentFrame));
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeGetStaticTriangles, jlong handle, jlong out) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.mesh();
        px::putPoints2f(px::mat(out), f.corners(f.movingCount, (int) f.triangles.size(), -1));
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeGetOriginalTriangles, jlong handle, jlong out) {
    px::run(env, [&] {
        MotionFilter& f = filter(handle);
        f.mesh();
        px::putPoints2f(px::mat(out), f.corners(0, (int) f.triangles.size(), -1));
    });
}

PX_JNI(jint, OpenCVMotionFilter, nativeGetDynamicTraingleCount, jlong handle) {
    if (handle == 0) return 0;
    return px::call(env, (jint) 0, [&] {
        MotionFilter& f = filter(handle);
        f.mesh();
        return (jint) f.movingCount;
    });
}

PX_JNI(void, OpenCVMotionFilter, nativeGetProcessedMaskMat, jlong handle, jlong out, jint frameIndex) {
    px::run(env, [&] { filter(handle).labels(px::mat(out), frameIndex); });
}

PX_JNI(void, OpenCVMotionFilter, nativeDelete, jlong handle) {
    delete reinterpret_cast<MotionFilter*>(handle);
}
