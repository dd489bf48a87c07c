/*
 * Builds small PNG and APNG files byte by byte in a temporary folder and checks what
 * ApngFrameDecoder reports about them. The chunk helper frames each payload with its length, type
 * and CRC. The ihdr, fctl and pixels helpers build the payloads, and writeApng writes them in this
 * order: IHDR, acTL, then each fcTL followed by its IDAT or fdAT, then IEND. The tests expect the
 * decoder to report the frame count, the play count, per-frame delays in milliseconds and
 * full-canvas frames whose indexes wrap. They also expect a plain PNG to count as one frame and
 * any file without the signature to be refused with IOException.
 */
package com.brinoto.view.apng;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApngFrameDecoderTest {

    /**
     * The eight-byte signature that opens every PNG, written before the first chunk.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** Writes one chunk: length, type, data, CRC of type and data. */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        // The CRC covers the type and the data but not the length field, as the PNG format
        // requires.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        // The length counts only the data bytes, written big-endian as DataOutputStream always
        // does.
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        // CRC32 returns the unsigned 32-bit value in a long; the int cast keeps exactly those low
        // 32 bits for writeInt.
        out.writeInt((int) crc.getValue());
    }

    /** Compressed RGBA rows of one colour, each row after its filter byte 0. */
    private static byte[] pixels(int width, int height, int rgba) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream; reading the bytes before the close would
        // give truncated, undecodable data.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            for (int y = 0; y < height; y++) {
                // A filter-type byte of 0 (no filtering) must precede every row of image data.
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    // The colour is packed as 0xRRGGBBAA and written high byte first, so
                    // 0xff0000ff becomes the bytes ff, 00, 00, ff.
                    deflater.write(new byte[]{(byte) (rgba >>> 24), (byte) (rgba >>> 16), (byte) (rgba >>> 8), (byte) rgba});
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] ihdr(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(width);
        out.writeInt(height);
        out.write(new byte[]{8, 6, 0, 0, 0}); // 8-bit RGBA, no interlace
        return bytes.toByteArray();
    }

    /**
     * The fcTL fields are written in the format's order: sequence, size, offset, then 16-bit delay
     * numerator and denominator, then dispose and blend bytes. The delay is numerator/denominator
     * seconds, so (1, 10) is 100 ms.
     */
    private static byte[] fctl(int sequence, int width, int height, int x, int y, int delayNum, int delayDen,
                               int dispose, int blend) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(sequence);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(x);
        out.writeInt(y);
        out.writeShort(delayNum);
        out.writeShort(delayDen);
        out.writeByte(dispose);
        out.writeByte(blend);
        return bytes.toByteArray();
    }

    /**
     * A 4x4 APNG playing 3 times: a red frame of 1/10 s (the default image too), then a blue 2x2
     * frame at (1,1) of 1/5 s over it, then a green 1x1 frame at (3,3) of 1/2 s.
     */
    private File writeApng() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(SIGNATURE);
        chunk(out, "IHDR", ihdr(4, 4));
        // acTL holds two big-endian ints: frame count 3 and play count 3.
        chunk(out, "acTL", new byte[]{0, 0, 0, 3, 0, 0, 0, 3});
        // Because this fcTL comes before IDAT, the default image is also frame 0; sequence numbers
        // start at 0.
        chunk(out, "fcTL", fctl(0, 4, 4, 0, 0, 1, 10, 0, 0));
        chunk(out, "IDAT", pixels(4, 4, 0xff0000ff));
        // Frame 1 is 2x2 at offset (1,1) and lasts 1/5 s. It uses dispose op 1 (clear its area to
        // background afterwards) and blend op 1 (draw over the previous canvas).
        chunk(out, "fcTL", fctl(1, 2, 2, 1, 1, 1, 5, 1, 1));
        ByteArrayOutputStream fdat = new ByteArrayOutputStream();
        // An fdAT payload starts with its own sequence number. Numbers run across fcTL and fdAT
        // chunks: 0, 1, 2, 3, 4.
        new DataOutputStream(fdat).writeInt(2);
        fdat.write(pixels(2, 2, 0x0000ffff));
        chunk(out, "fdAT", fdat.toByteArray());
        // Frame 2 is 1x1 at (3,3) and lasts 1/2 s, with dispose op 0 (leave as is) and blend op 1
        // (over).
        chunk(out, "fcTL", fctl(3, 1, 1, 3, 3, 1, 2, 0, 1));
        fdat = new ByteArrayOutputStream();
        new DataOutputStream(fdat).writeInt(4);
        fdat.write(pixels(1, 1, 0x00ff00ff));
        chunk(out, "fdAT", fdat.toByteArray());
        // IEND carries no data, so its CRC covers only the type.
        chunk(out, "IEND", new byte[0]);

        // TemporaryFolder deletes this file once the test ends.
        File file = mFolder.newFile("sticker.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes.toByteArray());
        }
        return file;
    }

    @Test
    public void readsTheFramesOfAnApng() throws IOException {
        // The decoder works on a file path and is closed in finally, even when an assertion fails.
        ApngFrameDecoder decoder = new ApngFrameDecoder(writeApng().getAbsolutePath());
        try {
            assertEquals(3, decoder.getNumFrames());
            assertEquals(3, decoder.getNumPlays());
            // 1/10 s, 1/5 s and 1/2 s give 100, 200 and 500 ms.
            assertEquals(100, decoder.getFrameDelay(0));
            assertEquals(200, decoder.getFrameDelay(1));
            assertEquals(500, decoder.getFrameDelay(2));
            // Every frame, however small its own image, is given as the whole canvas.
            Bitmap frame = decoder.getFrameAt(2);
            assertEquals(4, frame.getWidth());
            assertEquals(4, frame.getHeight());
            // Going back restarts the composition; indexes wrap around the frame count.
            assertEquals(4, decoder.getFrameAt(0).getWidth());
            // Index 4 with 3 frames is expected to wrap to 4 % 3 = 1.
            assertEquals(4, decoder.getFrameAt(4).getHeight());
        } finally {
            decoder.close();
        }
    }

    @Test
    public void stillPngIsOneFrame() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(SIGNATURE);
        chunk(out, "IHDR", ihdr(2, 3));
        // Without acTL or fcTL the file is a plain PNG; it is expected to decode as one frame at
        // its own 2x3 size.
        chunk(out, "IDAT", pixels(2, 3, 0xffffffff));
        chunk(out, "IEND", new byte[0]);
        File file = mFolder.newFile("still.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes.toByteArray());
        }

        ApngFrameDecoder decoder = new ApngFrameDecoder(file.getAbsolutePath());
        try {
            assertEquals(1, decoder.getNumFrames());
            assertEquals(2, decoder.getFrameAt(0).getWidth());
        } finally {
            decoder.close();
        }
    }

    @Test
    public void fileThatIsNoPngIsRefused() throws IOException {
        File file = mFolder.newFile("sticker.json");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Plain text has no PNG signature, so the constructor is expected to throw before any
            // decoding.
            stream.write("{\"not\":\"a png\"}".getBytes("UTF-8"));
        }
        try {
            new ApngFrameDecoder(file.getAbsolutePath());
            // Reached only if the constructor returned normally.
            fail("a non-PNG file was accepted");
        } catch (IOException expected) {
            // refused
        }
    }
}
