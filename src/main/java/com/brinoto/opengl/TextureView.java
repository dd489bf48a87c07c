package com.brinoto.opengl;

import org.opencv.core.Point;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Where a layer sits on the image: four corner points in image coordinates normalised to 0..1
 * (x to the right, y downwards), in the order top-left, top-right, bottom-right, bottom-left of
 * the layer's content, plus the layer's opacity. The overlay filter maps these corners onto the
 * layer's frame with a perspective transform, so moving one corner skews the layer and swapping
 * corners mirrors it. Unrelated to {@code android.view.TextureView}.
 */
public class TextureView {

    /**
     * Image coordinates of the four vertices of the full-screen quad (bottom-left, bottom-right,
     * top-left, top-right of the output), the order GPUImage's cube uses.
     */
    private static final float[] IMAGE_COORDINATES = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    private final ArrayList<Point> mPoints = new ArrayList<>();
    private final FloatBuffer mTextureBuffer;
    private float mTransparency = 1f;

    public TextureView() {
        for (int i = 0; i < 4; i++) {
            mPoints.add(new Point(0, 0));
        }
        mTextureBuffer = OpenGlUtils.floatBuffer(IMAGE_COORDINATES);
    }

    public void setFirstPt(Point point) {
        setPt(point, 0);
    }

    public void setSecondPt(Point point) {
        setPt(point, 1);
    }

    public void setThirdPt(Point point) {
        setPt(point, 2);
    }

    public void setFourthPt(Point point) {
        setPt(point, 3);
    }

    /**
     * Sets corner {@code index} (0..3) to a copy of the point; other indices are ignored.
     */
    public void setPt(Point point, int index) {
        if (point != null && index >= 0 && index < mPoints.size()) {
            mPoints.set(index, new Point(point.x, point.y));
        }
    }

    /**
     * The four corners, live: changing a returned point moves the corner.
     */
    public ArrayList<Point> getPtArray() {
        return mPoints;
    }

    /**
     * Image coordinates of the output quad's vertices, for the overlay filter's first texture
     * coordinate attribute (the layer's placement is carried by the corners, not by this buffer).
     */
    public FloatBuffer getTextureBuffer() {
        mTextureBuffer.position(0);
        return mTextureBuffer;
    }

    public float getTransparency() {
        return mTransparency;
    }

    /**
     * Opacity of the layer, clamped to 0..1.
     */
    public void setTransparency(float transparency) {
        mTransparency = Math.max(0f, Math.min(1f, transparency));
    }

    /**
     * Moves corner {@code index} by (dx, dy) in normalised image units, or the whole layer when
     * the index is not a corner (-1 when no handle was touched).
     */
    public void setTranslation(float dx, float dy, int index) {
        if (index >= 0 && index < mPoints.size()) {
            Point p = mPoints.get(index);
            p.x += dx;
            p.y += dy;
            return;
        }
        for (Point p : mPoints) {
            p.x += dx;
            p.y += dy;
        }
    }

    /**
     * Rotates the layer by {@code rotation} degrees clockwise and scales it by {@code scale}, both
     * about the centre of its corners. {@code aspectRatio} is the image's height / width: the
     * rotation is done in pixels, so a layer stays rectangular on a non-square image.
     */
    public void setRotationAndScale(float rotation, float scale, float aspectRatio) {
        if (aspectRatio <= 0) {
            aspectRatio = 1f;
        }
        double cx = 0;
        double cy = 0;
        for (Point p : mPoints) {
            cx += p.x;
            cy += p.y;
        }
        cx /= mPoints.size();
        cy /= mPoints.size();
        double radians = Math.toRadians(rotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        for (Point p : mPoints) {
            double dx = (p.x - cx) * scale;
            double dy = (p.y - cy) * scale;
            p.x = cx + dx * cos - dy * aspectRatio * sin;
            p.y = cy + dx * sin / aspectRatio + dy * cos;
        }
    }

    /**
     * Mirrors the layer's content left to right, keeping its place.
     */
    public void flipHorizontal() {
        swap(0, 1);
        swap(3, 2);
    }

    /**
     * Mirrors the layer's content top to bottom, keeping its place.
     */
    public void flipVertical() {
        swap(0, 3);
        swap(1, 2);
    }

    private void swap(int a, int b) {
        Point p = mPoints.get(a);
        mPoints.set(a, mPoints.get(b));
        mPoints.set(b, p);
    }
}
