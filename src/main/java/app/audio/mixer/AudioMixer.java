/*
 * Renders one audio file, repeated as overlapping crossfaded clips, into an encoded audio output
 * of a requested length. start builds the clips, a FrameSource graph and a VideoEncoder. The graph
 * then calls onAudioData with decoded chunks, which each clip's TrackBuffer converts to the output
 * channel count and rate and stores in a ring buffer, and the encoder calls onAudioSamples to pull
 * mixed chunks. The tracks map, keyed by item id, is the state both callbacks share. The listener
 * receives progress, and finally either the output path and duration, an error, or onFinished.
 */
package app.audio.mixer;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.audio.effects.AudioRingBuffer;
import app.audio.effects.AudioUtils;
import app.audio.effects.FadeItem;
import app.audio.effects.FadeItemFactory;
import app.audio.graph.FrameSource;
import app.media.source.MediaInfo;
import app.audio.media.MediaPaths;
import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;
import app.video.decoder.TextureDecoder;
import app.video.decoder.VideoDecoder;

import com.mediaframework.composition.items.AudioItem;
import com.mediaframework.composition.items.MediaItem;
import com.mediaframework.composition.items.VolumeEnvelope;
import com.brinoto.application.GLApplication;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;

import org.vinuxproject.sonic.Sonic;

public class AudioMixer implements FrameSource.GraphListener, VideoEncoder.EncoderListener {
    private MixerListener listener;
    private Duration duration;
    private List<MediaItem> items;
    private boolean stopped;
    private String sourcePath;
    private FrameSource pipeline;
    private VideoEncoder renderer;
    private VideoEncoder.EncodeConfig config = new VideoEncoder.EncodeConfig();
    /**
     * Progress state: total is the clip count set in prepareGraph, completed the clips counted as
     * done before the running batch, and remaining the clips that batch handles. onAudioProgress
     * combines all three.
     */
    private float completed;
    private float remaining;
    private int bufferSize;
    private float total;
    /**
     * Per-clip state, created on a clip's first decoded chunk and removed once the output position
     * passes the clip's end.
     */
    private Map<UUID, TrackBuffer> tracks;

    public static interface MixerListener {
        void onFinished(AudioMixer audioMixer);

        void onProgress(AudioMixer audioMixer, float progress);

        void onError(AudioMixer audioMixer, String message);

        void onOutput(AudioMixer audioMixer, String outputPath, Duration duration);
    }

    /**
     * Per-clip chain from decoded bytes to the ring buffer: channel remix first, then an optional
     * Sonic stage for speed and rate.
     */
    private static class TrackBuffer {
        public Sonic sonic;
        public AudioRingBuffer ringBuffer;
        public int sourceChannels;
        public int outputChannels;
        public VolumeEnvelope item;
        private byte[] convertBuffer;
        private byte[] sonicBuffer;

        private TrackBuffer() {
            // Scratch buffers of 128 KiB. When a chunk needs more, feed replaces them with buffers
            // twice the needed size.
            this.convertBuffer = new byte[131072];
            this.sonicBuffer = new byte[131072];
        }

        public void feed(byte[] buffer, int size) {
            if (this.sourceChannels != this.outputChannels) {
                // Upper bound for the remixed size plus slack. Example: 4096 mono bytes to stereo
                // → 8208 bytes.
                int len = this.outputChannels * size / this.sourceChannels + 16;
                if (this.convertBuffer.length < len) {
                    this.convertBuffer = new byte[(len * 2)];
                }
                // Remixing runs before Sonic because Sonic is built with the output channel count.
                size = AudioUtils.remixChannels(this.convertBuffer, this.outputChannels, buffer, size, this.sourceChannels);
                buffer = this.convertBuffer;
            }
            int sonicSize;
            if (this.sonic == null) {
                this.ringBuffer.write(buffer, size);
                return;
            }
            this.sonic.writeBytesToStream(buffer, size);
            // Drain everything the resampler has produced so far.
            while (true) {
                // Bytes ready: samplesAvailable() × output channels × 2 bytes per sample.
                sonicSize = this.sonic.samplesAvailable() * this.outputChannels * 2;
                if (sonicSize == 0) {
                    return;
                }
                if (this.sonicBuffer.length < sonicSize) {
                    this.sonicBuffer = new byte[(sonicSize * 2)];
                }
                // The count actually read, not the requested size, is what gets written.
                sonicSize = this.sonic.readBytesFromStream(this.sonicBuffer, sonicSize);
                this.ringBuffer.write(this.sonicBuffer, sonicSize);
            }
        }

        /**
         * Flushes Sonic and drops both references so this clip's state can be discarded.
         */
        public void release() {
            if (this.sonic != null) {
                this.sonic.flushStream();
                this.sonic = null;
            }
            this.ringBuffer = null;
        }
    }

    /**
     * Fixes the output format as audio only, 2 channels at 44100 Hz. sourcePath is later parsed as
     * a URI, and duration is the length the repeated clips must cover.
     */
    public AudioMixer(String sourcePath, Duration duration) {
        this.stopped = false;
        this.config.containerFormat = 0;
        this.config.hasAudio = true;
        this.config.hasVideo = false;
        this.config.frameRate = 30;
        this.config.audioMime = "audio/mp4a-latm";
        this.config.channelCount = 2;
        this.config.sampleRate = 44100;
        this.config.audioBitrate = 163840;
        // Ring buffer capacity in samples: 44100 × 4 × 2 × 2.0 = 705600, above AudioRingBuffer's
        // 480000 floor.
        this.bufferSize = (int) (44100 * 4 * 2 * 2.0F);
        this.tracks = new HashMap();
        this.sourcePath = sourcePath;
        this.duration = duration;
    }


    private boolean notifyFinished() {
        // Acts only once stopped is set. It then frees everything, reports onFinished and returns
        // true so that callers abort.
        if (!this.stopped) {
            return false;
        }
        release();
        if (this.listener != null) {
            this.listener.onFinished(this);
        }
        return true;
    }

    /**
     * Stops the graph and frees the tracks and the encoder, but keeps the pipeline object and the
     * items, so onCompleted can start another batch on the same graph.
     */
    private void releaseResources() {
        if (this.pipeline != null) {
            this.pipeline.stop();
        }
        for (Map.Entry<UUID, TrackBuffer> entry : this.tracks.entrySet()) {
            entry.getValue().release();
        }
        this.tracks.clear();
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
    }

    // Splits the source into overlapping clips that cover the requested duration.
    private List<MediaItem> buildItems() {
        List<MediaItem> items = new ArrayList();
        MediaInfo inf = probeMedia();
        Duration itemDuration = Duration.fromSeconds(inf.durationMs / 1000.0f);
        // Clips overlap by 1 s, so they advance by length minus 1000 ms. Example: 10 s target, 4 s
        // source → 10000/3000 + 1 = 4 clips at 0, 3, 6 and 9 s. A source of 1 s or less can't
        // overlap by 1 s: its clips follow one another.
        long stepMs = inf.durationMs > 1000L ? inf.durationMs - 1000L : Math.max(inf.durationMs, 1L);
        int clips = (int) (this.duration.toMillis() / stepMs) + 1;
        float pos = 0.0f;
        for (int i = 0; i < clips; i++) {
            // The first clip has no fade-in and the last has no fade-out, so each join pairs a
            // 1000 ms fade-out with a 1000 ms fade-in inside the 1 s overlap.
            FadeItem item = new FadeItem(i != 0, i != clips + -1);
            item.setFilePath(this.sourcePath);
            // Each clip is placed at pos on the timeline and plays the whole source from 0.
            item.setStart(TimeRange.of(Duration.fromSeconds(pos), itemDuration.copy()));
            item.setEnd(TimeRange.of(Duration.zero(), itemDuration.copy()));
            // The copy is an AudioItem with this FadeItem as its volume envelope.
            MediaItem mitem = FadeItemFactory.copyItem(item);
            mitem.setMediaInfo(inf);
            items.add(mitem);
            pos += stepMs / 1000.0f;
        }
        return items;
    }

    @SneakyThrows
    private MediaInfo probeMedia() {
        MediaInfo inf = new MediaInfo();
        inf.setUri(Uri.parse(this.sourcePath));
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(GLApplication.getInstance(), inf.getUri());
            // The duration is in milliseconds. A missing value makes parseInt throw.
            inf.durationMs = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            mediaMetadataRetriever.release();
        }
        return inf;
    }

    /**
     * total is fixed here from the clip count, before the graph exists. A stopped mixer returns
     * before building the graph.
     */
    private boolean prepareGraph() {
        this.items = buildItems();
        this.total = (float) this.items.size();
        if (this.stopped) {
            return false;
        }
        this.pipeline = new FrameSource(null);
        this.pipeline.setListener(this);
        // The graph gets one node and four audio tracks, a0 to a3, before startBatch sets the
        // items.
        this.pipeline.addNode(new FrameSource.GraphNode());
        for (int i = 0; i < 4; i++) {
            this.pipeline.addTrack(MediaItem.ItemType.AUDIO_ITEM, "a" + i);
        }
        return true;
    }

    /**
     * Runs releaseResources, then also drops the pipeline and releases and forgets every item;
     * start rebuilds both.
     */
    public void release() {
        releaseResources();
        if (this.pipeline != null) {
            this.pipeline.stop();
            this.pipeline = null;
        }
        if (this.items != null) {
            for (MediaItem item : this.items) {
                item.release();
            }
            this.items.clear();
            this.items = null;
        }
    }

    /**
     * An empty clip list ends at once: resources are freed and onOutput gets a null path and
     * duration.
     */
    public void start() {
        prepareGraph();

        if (!notifyFinished()) {
            if (this.items.size() > 0) {
                startBatch(0);
            } else {
                release();
                if (this.listener != null) {
                    this.listener.onOutput(this, null, null);
                }
            }
        }
    }

    @Override
    public void onVideoProgress(VideoEncoder encoder, float completed) {
    }

    @Override
    public void onAudioProgress(VideoEncoder encoder, float completed) {
        // Example: 4 clips in one batch with the encoder at 0.5 → (0 + 0.5 × 4) / 4 = 0.5.
        float progress = (this.completed + (completed * this.remaining)) / this.total;
        if (this.listener != null) {
            this.listener.onProgress(this, progress);
        }
    }

    @Override
    public void onCompleted(VideoEncoder encoder) {
        // If items were added after the batch started, the encoder's output is appended as a
        // full-range item at speed 1 and a new batch starts with startPos 1. Otherwise the output
        // path and duration go to the listener.
        if (this.items.size() > 0) {
            TimeRange fullRange = TimeRange.of(Duration.zero(), encoder.getFrameSource().getDuration());
            this.items.add(FadeItemFactory.createItem(encoder.getOutputPath(), 1.0f, fullRange, fullRange));
            // releaseResources keeps the pipeline, which startBatch resets and reuses.
            releaseResources();
            startBatch(1);
            return;
        }
        // Path and duration are read before release frees the encoder.
        String audioPrePath = encoder.getOutputPath();
        Duration duration = encoder.getFrameSource().getDuration();
        release();
        if (this.listener != null) {
            this.listener.onProgress(this, 1.0f);
            this.listener.onOutput(this, audioPrePath, duration);
        }
    }

    @Override
    public void onCanceled(VideoEncoder encoder) {
        release();
        if (this.listener != null) {
            this.listener.onFinished(this);
        }
    }

    public void setListener(MixerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAudioSamples(VideoEncoder encoder, short[] outSamples, int currentPosition, int sampleCount) {
        mixTracks(outSamples, currentPosition, sampleCount);
        removeFinishedTracks(currentPosition);
    }

    private boolean startBatch(int startPos) {
        if (this.items.size() == 0 || notifyFinished()) {
            return false;
        }
        this.pipeline.reset();
        this.pipeline.setItems(this.items);
        this.pipeline.setDuration(this.duration);
        // Both values read items.size() before the clear below. Example: total 4, 4 items,
        // startPos 0 → completed 0, remaining 4.
        this.completed = (this.total - ((float) this.items.size())) + ((float) startPos);
        this.remaining = this.items.size() - startPos;
        this.items.clear();
        if (notifyFinished()) {
            return false;
        }
        this.renderer = new VideoEncoder(GLApplication.getInstance(), this, this.config,
                MediaPaths.getOutputPath(GLApplication.getInstance()));
        this.renderer.setFrameSource(this.pipeline);
        // prepare must succeed before start3; if it fails, the listener gets onError.
        if (this.renderer.prepare()) {
            this.renderer.start3();
            return true;
        }
        if (this.listener != null) {
            this.listener.onError(this, "setup failed");
        }
        return false;
    }

    @Override
    public void onVideoFrames(FrameSource source, Duration duration, LinkedList<TextureDecoder> decoders, List<TextureDecoder> videoStreams) {
    }

    @Override
    public void onAudioData(FrameSource source, Duration duration, VideoDecoder decoder,
                  ByteBuffer buffer, long timeInMicros) {
        // Chunks are grouped by their item's id, and the first chunk of an item creates its
        // TrackBuffer.
        AudioItem track = (AudioItem) decoder.getMediaItem();
        TrackBuffer buffer2 = this.tracks.get(track.getId());
        if (buffer2 == null) {
            buffer2 = new TrackBuffer();
            // The first chunk's timestamp, in output-rate frames, becomes the track's start, and
            // its length runs to the end of the item's time range. Example: first chunk at 3 s and
            // a range ending at 7 s → startPos 132300, len 176400.
            int startPos = AudioUtils.microsToSamples(timeInMicros, this.config.sampleRate);
            int len = AudioUtils.toSamples(track.getTimeRange().getEnd(), this.config.sampleRate) - startPos;
            buffer2.ringBuffer = new AudioRingBuffer(this.bufferSize, this.config.channelCount, startPos, len);
            MediaFormat format = decoder.getMediaItem().getFormat();
            int sampleRate = format.getInteger("sample-rate");
            int sourceChannels = format.getInteger("channel-count");
            // Resample and change speed through Sonic when the track does not match the output.
            if (sampleRate != this.config.sampleRate || track.getSpeed() != 1.0f) {
                // The rate is source over output rate, e.g. 48000 / 44100 ≈ 1.088; pitch stays at
                // 1.
                float resample = ((float) sampleRate) / ((float) this.config.sampleRate);
                buffer2.sonic = new Sonic(sampleRate, this.config.channelCount);
                buffer2.sonic.setSpeed(track.getSpeed());
                buffer2.sonic.setRate(resample);
                buffer2.sonic.setPitch(1.0f);
            }
            buffer2.sourceChannels = sourceChannels;
            buffer2.outputChannels = this.config.channelCount;
            buffer2.item = track.getVolumeEnvelope();
            this.tracks.put(track.getId(), buffer2);
        }
        // Bytes are taken from index 0 of the backing array for remaining() bytes, so the buffer
        // must be array-backed with its data at offset 0.
        buffer2.feed(buffer.array(), buffer.remaining());
    }

    private void mixTracks(short[] outSamples, int currentPosition, int sampleCount) {
        // One volume per chunk, taken at its first frame: 132300 at 44100 Hz → 3.0 s.
        Duration currentTime = AudioUtils.fromRatio(currentPosition, this.config.sampleRate);
        // Cleared first because each track adds onto what is already in the output.
        Arrays.fill(outSamples, (short) 0);
        for (Map.Entry<UUID, TrackBuffer> entry : this.tracks.entrySet()) {
            TrackBuffer buffer = entry.getValue();
            float volumeFactor = 1.0f;
            if (buffer.item != null) {
                volumeFactor = buffer.item.volumeAt(currentTime);
            }
            // A track without an envelope mixes at full volume. Sums are clamped inside mixInto.
            buffer.ringBuffer.mixInto(outSamples, currentPosition, sampleCount, volumeFactor);
        }
    }

    private void removeFinishedTracks(int position) {
        // Keys are collected first because removing from the HashMap while iterating its entry set
        // would throw ConcurrentModificationException.
        List<UUID> removeQueue = new ArrayList();
        for (Map.Entry<UUID, TrackBuffer> entry : this.tracks.entrySet()) {
            // The comparison is strict, so a track is removed only once position passes endPos.
            if (position > entry.getValue().ringBuffer.getEndPos()) {
                removeQueue.add(entry.getKey());
            }
        }
        for (UUID key : removeQueue) {
            this.tracks.get(key).release();
            this.tracks.remove(key);
        }
    }
}
