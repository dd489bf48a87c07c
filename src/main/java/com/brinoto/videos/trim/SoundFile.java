/*
 * Decodes the first audio track of a media file into an in-memory array of interleaved 16-bit
 * samples. It then writes a chosen slice of that array back out, either through an AAC encoder and
 * MPEG-4 muxer or as a WAV file. create runs decode, which feeds the extractor's packets through a
 * MediaCodec decoder and passes each output buffer to append, which converts float PCM when
 * needed. decode then trims the front and tail with dropFront and numFrames so the kept samples
 * begin at startMs. Both write methods map their millisecond bounds to frame indices with frameAt,
 * so they rely on sampleRate, channels, numFrames and startMs as decode left them.
 */
package com.brinoto.videos.trim;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A stretch of an audio file decoded to 16-bit PCM (after ringdroid's SoundFile): create decodes
 * from startMs to endMs, then WriteFile (AAC in an .m4a) or WriteWAVFile writes a part of it.
 */
public class SoundFile {
    /**
     * Wait for each dequeue of an input or output buffer, in microseconds (10 ms). With the
     * 500-round idle limits in both codec loops, this allows roughly five seconds without output
     * once input has ended.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Multiplied by the channel count to get the encoder's bit rate, e.g. 128000 bit/s for stereo.
     */
    private static final int AAC_BIT_RATE_PER_CHANNEL = 64000;

    /** Told how far decoding is, from 0 to 1; returning false cancels it. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * First taken from the track format, then replaced by the decoder's output format when that
     * format carries the key, so it describes the PCM actually stored.
     */
    private int sampleRate;
    private int channels;
    /** Interleaved samples; numFrames × channels of them are in use. */
    private short[] samples = new short[0];
    /**
     * Frames in use, each holding one sample per channel; samples.length may be larger because
     * append grows the array ahead of need.
     */
    private int numFrames;
    /** Source time of the first decoded frame, in ms. */
    private long startMs;

    private SoundFile() {
    }

    /**
     * Decodes path from startMs to endMs (to the end when endMs is not after startMs). lengthMs,
     * the file's length, scales the progress when decoding runs to the end. Returns null when the
     * file has no audio track or the listener cancelled.
     */
    public static SoundFile create(int lengthMs, String path, ProgressListener listener, long startMs, long endMs) throws IOException {
        // A missing file, or a null path, raises FileNotFoundException; null is returned only for
        // no audio track or a cancel.
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        // Negative start times are treated as 0, which makes decode skip the seek.
        return soundFile.decode(path, lengthMs, listener, Math.max(startMs, 0), endMs) ? soundFile : null;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** Writes the part from startMs to endMs (source times) as AAC in an MPEG-4 file. */
    public void WriteFile(File outputFile, long startMs, long endMs) throws IOException {
        int from = frameAt(startMs);
        // from and to are clamped to the decoded frames, and to is never below from, so a reversed
        // or out-of-range span gives an empty stream carrying only the end-of-stream flag.
        int to = Math.max(from, frameAt(endMs));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BIT_RATE_PER_CHANNEL * channels);
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // The muxer is created up front but started only once the encoder reports its output
            // format, because addTrack has to come before start.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int frame = from;
            boolean inputDone = false;
            boolean outputDone = false;
            // Counts output polls that found nothing after input ended, so a codec that never
            // signals end of stream ends in an IOException instead of looping forever.
            int idleRounds = 0;
            while (!outputDone) {
                if (!inputDone) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer in = encoder.getInputBuffer(index);
                        in.clear();
                        // Fills the buffer with as many whole frames as fit, at two bytes per
                        // sample times channels; an 8192-byte buffer holds 2048 stereo frames.
                        int frames = Math.min(to - frame, in.remaining() / (2 * channels));
                        // Timestamps count from the slice start, not the source: frame from +
                        // 44100 at 44100 Hz gives 1000000 µs.
                        long ptsUs = (frame - from) * 1000000L / sampleRate;
                        // Once every frame up to to is queued, an empty buffer with the
                        // end-of-stream flag makes the encoder flush what it holds.
                        if (frames <= 0) {
                            encoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Writes little-endian 16-bit PCM taken from sample index frame ×
                            // channels onward.
                            in.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, frame * channels, frames * channels);
                            encoder.queueInputBuffer(index, 0, frames * channels * 2, ptsUs, 0);
                            frame += frames;
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (out >= 0) {
                    idleRounds = 0;
                    // Codec-config buffers are not written as samples; the muxer takes that setup
                    // data from the format given to addTrack.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (info.size > 0 && !config) {
                        if (!muxerStarted) {
                            throw new IOException("encoder gave data before its format");
                        }
                        muxer.writeSampleData(track, encoder.getOutputBuffer(out), info);
                    }
                    // Each dequeued buffer is released whether or not it was written, so the
                    // encoder can reuse it.
                    encoder.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (inputDone && ++idleRounds > 500) {
                    throw new IOException("encoder never finished");
                }
            }
            // Without a format change no track was added and nothing was muxed, so this is
            // reported as an error.
            if (!muxerStarted) {
                throw new IOException("encoder gave no output format");
            }
            // Cleared before stop so the finally block does not stop the muxer a second time if
            // this stop throws.
            muxerStarted = false;
            muxer.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("AAC encoding failed", e);
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                muxer.release();
            }
        }
    }

    /** Writes the part from startMs to endMs (source times) as a 16-bit PCM WAV file. */
    public void WriteWAVFile(File outputFile, long startMs, long endMs) throws IOException {
        int from = frameAt(startMs);
        int to = Math.max(from, frameAt(endMs));
        // PCM payload size in bytes: 44100 stereo frames give 44100 × 2 × 2 = 176400.
        int dataBytes = (to - from) * channels * 2;
        try (OutputStream out = new FileOutputStream(outputFile)) {
            // Canonical 44-byte header: the RIFF size is 36 plus the data size, the fmt chunk is
            // 16 bytes with format 1 (PCM), byte rate is sampleRate × channels × 2 and block align
            // is channels × 2.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataBytes).put(new byte[]{'W', 'A', 'V', 'E'});
            header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
            header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataBytes);
            out.write(header.array());
            // Samples are staged in an 8192-byte buffer that is written out whenever it fills; the
            // remainder is written after the loop.
            ByteBuffer chunk = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = from * channels; i < to * channels; i++) {
                if (!chunk.hasRemaining()) {
                    out.write(chunk.array(), 0, chunk.position());
                    chunk.clear();
                }
                chunk.putShort(samples[i]);
            }
            out.write(chunk.array(), 0, chunk.position());
        }
    }

    /** Frame index of a source time, clamped to the decoded frames. */
    private int frameAt(long ms) {
        // Measured from startMs and rounded toward zero: at 44100 Hz with startMs 2000, 2500 ms
        // gives frame 22050. Earlier times give 0 and later ones numFrames.
        long frame = (ms - startMs) * sampleRate / 1000;
        return (int) Math.max(0, Math.min(numFrames, frame));
    }

    private boolean decode(String path, int lengthMs, ProgressListener listener, long fromMs, long toMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Takes the first track whose MIME type begins with audio/; only that track is
            // selected, so readSampleData returns only its packets.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                return false;
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (fromMs > 0) {
                extractor.seekTo(fromMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            boolean toEnd = toMs <= fromMs;
            // Span used to scale progress: with no end it runs to lengthMs, floored at 1 ms so the
            // division never uses zero. For example, lengthMs 60000 and fromMs 20000 give 40000.
            long spanMs = toEnd ? Math.max(lengthMs - fromMs, 1) : toMs - fromMs;
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            // Output is read as 16-bit PCM until the decoder reports a float encoding in its
            // output format.
            boolean floatPcm = false;
            // Presentation time of the first non-empty output buffer, or -1 until one arrives; it
            // sets where the decoded samples start in the source.
            long firstPtsUs = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idleRounds = 0;
            while (true) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // end-of-stream buffer is queued and no further input is read.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    floatPcm = outFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                            && outFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT;
                    // A format change carries no data, so the rest of the round is skipped.
                    continue;
                }
                if (out < 0) {
                    // Waiting counts toward the 500-round limit only after end of stream was sent;
                    // reaching it ends decoding with the samples collected so far.
                    if (inputDone && ++idleRounds > 500) {
                        break;
                    }
                    continue;
                }
                idleRounds = 0;
                if (info.size > 0) {
                    if (firstPtsUs < 0) {
                        firstPtsUs = info.presentationTimeUs;
                    }
                    ByteBuffer data = decoder.getOutputBuffer(out);
                    // Only the valid bytes from offset to offset + size are appended, read in the
                    // native byte order the decoder writes raw PCM in.
                    data.position(info.offset).limit(info.offset + info.size);
                    append(data.slice().order(ByteOrder.nativeOrder()), floatPcm);
                }
                decoder.releaseOutputBuffer(out, false);
                // Source time reached so far: the first timestamp plus frames over rate. A first
                // timestamp of 4800000 µs and 44100 frames at 44100 Hz give 5800 ms.
                long decodedMs = Math.max(firstPtsUs, 0) / 1000 + numFrames * 1000L / sampleRate;
                // Progress is the share of spanMs decoded past fromMs, capped at 1; a false return
                // stops decoding and create returns null.
                if (listener != null && !listener.reportProgress(Math.min(1.0, (decodedMs - fromMs) / (double) spanMs))) {
                    return false;
                }
                // Stops at end of stream or, for a bounded span, once the source time reaches
                // toMs; the last buffer may overshoot toMs and is trimmed below.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || (!toEnd && decodedMs >= toMs)) {
                    break;
                }
            }
            startMs = Math.max(firstPtsUs, 0) / 1000;
            // The seek lands on a frame at or before fromMs: drop what comes before it, and
            // anything decoded past toMs.
            dropFront((int) Math.max(0, (fromMs - startMs) * sampleRate / 1000));
            // If the first output came after fromMs, nothing was dropped and startMs stays at that
            // later time.
            startMs = Math.max(startMs, fromMs);
            if (!toEnd) {
                // Keeps frames only up to toMs: startMs 5000 and toMs 8000 at 44100 Hz keep at
                // most 132300 frames.
                numFrames = Math.min(numFrames, (int) ((toMs - startMs) * sampleRate / 1000));
            }
            return true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("decoding " + path + " failed", e);
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    private void append(ByteBuffer pcm, boolean floatPcm) {
        // count is in samples, not frames: 4 bytes per float sample, 2 per short.
        int count = floatPcm ? pcm.remaining() / 4 : pcm.remaining() / 2;
        int used = numFrames * channels;
        if (used + count > samples.length) {
            // Grows by doubling, or to exactly the needed size when doubling falls short; the
            // first append, on the empty array, allocates exactly count.
            samples = Arrays.copyOf(samples, Math.max(samples.length * 2, used + count));
        }
        if (floatPcm) {
            for (int i = 0; i < count; i++) {
                // Float samples are clipped to -1..1 and scaled by 32767, so 0.5 becomes 16383.
                float v = Math.max(-1f, Math.min(1f, pcm.getFloat()));
                samples[used + i] = (short) (v * 32767);
            }
        } else {
            ShortBuffer shorts = pcm.asShortBuffer();
            shorts.get(samples, used, count);
        }
        // Integer division leaves a trailing partial frame out of numFrames.
        numFrames = (used + count) / channels;
    }

    /**
     * Shifts the kept frames to the start of the array; a request larger than numFrames empties
     * it, and zero or a negative count changes nothing.
     */
    private void dropFront(int frames) {
        frames = Math.min(frames, numFrames);
        if (frames > 0) {
            System.arraycopy(samples, frames * channels, samples, 0, (numFrames - frames) * channels);
            numFrames -= frames;
        }
    }
}
