/*
 * Stands for org.vinuxproject.sonic.Sonic, Bill Cox's Sonic speech speed / pitch / rate changer
 * (the sonic-ndk wrapper the app was built with; not published on any registry reached here).
 * The work is handed on to ExoPlayer's SonicAudioProcessor (exoplayer-core, already a dependency),
 * a Java port of the same Sonic algorithm. The members are those of the Java Sonic class
 * (Debian's libsonic-java `sonic.Sonic`): writeBytesToStream, readBytesFromStream,
 * samplesAvailable, flushStream, setSpeed, setRate, setPitch.
 */
package org.vinuxproject.sonic;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.SonicAudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Streams 16-bit little-endian PCM through Sonic: speed changes the tempo without the pitch,
 * pitch changes the pitch without the tempo, rate changes both (playing faster, higher), which
 * also resamples: rate = input rate / output rate.
 */
public class Sonic {
    private final int sampleRate;
    private final int numChannels;
    private final int bytesPerFrame;
    private float speed = 1.0f;
    private float pitch = 1.0f;
    private float rate = 1.0f;
    /** Null while the settings change nothing: input then passes straight through. */
    private SonicAudioProcessor processor;
    private boolean settingsChanged = true;
    /** Bytes of a frame cut off at the end of the last write. */
    private final byte[] partialFrame;
    private int partialBytes;
    /** Output bytes waiting to be read: out[outStart, outEnd). */
    private byte[] out = new byte[4096];
    private int outStart;
    private int outEnd;

    public Sonic(int sampleRate, int numChannels) {
        if (sampleRate <= 0 || numChannels <= 0) {
            throw new IllegalArgumentException("sampleRate and numChannels must be positive");
        }
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bytesPerFrame = 2 * numChannels;
        this.partialFrame = new byte[bytesPerFrame];
    }

    /** Sets the tempo factor: 2 plays twice as fast at the same pitch. */
    public void setSpeed(float speed) {
        this.speed = speed;
        settingsChanged = true;
    }

    /** Sets the pitch factor: 2 is one octave up at the same tempo. */
    public void setPitch(float pitch) {
        this.pitch = pitch;
        settingsChanged = true;
    }

    /** Sets the playback rate: tempo and pitch change together, as a tape played faster. */
    public void setRate(float rate) {
        this.rate = rate;
        settingsChanged = true;
    }

    /** Adds numBytes of input; output becomes readable as it is produced. */
    public void writeBytesToStream(byte[] inBuffer, int numBytes) {
        applySettings();
        int pos = 0;
        if (partialBytes > 0) {
            int take = Math.min(bytesPerFrame - partialBytes, numBytes);
            System.arraycopy(inBuffer, 0, partialFrame, partialBytes, take);
            partialBytes += take;
            pos = take;
            if (partialBytes < bytesPerFrame) {
                return;
            }
            process(partialFrame, 0, bytesPerFrame);
            partialBytes = 0;
        }
        int whole = (numBytes - pos) / bytesPerFrame * bytesPerFrame;
        process(inBuffer, pos, whole);
        pos += whole;
        partialBytes = numBytes - pos;
        System.arraycopy(inBuffer, pos, partialFrame, 0, partialBytes);
    }

    /** Number of output frames (samples per channel) ready to read. */
    public int samplesAvailable() {
        return (outEnd - outStart) / bytesPerFrame;
    }

    /** Copies up to maxBytes of output, in whole frames, into outBuffer; returns the bytes copied. */
    public int readBytesFromStream(byte[] outBuffer, int maxBytes) {
        int n = Math.min(maxBytes / bytesPerFrame * bytesPerFrame, outEnd - outStart);
        System.arraycopy(out, outStart, outBuffer, 0, n);
        outStart += n;
        if (outStart == outEnd) {
            outStart = 0;
            outEnd = 0;
        }
        return n;
    }

    /** Processes all input written so far, so that all of its output can be read. */
    public void flushStream() {
        if (processor != null) {
            processor.queueEndOfStream();
            drain();
            processor.flush();
        }
    }

    private void applySettings() {
        if (!settingsChanged) {
            return;
        }
        flushStream();
        settingsChanged = false;
        SonicAudioProcessor next = new SonicAudioProcessor();
        next.setSpeed(speed);
        next.setPitch(pitch);
        next.setOutputSampleRateHz(Math.max(1, Math.round(sampleRate / rate)));
        try {
            next.configure(new AudioProcessor.AudioFormat(sampleRate, numChannels, C.ENCODING_PCM_16BIT));
        } catch (AudioProcessor.UnhandledAudioFormatException e) {
            throw new IllegalArgumentException(e);
        }
        if (next.isActive()) {
            next.flush();
            processor = next;
        } else {
            processor = null;
        }
    }

    private void process(byte[] data, int offset, int length) {
        if (length == 0) {
            return;
        }
        if (processor == null) {
            append(data, offset, length);
            return;
        }
        processor.queueInput(ByteBuffer.wrap(data, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN));
        drain();
    }

    private void drain() {
        ByteBuffer output = processor.getOutput();
        ShortBuffer samples = output.asShortBuffer();
        int n = samples.remaining() * 2;
        ensureRoom(n);
        for (int i = 0; i < n; i += 2) {
            short s = samples.get();
            out[outEnd + i] = (byte) s;
            out[outEnd + i + 1] = (byte) (s >> 8);
        }
        outEnd += n;
    }

    private void append(byte[] data, int offset, int length) {
        ensureRoom(length);
        System.arraycopy(data, offset, out, outEnd, length);
        outEnd += length;
    }

    private void ensureRoom(int n) {
        if (outEnd + n <= out.length) {
            return;
        }
        int used = outEnd - outStart;
        byte[] target = used + n <= out.length ? out : new byte[Math.max(out.length * 2, used + n)];
        System.arraycopy(out, outStart, target, 0, used);
        out = target;
        outStart = 0;
        outEnd = used;
    }
}
