/*
 * Pairs an android Path with a radius; the no-argument constructor leaves the path null and the
 * radius 0 until the setters are called.
 */
package com.brinoto.models;

import android.graphics.Path;

public class MotionPath {

    private Path mPath;
    private float mRadius;

    public MotionPath(Path path, float radius) {
        mPath = path;
        mRadius = radius;
    }
    public MotionPath(){}

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
}
