package main.com.advertisement.uniad.core.config;

/**
 * A width and height pair: a pixel size or an aspect ratio.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
