package com.brinoto.opengl;

import org.junit.Test;
import org.opencv.core.Point;

import static org.junit.Assert.assertEquals;

/**
 * A layer's corners under the editor's gestures (plain Java; corners normalised to the image).
 */
public class TextureViewTest {

    private static TextureView square(double left, double top, double size) {
        TextureView view = new TextureView();
        view.setFirstPt(new Point(left, top));
        view.setSecondPt(new Point(left + size, top));
        view.setThirdPt(new Point(left + size, top + size));
        view.setFourthPt(new Point(left, top + size));
        return view;
    }

    private static void assertPoint(double x, double y, Point p) {
        assertEquals(x, p.x, 1e-6);
        assertEquals(y, p.y, 1e-6);
    }

    /**
     * On an image twice as wide as high (height / width 0.5), a quarter turn of a layer 0.2 wide
     * and 0.4 high (a square in pixels) keeps it a square in pixels, turned clockwise.
     */
    @Test
    public void rotationIsDoneInPixelsOnANonSquareImage() {
        TextureView view = new TextureView();
        view.setFirstPt(new Point(0.4, 0.3));
        view.setSecondPt(new Point(0.6, 0.3));
        view.setThirdPt(new Point(0.6, 0.7));
        view.setFourthPt(new Point(0.4, 0.7));

        view.setRotationAndScale(90, 1, 0.5f);

        // The top-left corner goes to the top-right.
        assertPoint(0.6, 0.3, view.getPtArray().get(0));
        assertPoint(0.6, 0.7, view.getPtArray().get(1));
        assertPoint(0.4, 0.7, view.getPtArray().get(2));
        assertPoint(0.4, 0.3, view.getPtArray().get(3));
    }

    @Test
    public void scaleIsAboutTheCentre() {
        TextureView view = square(0.25, 0.25, 0.5);
        view.setRotationAndScale(0, 0.5f, 1f);
        assertPoint(0.375, 0.375, view.getPtArray().get(0));
        assertPoint(0.625, 0.625, view.getPtArray().get(2));
    }

    @Test
    public void aHandleMovesItsCornerAndNoHandleMovesTheLayer() {
        TextureView view = square(0.25, 0.25, 0.5);
        view.setTranslation(0.1f, -0.05f, 2);
        assertPoint(0.85, 0.7, view.getPtArray().get(2));
        assertPoint(0.25, 0.25, view.getPtArray().get(0));

        view.setTranslation(0.1f, 0.1f, -1);
        assertPoint(0.35, 0.35, view.getPtArray().get(0));
        assertPoint(0.95, 0.8, view.getPtArray().get(2));
    }

    @Test
    public void flipsMirrorTheContentInPlace() {
        TextureView view = square(0.25, 0.25, 0.5);
        view.flipHorizontal();
        assertPoint(0.75, 0.25, view.getPtArray().get(0));
        assertPoint(0.25, 0.75, view.getPtArray().get(2));
        view.flipVertical();
        assertPoint(0.75, 0.75, view.getPtArray().get(0));
        assertPoint(0.25, 0.25, view.getPtArray().get(2));
    }
}
