/*
 * Converts between durations, microseconds and sample counts at a given rate, builds an AudioTrack
 * sized from the platform minimum, and remixes interleaved 16-bit PCM between channel counts by
 * averaging each frame.
 */
package app.audio.effects;

import android.media.AudioTrack;

import app.audio.media.time.Duration;

public class AudioUtils {
    public static int toSamples(Duration duration, int sampleRate) {
        // Example: 0.5 s at 44100 Hz → 22050.
        return Math.round(duration.toSeconds() * ((float) sampleRate));
    }

    public static int microsToSamples(long value, int sampleRate) {
        // Example: 1500000 µs at 44100 Hz → 66150.
        return Math.round((((float) value) / 1000000.0f) * ((float) sampleRate));
    }

    public static Duration fromRatio(int samplePosition, int sampleRate) {
        // Inverse of toSamples: 22050 at 44100 Hz → 0.5 s.
        return Duration.fromSeconds(((float) samplePosition) / ((float) sampleRate));
    }

    public static AudioTrack createAudioTrack(int sampleRate, int channelCount, int bufferMult) {
        int channelConfig = channelCount > 1 ? 12 : 4;
        // The buffer is bufferMult, at least 1, times the platform minimum for the same rate,
        // channel configuration and format.
        AudioTrack audioTrack = new AudioTrack(3, sampleRate, channelConfig, 2, Math.max(bufferMult, 1) * AudioTrack.getMinBufferSize(sampleRate, channelConfig, 2), 1);
        audioTrack.setPlaybackRate(sampleRate);
        return audioTrack;
    }

    // Averages the 16-bit source channels of each frame and writes the result to every destination channel.
    public static int remixChannels(byte[] destinationBuffer, int destinationChannels, byte[] sourceBuffer, int byteCount, int sourceChannels) {
        // Returns -1 for null buffers, non-positive channel counts or an empty input.
        if (destinationBuffer == null || sourceBuffer == null || sourceChannels <= 0 || destinationChannels <= 0 || byteCount <= 0) {
            return -1;
        }
        if (sourceChannels == destinationChannels) {
            // Same layout: the bytes are copied as they are, without trimming to whole frames.
            System.arraycopy(sourceBuffer, 0, destinationBuffer, 0, byteCount);
            return byteCount;
        }
        int frameSize = sourceChannels * 2;
        // A trailing partial frame is dropped, e.g. 10 stereo bytes → 8.
        byteCount = (byteCount / frameSize) * frameSize;
        int dp = 0;
        if (destinationChannels == 1 && sourceChannels == 2) {
            for (int sp = 0; sp < byteCount; sp += frameSize) {
                // Example: left 1000, right −2000 → −500, stored low byte first.
                int sum = (((sourceBuffer[sp + 1] << 8) | (sourceBuffer[sp + 0] & 255)) + ((sourceBuffer[sp + 3] << 8) | (sourceBuffer[sp + 2] & 255))) / sourceChannels;
                destinationBuffer[dp++] = (byte) (sum & 255);
                destinationBuffer[dp++] = (byte) ((sum >> 8) & 255);
            }
        } else {
            for (int sp = 0; sp < byteCount; sp += frameSize) {
                int sum = 0;
                for (int channelIndex = 0; channelIndex < sourceChannels; channelIndex++) {
                    int pos = channelIndex * 2 + sp;
                    sum += (sourceBuffer[pos + 1] << 8) | (sourceBuffer[pos] & 255);
                }
                // Integer division truncates toward zero.
                sum /= sourceChannels;
                for (int channelIndex = 0; channelIndex < destinationChannels; channelIndex++) {
                    destinationBuffer[dp++] = (byte) (sum & 255);
                    destinationBuffer[dp++] = (byte) ((sum >> 8) & 255);
                }
            }
        }
        // Bytes written are whole frames × destinationChannels × 2, e.g. 6 mono bytes → 12 stereo
        // bytes; the destination must be that large.
        return dp;
    }
}
