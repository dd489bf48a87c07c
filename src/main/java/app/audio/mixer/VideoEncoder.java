/*
 * Encodes one clip to a container file with MediaCodec and MediaMuxer, running video on one thread
 * and audio on another. Video frames are drawn by the frame source onto the encoder's input
 * surface, while the listener fills 16-bit PCM chunks that are queued into the audio codec. Both
 * threads drain their codec into one shared muxer, which starts only once every enabled track has
 * reported its output format; until then, writers block on a semaphore. The caller must call
 * prepare, then setFrameSource, then start3. Whichever thread finishes last tears everything down
 * and reports completion or cancellation.
 */
package app.audio.mixer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import app.audio.effects.AudioUtils;
import app.audio.graph.FrameSource;
import app.audio.media.geometry.VideoSize;
import app.audio.media.time.Duration;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.Semaphore;

public class VideoEncoder {
    /**
     * When true, each encoder built afterwards creates an AudioTrack in its constructor and the
     * audio loop plays every chunk aloud as it is encoded; the flag is read again inside the loop.
     */
    public static boolean audioEnabled;

    /**
     * Settings read by prepare and by both loops. isConfigValid requires at least one of hasAudio
     * or hasVideo, a positive frameRate, and the mime type (plus videoSize for video) of each
     * enabled track; containerFormat is handed straight to the MediaMuxer constructor.
     */
    public static class EncodeConfig {
        public int containerFormat;

        public int frameRate;

        public boolean hasAudio;
        public boolean hasVideo;

        public String videoMime;
        public VideoSize videoSize;

        public String audioMime;
        public int audioBitrate;
        public int sampleRate;
        public int channelCount;
    }

    /**
     * Per-stream codec state. outputFormat stays null until the codec reports its format, and
     * trackIndex stays -1 until startMuxerIfReady adds the track to the muxer.
     */
    private static class EncoderTrack {
        public MediaCodec codec;
        public MediaCodec.BufferInfo bufferInfo;
        public MediaFormat outputFormat;
        public int trackIndex;
    }

    /**
     * Called from the two encoding threads, not from the caller's thread. onAudioSamples is where
     * the client writes count frames of interleaved samples, starting at absolute sample index
     * start, into the given array.
     */
    public interface EncoderListener {
        void onAudioSamples(VideoEncoder encoder, short[] samples, int start, int count);

        void onAudioProgress(VideoEncoder encoder, float progress);

        void onVideoProgress(VideoEncoder encoder, float progress);

        void onCompleted(VideoEncoder encoder);

        void onCanceled(VideoEncoder encoder);
    }

    private Context context;
    private EncoderListener listener;
    private EncodeConfig config;
    private String outputPath;

    private FrameSource frameSource;

    private boolean stopped;
    private boolean videoFinished;
    private boolean audioFinished;

    private Thread videoThread;

    private EncoderTrack videoTrack;
    private Duration frameDuration;
    private Surface inputSurface;

    private Thread audioThread;

    private EncoderTrack audioTrack;

    private boolean muxerStarted;

    private MediaMuxer muxer;

    private AudioTrack audioOutput;

    /**
     * Starts with zero permits; drainEncoder blocks on it while the muxer is not yet started.
     */
    private Semaphore trackReady;

    /**
     * Guards finishIfDone so that teardown and the final callback happen once, even though both
     * threads call it.
     */
    private boolean finished;

    public VideoEncoder(Context context, EncoderListener listener, EncodeConfig config, String outPath) {
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.outputPath = outPath;

        frameSource = null;
        stopped = false;
        videoFinished = false;
        audioFinished = false;
        videoThread = null;

        videoTrack = new EncoderTrack();

        videoTrack.codec = null;
        videoTrack.bufferInfo = new MediaCodec.BufferInfo();
        videoTrack.outputFormat = null;
        videoTrack.trackIndex = -1;

        audioThread = null;

        audioTrack = new EncoderTrack();

        audioTrack.codec = null;
        audioTrack.bufferInfo = new MediaCodec.BufferInfo();
        audioTrack.outputFormat = null;
        audioTrack.trackIndex = -1;

        inputSurface = null;

        muxer = null;

        muxerStarted = false;

        trackReady = new Semaphore(0);

        if (audioEnabled) {
            audioOutput = AudioUtils.createAudioTrack(config.sampleRate, config.channelCount, AudioFormat.ENCODING_PCM_16BIT);
            audioOutput.setVolume(1.0f);
        }
    }

    /**
     * MediaMuxer needs all tracks added before start, so this returns early until every enabled
     * track has an output format. Example: video reports first and nothing happens; when audio
     * reports, both tracks are added in video-then-audio order and the muxer starts. It is
     * synchronized because either encoding thread may call it.
     */
    private synchronized void startMuxerIfReady() {
        if (muxerStarted) {
            return;
        }

        if (config.hasVideo && videoTrack.outputFormat == null) {
            return;
        }

        if (config.hasAudio && audioTrack.outputFormat == null) {
            return;
        }

        if (config.hasVideo) {
            videoTrack.trackIndex = muxer.addTrack(videoTrack.outputFormat);
        }

        if (config.hasAudio) {
            audioTrack.trackIndex = muxer.addTrack(audioTrack.outputFormat);
        }

        muxer.start();

        muxerStarted = true;

        // Wake up both encoding threads waiting for the muxer
        trackReady.release(2);
    }

    private boolean isConfigValid() {

        if (context == null || outputPath == null || config == null) {
            return false;
        }

        if (!config.hasAudio && !config.hasVideo) {
            return false;
        }

        if (config.frameRate <= 0) {
            return false;
        }

        if (config.hasVideo && (config.videoMime == null || config.videoSize == null)) {
            return false;
        }

        if (config.hasAudio && config.audioMime == null) {
            return false;
        }

        return true;
    }

    /**
     * Each loop calls this after it ends. The first caller returns while the other stream is still
     * running, and the second caller stops the muxer and then releases both codecs. It reports
     * onCanceled if stopped was set, and onCompleted otherwise.
     */
    private synchronized void finishIfDone() {

        if (finished) {
            return;
        }

        if (config.hasVideo && !videoFinished) {
            return;
        }

        if (config.hasAudio && !audioFinished) {
            return;
        }

        finished = true;
        stopMuxer();
        releaseVideoEncoder();
        releaseAudioEncoder();

        // The listener is copied into a local so that a release() on another thread, which nulls
        // the field, cannot clear it between the check and the call. The same pattern is used for
        // every callback.
        EncoderListener currentListener = listener;
        if (currentListener != null) {

            if (stopped) {
                currentListener.onCanceled(this);
            } else {
                currentListener.onCompleted(this);
            }
        }
    }

    /**
     * Returns false without touching the codec when audio is disabled; on any exception, it
     * releases whatever was created.
     */
    private boolean prepareAudioEncoder() {

        if (!config.hasAudio) {
            return false;
        }

        try {
            MediaFormat format = MediaFormat.createAudioFormat(config.audioMime, config.sampleRate, config.channelCount);

            // Integer math runs left to right. Example: 2 channels, 44100 Hz, 30 fps gives
            // 2*2*44100 = 176400, /30 = 5880 bytes per frame period, *2 = 11760 bytes, twice the
            // largest chunk queueAudioSamples sends.
            int bufferSize = config.channelCount * 2 * config.sampleRate / config.frameRate * 2;

            format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.audioBitrate);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);

            audioTrack.codec = MediaCodec.createEncoderByType(config.audioMime);
            audioTrack.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            releaseAudioEncoder();

            return false;
        }
    }

    private boolean prepareVideoEncoder() {

        if (!config.hasVideo) {
            return false;
        }

        try {
            MediaFormat format = MediaFormat.createVideoFormat(config.videoMime, (int) config.videoSize.width, (int) config.videoSize.height);

            // The surface color format means input arrives through the surface that prepare
            // creates, not through byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Bitrate is 0.15 bits per pixel per frame. Example: 1280x720 at 30 fps gives
            // 921600*30*0.15 = 4,147,200 bps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (config.videoSize.width * config.videoSize.height * config.frameRate * 0.15f));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
            // Requests a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            videoTrack.codec = MediaCodec.createEncoderByType(config.videoMime);
            videoTrack.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            releaseVideoEncoder();

            return false;
        }
    }

    /**
     * Nulling audioTrack makes a second call, for example release() after finishIfDone, do
     * nothing.
     */
    private void releaseAudioEncoder() {

        if (audioTrack != null) {

            if (audioTrack.codec != null) {
                audioTrack.codec.release();
            }

            audioTrack = null;
        }
    }

    /**
     * The inner finally releases the muxer even if stop throws. Errors are only printed, and the
     * field is nulled so repeated calls do nothing.
     */
    private void stopMuxer() {

        if (muxer != null) {

            try {
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            muxer = null;
        }
    }

    /**
     * The input surface is released before the codec that owns it. Nulling videoTrack makes
     * repeated calls do nothing.
     */
    private void releaseVideoEncoder() {

        if (videoTrack != null) {

            if (inputSurface != null) {

                inputSurface.release();
                inputSurface = null;
            }

            if (videoTrack.codec != null) {
                videoTrack.codec.release();
            }

            videoTrack = null;
        }
    }

    /**
     * The codec is started on the caller's thread before the loop thread exists, so the first
     * dequeueInputBuffer runs on a started codec.
     */
    private void startAudioThread() {

        audioTrack.codec.start();

        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runAudioLoop();
            }
        }, "audioEncodingThread");

        audioThread.start();
    }

    /**
     * Works in two phases. It first preloads video frames covering at most the first two seconds,
     * and only then asks the listener for audio one frame period at a time. Each audio step
     * preloads one more video frame, so preloading stays ahead of the video thread's rendering.
     */
    private void runAudioLoop() {

        Duration totalDuration = Duration.min(Duration.fromSeconds(2.0f), frameSource.getDuration());

        Duration videoCurrentTime = Duration.zero();

        Duration audioCurrentTime = Duration.zero();

        // Initial size is twice one frame period of interleaved samples. Example: 44100 Hz stereo
        // at 30 fps gives 44100*2*2/30 = 5880 shorts, while a chunk needs about 1470*2 = 2940.
        short[] samples = new short[(int) (config.sampleRate * 2 * config.channelCount * frameDuration.toSeconds())];

        // Prepare frames for up to the first two seconds before audio starts
        while (Duration.compare(videoCurrentTime, totalDuration) < 0 && !stopped) {
            frameSource.preloadFrame(videoCurrentTime, true, false);

            videoCurrentTime = Duration.add(videoCurrentTime, frameDuration);
        }

        if (audioEnabled) {
            audioOutput.play();
        }

        // The loop runs while the time is less than or equal to the duration. If the time lands
        // exactly on the duration, endSample equals startSample, so a zero-length chunk is queued.
        while (!stopped && Duration.compare(audioCurrentTime, frameSource.getDuration()) <= 0) {

            if (Duration.compare(videoCurrentTime, frameSource.getDuration()) < 0) {
                frameSource.preloadFrame(videoCurrentTime, true, false);

                videoCurrentTime = Duration.add(videoCurrentTime, frameDuration);
            }

            Duration nextTime = Duration.add(audioCurrentTime, frameDuration);

            int startSample = AudioUtils.toSamples(audioCurrentTime, config.sampleRate);

            // The chunk end is clamped to the clip duration, so the last chunk is shorter. At
            // 44100 Hz and 30 fps, a full chunk is about 1470 frames.
            int endSample = AudioUtils.toSamples(Duration.min(nextTime, frameSource.getDuration()), config.sampleRate);

            int sampleCount = endSample - startSample;

            // queueAudioSamples copies sampleCount * channelCount shorts, at most sampleCount * 2
            // for mono or stereo, so the array must hold at least that many. It is regrown with
            // headroom when a longer chunk turns up.
            if (samples.length < sampleCount * 2) {
                samples = new short[sampleCount * 3];
            }

            EncoderListener samplesListener = listener;
            if (samplesListener != null) {
                samplesListener.onAudioSamples(this, samples, startSample, sampleCount);
            }

            if (audioEnabled) {
                // AudioTrack.write counts shorts, so the length is frames times channels.
                audioOutput.write(samples, 0, sampleCount * config.channelCount);
            }

            queueAudioSamples(audioCurrentTime, samples, sampleCount);

            // Draining after every queued chunk frees output buffers, so dequeueInputBuffer keeps
            // finding free input slots.
            drainEncoder(audioTrack);

            EncoderListener progressListener = listener;
            if (progressListener != null) {
                progressListener.onAudioProgress(this, audioCurrentTime.toSeconds() / frameSource.getDuration().toSeconds());
            }

            audioCurrentTime = nextTime;
        }

        // End of stream is sent only on a normal finish; a stopped run goes straight to teardown.
        if (!stopped) {
            endAudioStream();
        }

        if (audioEnabled) {
            audioOutput.stop();
            audioOutput.release();
        }

        // Set before finishIfDone so that whichever thread gets there second sees both streams
        // done.
        audioFinished = true;

        finishIfDone();
    }

    /**
     * Queues end of stream and drains the audio encoder until its last buffer is in the muxer,
     * so the tail of the audio is not lost when the muxer stops.
     */
    private void endAudioStream() {
        // Waits up to 1000 tries of 1 ms each, about one second, for an input slot; if none frees
        // up, the end-of-stream marker is never queued.
        int index = -1;
        for (int tries = 0; tries < 1000 && index < 0 && !stopped; tries++) {
            index = audioTrack.codec.dequeueInputBuffer(1000);
        }
        if (index < 0) {
            return;
        }
        // The end-of-stream buffer is empty and stamped with the full clip duration in
        // microseconds.
        audioTrack.codec.queueInputBuffer(index, 0, 0, frameSource.getDuration().toMicros(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // At most 1000 drain passes; the loop exits early once drainEncoder has copied the
        // end-of-stream flag into bufferInfo.
        for (int tries = 0; tries < 1000 && (audioTrack.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0; tries++) {
            drainEncoder(audioTrack);
        }
    }

    private void startVideoThread() {

        videoTrack.codec.start();

        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runVideoLoop();
            }
        }, "videoEncodingThread");

        videoThread.start();
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    /**
     * Clearing the listener means callbacks still arriving from running threads are dropped.
     */
    public void release() {
        stopMuxer();
        releaseVideoEncoder();
        releaseAudioEncoder();
        listener = null;
    }

    /**
     * Order matters. The video codec is configured, then its input surface is created (MediaCodec
     * allows this only between configure and start). If the audio codec fails, the video codec is
     * released. Only then is the muxer created.
     */
    public boolean prepare() {

        if (!isConfigValid()) {
            return false;
        }

        if (config.hasVideo) {

            if (!prepareVideoEncoder()) {
                return false;
            }

            inputSurface = videoTrack.codec.createInputSurface();
        }

        if (config.hasAudio) {

            if (!prepareAudioEncoder()) {

                releaseVideoEncoder();

                return false;
            }
        }

        try {
            muxer = new MediaMuxer(outputPath, config.containerFormat);

            muxerStarted = false;

            // Both loops step by this value. Example: 30 fps gives about 33.3 ms. It is set only
            // here, so prepare must succeed before start3.
            frameDuration = Duration.fromSeconds(1f / config.frameRate);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Requires a successful prepare and a frame source; both loops dereference frameSource and
     * frameDuration.
     */
    public void start3() {

        if (config.hasVideo) {
            startVideoThread();
        }

        if (config.hasAudio) {
            startAudioThread();
        }
    }

    /**
     * Renders a frame at each step of frameDuration onto the codec's input surface, then drains
     * the codec. Because the exit test uses greater-than, the first frame past the duration is
     * still rendered and drained before end of input is signalled.
     */
    public void runVideoLoop() {

        Duration currentTime = Duration.zero();

        while (!stopped) {

            frameSource.renderFrame(currentTime, true, false);

            drainEncoder(videoTrack);

            if (Duration.compare(currentTime, frameSource.getDuration()) > 0) {

                videoTrack.codec.signalEndOfInputStream();

                // At most 1000 drain passes wait for the end-of-stream flag, so the tail of the
                // video reaches the muxer.
                for (int tries = 0; tries < 1000 && (videoTrack.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0; tries++) {
                    drainEncoder(videoTrack);
                }

                break;
            }

            EncoderListener currentListener = listener;
            if (currentListener != null) {
                // Progress is the current time divided by the duration; it can pass 1 only at the
                // step that exits.
                currentListener.onVideoProgress(this, currentTime.toSeconds() / frameSource.getDuration().toSeconds());
            }

            currentTime = Duration.add(currentTime, frameDuration);
        }

        videoFinished = true;

        finishIfDone();
    }

    public void setFrameSource(FrameSource source) {
        frameSource = source;
    }

    public FrameSource getFrameSource() {
        return frameSource;
    }

    /**
     * Spins with a 1 ms timeout until the codec frees an input buffer. The byte size is bufferSize
     * * channelCount * 2, that is frames * channels * 2 bytes. The presentation time is the chunk
     * start in microseconds.
     */
    private void queueAudioSamples(Duration start, short[] buffer, int bufferSize) {

        // Wait for a free input buffer, then queue interleaved 16-bit samples
        while (true) {
            int bufferIndex = audioTrack.codec.dequeueInputBuffer(1000);

            if (bufferIndex >= 0) {
                ShortBuffer shortBuffer = audioTrack.codec.getInputBuffer(bufferIndex).asShortBuffer();

                // The put fills the buffer from position zero with frames times channels shorts.
                shortBuffer.put(buffer, 0, bufferSize * config.channelCount);

                // The size is in bytes. Example: 1470 stereo frames gives 1470*2*2 = 5880 bytes,
                // within the 11760-byte maximum input size from the earlier example.
                audioTrack.codec.queueInputBuffer(bufferIndex, 0, bufferSize * config.channelCount * 2, (long) start.toMicros(), 0);

                break;
            }
        }
    }

    /**
     * Pulls every ready output buffer with a 1 ms timeout and writes it to the muxer. A negative
     * status ends the loop, and a format-changed status then records the format and may start the
     * muxer. The method returns right after writing the end-of-stream buffer.
     */
    private void drainEncoder(EncoderTrack track) {

        int encoderStatus;

        while (true) {
            encoderStatus = track.codec.dequeueOutputBuffer(track.bufferInfo, 1000);

            if (encoderStatus < 0) {
                break;
            }

            // Wait until the muxer has been started before writing samples
            if (!muxerStarted) {
                // A thread holding data while the other track has not yet reported its format
                // waits here. startMuxerIfReady then releases two permits, so both threads can
                // pass.
                trackReady.acquireUninterruptibly();
            }

            ByteBuffer encodedData = track.codec.getOutputBuffer(encoderStatus);

            if (encodedData == null) {
                throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
            }

            // Empty buffers, such as the end-of-stream marker, are released without being written.
            if (track.bufferInfo.size > 0) {
                muxer.writeSampleData(track.trackIndex, encodedData, track.bufferInfo);
            }

            track.codec.releaseOutputBuffer(encoderStatus, false);

            if ((track.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }

        // In MediaCodec, -1 means nothing arrived within the timeout and -2 means the output
        // format changed. Only the format change is acted on.
        if (encoderStatus != -1) {
            if (encoderStatus == -2) {

                track.outputFormat = track.codec.getOutputFormat();

                startMuxerIfReady();
            }
        }

    }
}
