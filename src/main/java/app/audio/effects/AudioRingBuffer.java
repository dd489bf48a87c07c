/*
 * Holds one track's 16-bit PCM samples in a circular array and adds them, scaled by a volume
 * factor, into interleaved output chunks. Positions passed in are frames on a shared timeline. The
 * track covers frames from startPos up to endPos, and write must have stored a chunk's samples
 * before mixInto reads them. Writing wraps at the capacity and overwrites the oldest samples.
 */
package app.audio.effects;

import android.util.Log;

public class AudioRingBuffer {
    private int channelCount;
    private int endPos;
    private int size;
    private short[] samples;
    private int startPos;
    private int writeIndex = 0;
    private int readOffset = 0;

    /**
     * Capacity is never below 480000 samples. itemCount is in frames, so endPos is the frame where
     * the track stops adding anything.
     */
    public AudioRingBuffer(int size, int channelCount, int startPos, int itemCount) {
        this.startPos = startPos;
        this.endPos = startPos + itemCount;
        this.channelCount = channelCount;
        this.size = Math.max(size, 480000);
        this.samples = new short[this.size];
    }

    public int getEndPos() {
        return this.endPos;
    }

    // Converts little-endian 16-bit PCM bytes into samples.
    public void write(byte[] sourceBuffer, int byteCount) {
        for (int i = 0; i < byteCount; i += 2) {
            // The high byte is sign-extended and the low byte masked; byteCount is stepped in
            // pairs, so it is expected to be even.
            this.samples[this.writeIndex] = (short) ((sourceBuffer[i + 1] << 8) | (sourceBuffer[i] & 255));
            this.writeIndex = (this.writeIndex + 1) % this.size;
        }
    }

    public int mixInto(short[] destination, int position, int metadata, float boostOrCut) {
        if (isOutOfRange(position, metadata)) {
            return 0;
        }
        // A chunk that begins before startPos is mixed from startPos on, lead frames into it.
        // Example: startPos 1000, position 990 → lead 10.
        int lead = Math.max(0, this.startPos - position);
        int offset = lead * this.channelCount;
        int sampleCount = (((position + lead - this.startPos) * this.channelCount) + this.readOffset) % this.size;
        // From here on metadata counts samples, not frames. Example: 2 channels, endPos 6000,
        // position 990, 1024 frames requested, lead 10 → (1024 − 10) × 2 = 2028 samples, written
        // from output index 20.
        metadata = (Math.min(metadata, this.endPos - position) - lead) * this.channelCount;
        Log.d("Test", "accInterval: " + sampleCount + " " + boostOrCut);
        // A zero factor, or nothing left to mix, adds nothing.
        if (boostOrCut == 0.0f || metadata <= 0) {
            return 0;
        }
        int i = 0;
        // Scale only when the volume factor is noticeably different from 1.
        if (0.99f > boostOrCut || boostOrCut > 1.01f) {
            while (i < metadata) {
                // Each sum is clamped to ±32767 before narrowing, so overlapping tracks saturate
                // instead of wrapping around.
                destination[offset + i] = (short) Math.min(Math.max(destination[offset + i] + ((int) (((float) this.samples[(sampleCount + i) % this.size]) * boostOrCut)), -32767), 32767);
                i++;
            }
        } else {
            while (i < metadata) {
                destination[offset + i] = (short) Math.min(Math.max(destination[offset + i] + this.samples[(sampleCount + i) % this.size], -32767), 32767);
                i++;
            }
        }
        return metadata;
    }

    /**
     * True when the chunk ends before startPos or begins after endPos. A chunk starting exactly at
     * endPos passes this check and is then stopped by the zero-length check.
     */
    private boolean isOutOfRange(int position, int sampleCount) {
        return position + sampleCount < this.startPos || this.endPos < position;
    }
}
