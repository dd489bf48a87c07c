package com.brinoto.util;

import android.graphics.PointF;

/**
 * A 2D vector, used for the span between two fingers of a rotate gesture.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    /**
     * Returns the angle in degrees that turns vector1 onto vector2, counter-clockwise in
     * mathematical axes (clockwise on screen, where y points down); in (-360, 360).
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double radians = Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x);
        return (float) Math.toDegrees(radians);
    }
}
