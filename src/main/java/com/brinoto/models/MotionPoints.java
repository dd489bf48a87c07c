/*
 * Groups one or more MotionPoint start and end pairs of OpenCV Points, with flags for geometry,
 * stabilization point and lock. Both constructors add one MotionPoint, so the list is never empty
 * after construction. The top-level point getters and setters read and write only the first
 * element; addMotionPoint appends later ones, which are reachable only through getArrayList.
 */
package com.brinoto.models;

import java.util.ArrayList;

import org.opencv.core.Point;

public class MotionPoints {

    /**
     * Defaults to false until setGeometry is called.
     */
    private boolean isGeometry;
    private boolean isStabPoint = false;
    private boolean isLocked = false;
    private ArrayList<MotionPoint> arrayList;

    public MotionPoints(Point startPoint, Point endPoint) {
        addMotionPoint(new MotionPoint(startPoint, endPoint));
    }

    public MotionPoints(MotionPoint motionPoint) {
        addMotionPoint(motionPoint);
    }

    /**
     * Creates the list on first use and appends without checking for duplicates or null.
     */
    public void addMotionPoint(MotionPoint point) {
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        arrayList.add(point);
    }

    /**
     * Reads from the first MotionPoint only; it is null until an actual end point is set on it.
     */
    public Point getActualEndPoint() {
        return arrayList.get(0).mActualEndPoint;
    }

    public Point getActualStartPoint() {
        return arrayList.get(0).mActualStartPoint;
    }

    public ArrayList<MotionPoint> getArrayList() {
        return arrayList;
    }

    public Point getEndPoint() {
        return arrayList.get(0).mEndPoint;
    }

    /**
     * Counts every MotionPoint, including the first; it is at least 1 after either constructor.
     */
    public int getSize() {
        return arrayList.size();
    }

    public Point getStartPoint() {
        return arrayList.get(0).mStartPoint;
    }

    public boolean isGeometry() {
        return isGeometry;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isStabPoint() {
        return isStabPoint;
    }

    /**
     * Writes through to the first MotionPoint, so getArrayList().get(0).getActualEndPoint() sees
     * the same value.
     */
    public void setActualEndPoint(Point actualEndPoint) {
        arrayList.get(0).mActualEndPoint = actualEndPoint;
    }

    public void setActualStartPoint(Point actualStartPoint) {
        arrayList.get(0).mActualStartPoint = actualStartPoint;
    }

    public void setGeometry(boolean isGeometry) {
        this.isGeometry = isGeometry;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setStabPoint(boolean stabPoint) {
        isStabPoint = stabPoint;
    }

    /**
     * The start and end points are set by the constructor, and the actual points stay null until
     * set. The fields are package-private so the outer class reads them directly.
     */
    public static class MotionPoint {

        Point mActualEndPoint;
        Point mActualStartPoint;
        Point mEndPoint;
        Point mStartPoint;

        public MotionPoint(Point startPoint, Point endPoint) {
            mStartPoint = startPoint;
            mEndPoint = endPoint;
        }

        public Point getActualEndPoint() {
            return mActualEndPoint;
        }

        public Point getActualStartPoint() {
            return mActualStartPoint;
        }

        public Point getEndPoint() {
            return mEndPoint;
        }

        public Point getStartPoint() {
            return mStartPoint;
        }

        public void setActualEndPoint(Point actualEndPoint) {
            mActualEndPoint = actualEndPoint;
        }

        public void setActualStartPoint(Point actualStartPoint) {
            mActualStartPoint = actualStartPoint;
        }

        public void setEndPoint(Point endPoint) {
            mEndPoint = endPoint;
        }

        public void setStartPoint(Point startPoint) {
            mStartPoint = startPoint;
        }
    }
}
