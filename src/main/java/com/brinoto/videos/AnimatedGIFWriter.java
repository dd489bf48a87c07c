package com.brinoto.videos;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an animated GIF89a that loops forever: prepareForWrite, one writeFrame per frame, then
 * finishWrite. Each frame gets its own palette of up to 256 colours (median cut over the frame's
 * colours, optionally Floyd–Steinberg dithered); pixels under half alpha become transparent.
 */
public class AnimatedGIFWriter {
    private static final int TRANSPARENT_ALPHA = 128;

    private final boolean mDither;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mPrepared;
    private boolean mHeaderWritten;

    /** dither spreads each pixel's colour error to its neighbours, for smoother gradients. */
    public AnimatedGIFWriter(boolean dither) {
        mDither = dither;
    }

    /**
     * Starts a GIF on os with the given screen size; -1 (or any value below 1) takes the first
     * frame's width or height.
     */
    public void prepareForWrite(OutputStream os, int width, int height) throws IOException {
        if (os == null) {
            throw new IOException("no output stream");
        }
        mScreenWidth = width;
        mScreenHeight = height;
        mPrepared = true;
        mHeaderWritten = false;
        if (width > 0 && height > 0) {
            writeHeader(os);
        }
    }

    /**
     * Adds a frame shown for delayMs milliseconds (GIF keeps hundredths of a second, so it is
     * rounded to 10 ms). The frame is drawn at the top left and cut to the screen size.
     */
    public void writeFrame(OutputStream os, Bitmap frame, int delayMs) throws IOException {
        if (!mPrepared) {
            throw new IllegalStateException("prepareForWrite must come first");
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (!mHeaderWritten) {
            if (mScreenWidth <= 0) {
                mScreenWidth = w;
            }
            if (mScreenHeight <= 0) {
                mScreenHeight = h;
            }
            writeHeader(os);
        }
        int fw = Math.min(w, mScreenWidth);
        int fh = Math.min(h, mScreenHeight);
        int[] argb = new int[fw * fh];
        frame.getPixels(argb, 0, fw, 0, 0, fw, fh);

        Palette palette = Palette.build(argb);
        byte[] indices = palette.map(argb, fw, fh, mDither);
        int tableBits = 1;
        while ((1 << tableBits) < palette.size()) {
            tableBits++;
        }

        // Graphic control extension: disposal 2 (restore to background) when the frame has
        // transparent pixels, so they show the background and not the previous frame; else 1.
        int delayCs = Math.max(0, Math.round(delayMs / 10f));
        boolean transparent = palette.transparentIndex >= 0;
        os.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) ((transparent ? 2 : 1) << 2 | (transparent ? 1 : 0))});
        writeShort(os, delayCs);
        os.write(transparent ? palette.transparentIndex : 0);
        os.write(0);

        // Image descriptor with a local colour table of 2^tableBits entries.
        os.write(0x2C);
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, fw);
        writeShort(os, fh);
        os.write(0x80 | (tableBits - 1));
        int[] colors = palette.colors;
        for (int i = 0; i < (1 << tableBits); i++) {
            int c = i < colors.length ? colors[i] : 0;
            os.write(c >> 16 & 0xFF);
            os.write(c >> 8 & 0xFF);
            os.write(c & 0xFF);
        }
        new LzwEncoder(Math.max(2, tableBits)).encode(indices, os);
    }

    /** Ends the GIF, then flushes and closes os. */
    public void finishWrite(OutputStream os) throws IOException {
        if (!mPrepared) {
            throw new IllegalStateException("prepareForWrite must come first");
        }
        if (!mHeaderWritten) {
            mScreenWidth = Math.max(mScreenWidth, 1);
            mScreenHeight = Math.max(mScreenHeight, 1);
            writeHeader(os);
        }
        os.write(0x3B);
        os.flush();
        os.close();
        mPrepared = false;
    }

    /** Signature, logical screen (no global colour table) and the NETSCAPE2.0 loop-forever block. */
    private void writeHeader(OutputStream os) throws IOException {
        os.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(os, mScreenWidth);
        writeShort(os, mScreenHeight);
        os.write(0x70);
        os.write(0);
        os.write(0);
        os.write(new byte[]{0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1});
        writeShort(os, 0);
        os.write(0);
        mHeaderWritten = true;
    }

    private static void writeShort(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write(value >> 8 & 0xFF);
    }

    /**
     * A frame's palette: colours are first counted in 15-bit bins (5 bits per channel), then cut
     * into at most 256 boxes (255 with a transparent entry, which comes last) by median cut; each
     * colour is the mean of its box's pixels.
     */
    static final class Palette {
        final int[] colors;
        final int transparentIndex;
        /**
         * Palette index per 15-bit bin: the box of each bin the frame uses, the nearest colour for
         * other bins (reached by dithering) once asked for; -1 = not yet known.
         */
        private final int[] nearest;

        private Palette(int[] colors, int transparentIndex, int[] nearest) {
            this.colors = colors;
            this.transparentIndex = transparentIndex;
            this.nearest = nearest;
        }

        /** Number of table entries, the transparent one included. */
        int size() {
            return Math.max(colors.length, 1);
        }

        static Palette build(int[] argb) {
            int[] count = new int[1 << 15];
            long[] sumR = new long[1 << 15];
            long[] sumG = new long[1 << 15];
            long[] sumB = new long[1 << 15];
            boolean transparent = false;
            for (int p : argb) {
                if ((p >>> 24) < TRANSPARENT_ALPHA) {
                    transparent = true;
                    continue;
                }
                int bin = bin(p);
                count[bin]++;
                sumR[bin] += p >> 16 & 0xFF;
                sumG[bin] += p >> 8 & 0xFF;
                sumB[bin] += p & 0xFF;
            }
            int used = 0;
            for (int c : count) {
                if (c > 0) {
                    used++;
                }
            }
            int[] bins = new int[used];
            for (int bin = 0, k = 0; bin < count.length; bin++) {
                if (count[bin] > 0) {
                    bins[k++] = bin;
                }
            }
            int maxColors = transparent ? 255 : 256;
            List<Box> boxes = new ArrayList<>();
            if (used > 0) {
                boxes.add(new Box(bins, count, 0, used));
            }
            // Split the box with the widest channel range (weighted by its pixel count) at the
            // pixel median of that channel until there are enough boxes.
            while (boxes.size() < maxColors) {
                Box best = null;
                for (Box box : boxes) {
                    if (box.to - box.from >= 2 && (best == null || box.score() > best.score())) {
                        best = box;
                    }
                }
                if (best == null || best.score() == 0) {
                    break;
                }
                int channel = best.widestChannel();
                sortByChannel(bins, best.from, best.to, channel);
                long acc = 0;
                int cut = best.from + 1;
                for (int k = best.from; k < best.to - 1; k++) {
                    acc += count[bins[k]];
                    cut = k + 1;
                    if (acc * 2 >= best.pixels) {
                        break;
                    }
                }
                boxes.remove(best);
                boxes.add(new Box(bins, count, best.from, cut));
                boxes.add(new Box(bins, count, cut, best.to));
            }
            int[] colors = new int[boxes.size() + (transparent ? 1 : 0)];
            int[] nearest = new int[1 << 15];
            Arrays.fill(nearest, -1);
            for (int i = 0; i < boxes.size(); i++) {
                Box box = boxes.get(i);
                for (int k = box.from; k < box.to; k++) {
                    nearest[bins[k]] = i;
                }
                long r = 0;
                long g = 0;
                long b = 0;
                for (int k = box.from; k < box.to; k++) {
                    r += sumR[bins[k]];
                    g += sumG[bins[k]];
                    b += sumB[bins[k]];
                }
                colors[i] = (int) (r / box.pixels) << 16 | (int) (g / box.pixels) << 8 | (int) (b / box.pixels);
            }
            return new Palette(colors, transparent ? boxes.size() : -1, nearest);
        }

        /** Palette index of every pixel, row by row. */
        byte[] map(int[] argb, int width, int height, boolean dither) {
            byte[] out = new byte[argb.length];
            int opaque = transparentIndex >= 0 ? transparentIndex : colors.length;
            if (opaque == 0) {
                Arrays.fill(out, (byte) Math.max(transparentIndex, 0));
                return out;
            }
            // Error carried to the current and next row, per channel, in 1/16 units.
            int[] errCur = new int[(width + 2) * 3];
            int[] errNext = new int[(width + 2) * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    int p = argb[i];
                    if ((p >>> 24) < TRANSPARENT_ALPHA) {
                        out[i] = (byte) transparentIndex;
                        continue;
                    }
                    int r = p >> 16 & 0xFF;
                    int g = p >> 8 & 0xFF;
                    int b = p & 0xFF;
                    if (dither) {
                        int e = (x + 1) * 3;
                        r = clamp(r + errCur[e] / 16);
                        g = clamp(g + errCur[e + 1] / 16);
                        b = clamp(b + errCur[e + 2] / 16);
                    }
                    int index = nearestIndex(r << 16 | g << 8 | b, opaque);
                    out[i] = (byte) index;
                    if (dither) {
                        int c = colors[index];
                        spread(errCur, errNext, x, r - (c >> 16 & 0xFF), g - (c >> 8 & 0xFF), b - (c & 0xFF));
                    }
                }
                if (dither) {
                    int[] t = errCur;
                    errCur = errNext;
                    errNext = t;
                    Arrays.fill(errNext, 0);
                }
            }
            return out;
        }

        private int nearestIndex(int rgb, int opaque) {
            int bin = bin(rgb);
            int cached = nearest[bin];
            if (cached >= 0) {
                return cached;
            }
            // Compare against the bin's centre so every colour of the bin maps the same way.
            int r = (bin >> 10 & 31) << 3 | 4;
            int g = (bin >> 5 & 31) << 3 | 4;
            int b = (bin & 31) << 3 | 4;
            int best = 0;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < opaque; i++) {
                int c = colors[i];
                int dr = (c >> 16 & 0xFF) - r;
                int dg = (c >> 8 & 0xFF) - g;
                int db = (c & 0xFF) - b;
                int d = 2 * dr * dr + 4 * dg * dg + 3 * db * db;
                if (d < bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
            nearest[bin] = best;
            return best;
        }

        /** Floyd–Steinberg: 7/16 right, 3/16 down-left, 5/16 down, 1/16 down-right. */
        private static void spread(int[] cur, int[] next, int x, int er, int eg, int eb) {
            int[] err = {er, eg, eb};
            for (int ch = 0; ch < 3; ch++) {
                cur[(x + 2) * 3 + ch] += err[ch] * 7;
                next[x * 3 + ch] += err[ch] * 3;
                next[(x + 1) * 3 + ch] += err[ch] * 5;
                next[(x + 2) * 3 + ch] += err[ch];
            }
        }

        private static int clamp(int v) {
            return v < 0 ? 0 : Math.min(v, 255);
        }

        private static int bin(int rgb) {
            return (rgb >> 19 & 31) << 10 | (rgb >> 11 & 31) << 5 | (rgb >> 3 & 31);
        }

        private static int channel(int bin, int channel) {
            return bin >> (10 - 5 * channel) & 31;
        }

        /** Counting sort of bins[from, to) by one 5-bit channel. */
        private static void sortByChannel(int[] bins, int from, int to, int channel) {
            int[] starts = new int[33];
            for (int k = from; k < to; k++) {
                starts[channel(bins[k], channel) + 1]++;
            }
            for (int v = 0; v < 32; v++) {
                starts[v + 1] += starts[v];
            }
            int[] sorted = new int[to - from];
            for (int k = from; k < to; k++) {
                sorted[starts[channel(bins[k], channel)]++] = bins[k];
            }
            System.arraycopy(sorted, 0, bins, from, sorted.length);
        }

        /** A run bins[from, to) of colour bins with its pixel count and channel ranges. */
        private static final class Box {
            final int from;
            final int to;
            final long pixels;
            final int[] ranges = new int[3];

            Box(int[] bins, int[] count, int from, int to) {
                this.from = from;
                this.to = to;
                long n = 0;
                int[] lo = {31, 31, 31};
                int[] hi = {0, 0, 0};
                for (int k = from; k < to; k++) {
                    n += count[bins[k]];
                    for (int ch = 0; ch < 3; ch++) {
                        int v = channel(bins[k], ch);
                        lo[ch] = Math.min(lo[ch], v);
                        hi[ch] = Math.max(hi[ch], v);
                    }
                }
                pixels = n;
                for (int ch = 0; ch < 3; ch++) {
                    ranges[ch] = hi[ch] - lo[ch];
                }
            }

            int widestChannel() {
                return ranges[0] >= ranges[1] && ranges[0] >= ranges[2] ? 0 : ranges[1] >= ranges[2] ? 1 : 2;
            }

            long score() {
                return ranges[widestChannel()] * pixels;
            }
        }
    }

    /**
     * GIF's variable-length LZW: codes start at minCodeSize + 1 bits and grow to 12; when the
     * 4096-entry table is full a clear code starts it over. Output goes in sub-blocks of at most
     * 255 bytes, ended by an empty block.
     */
    static final class LzwEncoder {
        private static final int MAX_BITS = 12;
        private static final int MAX_CODES = 1 << MAX_BITS;
        private static final int HASH_SIZE = 5003;

        private final int minCodeSize;
        private final int clearCode;
        private final int endCode;
        private final int[] hashKeys = new int[HASH_SIZE];
        private final int[] hashCodes = new int[HASH_SIZE];
        private int codeBits;
        private int nextCode;
        private boolean clearPending;
        private int bitBuffer;
        private int bitCount;
        private final byte[] block = new byte[255];
        private int blockLength;

        LzwEncoder(int minCodeSize) {
            this.minCodeSize = minCodeSize;
            this.clearCode = 1 << minCodeSize;
            this.endCode = clearCode + 1;
        }

        void encode(byte[] pixels, OutputStream os) throws IOException {
            os.write(minCodeSize);
            resetTable();
            codeBits = minCodeSize + 1;
            writeCode(clearCode, os);
            if (pixels.length > 0) {
                int prefix = pixels[0] & 0xFF;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xFF;
                    int key = c << MAX_BITS | prefix;
                    int h = (c << 4) ^ prefix;
                    int step = h == 0 ? 1 : HASH_SIZE - h;
                    boolean found = false;
                    while (hashKeys[h] >= 0) {
                        if (hashKeys[h] == key) {
                            found = true;
                            break;
                        }
                        h -= step;
                        if (h < 0) {
                            h += HASH_SIZE;
                        }
                    }
                    if (found) {
                        prefix = hashCodes[h];
                        continue;
                    }
                    writeCode(prefix, os);
                    prefix = c;
                    if (nextCode < MAX_CODES) {
                        hashCodes[h] = nextCode++;
                        hashKeys[h] = key;
                    } else {
                        resetTable();
                        clearPending = true;
                        writeCode(clearCode, os);
                    }
                }
                writeCode(prefix, os);
            }
            writeCode(endCode, os);
            if (bitCount > 0) {
                addByte(bitBuffer & 0xFF, os);
            }
            flushBlock(os);
            os.write(0);
        }

        private void resetTable() {
            Arrays.fill(hashKeys, -1);
            nextCode = clearCode + 2;
        }

        /** Writes code with the current width, then widens codes once the table outgrows it. */
        private void writeCode(int code, OutputStream os) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += codeBits;
            while (bitCount >= 8) {
                addByte(bitBuffer & 0xFF, os);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            if (clearPending) {
                codeBits = minCodeSize + 1;
                clearPending = false;
            } else if (nextCode > (1 << codeBits) - 1 && codeBits < MAX_BITS) {
                codeBits++;
            }
        }

        private void addByte(int b, OutputStream os) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == block.length) {
                flushBlock(os);
            }
        }

        private void flushBlock(OutputStream os) throws IOException {
            if (blockLength > 0) {
                os.write(blockLength);
                os.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
