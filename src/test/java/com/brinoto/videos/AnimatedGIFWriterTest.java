/*
 * Writes GIFs with AnimatedGIFWriter into memory and decodes them with the JDK's ImageIO GIF
 * reader. It then checks frame count, size, pixels, per-frame delays and transparency. The writer
 * is used in a fixed order: prepareForWrite, one writeFrame per bitmap with its delay, then
 * finishWrite. Two helpers open a reader on the bytes and pull single attributes out of each
 * frame's native GIF metadata tree.
 */
package com.brinoto.videos;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GIFs written from bitmaps, read back with the JDK's own GIF decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatedGIFWriterTest {

    /** Three frames (solid, a 768-colour gradient, half transparent) come back as three frames with their delays. */
    @Test
    public void writesAnAnimatedGifThatReadsBackFrameByFrame() throws Exception {
        Bitmap red = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap gradient = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                // Red steps by 8 over 32 columns and green by 10 over 24 rows, so all 768 pixels
                // differ and the writer must reduce them to a palette.
                gradient.setPixel(x, y, Color.rgb(x * 8, y * 10, 128));
            }
        }
        Bitmap halfClear = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        halfClear.eraseColor(Color.BLUE);
        for (int y = 0; y < 24; y++) {
            for (int x = 16; x < 32; x++) {
                // Columns 16 to 31 are cleared to fully transparent, leaving the left half opaque
                // blue.
                halfClear.setPixel(x, y, Color.TRANSPARENT);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGIFWriter writer = new AnimatedGIFWriter(true);
        // Both sizes are passed as -1 here, and the decoded frame still reads back as 32x24.
        writer.prepareForWrite(out, -1, -1);
        writer.writeFrame(out, red, 30);
        writer.writeFrame(out, gradient, 60);
        writer.writeFrame(out, halfClear, 100);
        writer.finishWrite(out);

        ImageReader reader = gifReader(out.toByteArray());
        assertEquals(3, reader.getNumImages(true));
        // NETSCAPE is the application extension GIF readers use for animation looping; it is
        // looked up in the first frame's metadata.
        assertEquals("NETSCAPE", attribute(reader, 0, "ApplicationExtension", "applicationID"));

        BufferedImage first = reader.read(0);
        assertEquals(32, first.getWidth());
        assertEquals(24, first.getHeight());
        assertEquals(0xFFFF0000, first.getRGB(5, 5));
        // GIF delays are stored in hundredths of a second, so 30 ms reads back as 3, 60 ms as 6
        // and 100 ms as 10.
        assertEquals("3", attribute(reader, 0, "GraphicControlExtension", "delayTime"));

        BufferedImage second = reader.read(1);
        long[] error = new long[3];
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                int p = second.getRGB(x, y);
                // Signed differences are summed, so errors of opposite sign cancel. This bounds
                // each channel's mean bias, not each pixel's error.
                error[0] += (p >> 16 & 0xFF) - x * 8;
                error[1] += (p >> 8 & 0xFF) - y * 10;
                error[2] += (p & 0xFF) - 128;
            }
        }
        // Dithering keeps each channel's mean error over the frame within a couple of levels.
        for (long e : error) {
            assertTrue("mean error " + e / 768.0, Math.abs(e) / 768.0 < 3);
        }
        assertEquals("6", attribute(reader, 1, "GraphicControlExtension", "delayTime"));

        BufferedImage third = reader.read(2);
        assertEquals(0xFF0000FF, third.getRGB(3, 3));
        // Only the alpha byte is checked for the cleared half; the unsigned shift keeps it in 0 to
        // 255.
        assertEquals(0, third.getRGB(20, 3) >>> 24);
        assertEquals("10", attribute(reader, 2, "GraphicControlExtension", "delayTime"));
        assertEquals("TRUE", attribute(reader, 2, "GraphicControlExtension", "transparentColorFlag"));
    }

    /** A 200×200 frame of 200 random colours needs wider codes and table resets; every pixel must survive. */
    @Test
    public void largeFramesKeepEveryPixelExact() throws Exception {
        // A fixed seed makes the palette and the pixels the same on every run.
        Random random = new Random(7);
        int[] palette = new int[200];
        for (int i = 0; i < palette.length; i++) {
            // Each channel is a multiple of 8 below 256, and 200 colours fit in a 256-entry
            // palette, so the decoded pixels can match exactly.
            palette[i] = 0xFF000000 | (random.nextInt(32) * 8) << 16 | (random.nextInt(32) * 8) << 8 | random.nextInt(32) * 8;
        }
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = palette[random.nextInt(palette.length)];
        }
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, 200, 0, 0, 200, 200);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGIFWriter writer = new AnimatedGIFWriter(true);
        writer.prepareForWrite(out, 200, 200);
        writer.writeFrame(out, frame, 40);
        writer.finishWrite(out);

        BufferedImage image = gifReader(out.toByteArray()).read(0);
        int[] decoded = image.getRGB(0, 0, 200, 200, null, 0, 200);
        assertArrayEquals(pixels, decoded);
    }

    private static ImageReader gifReader(byte[] gif) throws Exception {
        // Takes the first registered GIF reader; next() throws if none is available.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif));
        reader.setInput(in);
        return reader;
    }

    private static String attribute(ImageReader reader, int image, String node, String name) throws Exception {
        // javax_imageio_gif_image_1.0 is the native per-frame GIF metadata format, which holds
        // nodes such as GraphicControlExtension.
        Node tree = reader.getImageMetadata(image).getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode found = (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(node).item(0);
        // Returns null when the frame has no such node. getElementsByTagName searches the whole
        // tree, so the first match is used.
        return found == null ? null : found.getAttribute(name);
    }
}
