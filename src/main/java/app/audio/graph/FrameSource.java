package app.audio.graph;

import android.content.Context;

import app.audio.media.time.Duration;
import app.video.decoder.BaseDecoder;
import app.video.decoder.SurfaceTextureSource;
import app.video.decoder.TextureDecoder;
import app.video.decoder.VideoDecoder;

import com.mediaframework.composition.items.MediaItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Decoding graph of a composition. Nodes hold tracks; each track decodes one item at a time, so
 * the number of tracks of a kind caps how many items of that kind overlap. As the timeline
 * advances, items are handed to free tracks when they begin and released once they end. Audio
 * comes out as PCM chunks through GraphListener.onAudioData, video as the set of decoders showing
 * a frame through GraphListener.onVideoFrames.
 */
public class FrameSource {
    public interface GraphListener {
        /** Decoders of the items visible at time (active) and of every video track (videoStreams). */
        void onVideoFrames(FrameSource source, Duration time, LinkedList<TextureDecoder> active, List<TextureDecoder> videoStreams);

        /** One decoded PCM chunk of the decoder's item, starting at timelineMicros on the timeline. */
        void onAudioData(FrameSource source, Duration time, VideoDecoder decoder, ByteBuffer buffer, long timelineMicros);
    }

    /** A stage of the graph; addTrack puts tracks on the last node added. */
    public static class GraphNode {
        private final List<Track> tracks = new ArrayList<>();
    }

    private static class Track {
        final MediaItem.ItemType type;
        final String name;
        MediaItem item;
        BaseDecoder decoder;

        Track(MediaItem.ItemType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final Context context;
    private final List<GraphNode> nodes = new ArrayList<>();
    private final List<MediaItem> items = new ArrayList<>();
    private final Set<UUID> finished = new HashSet<>();
    private GraphListener listener;
    private Duration duration = Duration.zero();
    private Duration currentTime = Duration.zero();
    private volatile boolean stopped;

    private final VideoDecoder.FrameListener audioForwarder = new VideoDecoder.FrameListener() {
        @Override
        public void onFrame(VideoDecoder decoder, ByteBuffer frame, long timeUs) {
            GraphListener l = listener;
            if (l != null && !stopped) {
                l.onAudioData(FrameSource.this, currentTime, decoder, frame, timeUs);
            }
        }
    };

    /** context opens sources given as content: or android.resource: uris; may be null for file paths. */
    public FrameSource(Context context) {
        this.context = context;
    }

    public void setListener(GraphListener listener) {
        this.listener = listener;
    }

    public synchronized void addNode(GraphNode node) {
        nodes.add(node);
    }

    /** Adds a track of the given kind to the last node. */
    public synchronized void addTrack(MediaItem.ItemType type, String name) {
        if (nodes.isEmpty()) {
            throw new IllegalStateException("addNode must come before addTrack");
        }
        nodes.get(nodes.size() - 1).tracks.add(new Track(type, name));
    }

    /** Sets the items to play; the list is copied, so the caller may clear its own. */
    public synchronized void setItems(List<MediaItem> newItems) {
        items.clear();
        items.addAll(newItems);
        finished.clear();
    }

    public synchronized void setDuration(Duration duration) {
        this.duration = duration;
    }

    public synchronized Duration getDuration() {
        return duration;
    }

    /**
     * Decodes audio up to time and opens the video decoders needed at time. sequential says times
     * only move forward, so items that ended are released for good; seek skips the audio between
     * the tracks' positions and time instead of handing it out.
     */
    public synchronized void preloadFrame(Duration time, boolean sequential, boolean seek) {
        if (stopped) {
            return;
        }
        currentTime = time;
        for (Track track : allTracks()) {
            if (track.decoder instanceof VideoDecoder) {
                VideoDecoder decoder = (VideoDecoder) track.decoder;
                if (seek) {
                    decoder.syncTo(time);
                } else {
                    decoder.decodeFrameAt(time, audioForwarder);
                }
            }
        }
        updateTracks(time, sequential);
        for (Track track : allTracks()) {
            if (track.decoder instanceof VideoDecoder && track.item.getTimeRange().contains(time)) {
                if (seek) {
                    ((VideoDecoder) track.decoder).syncTo(time);
                }
                ((VideoDecoder) track.decoder).decodeFrameAt(time, audioForwarder);
            }
        }
    }

    /**
     * Brings each video track to its frame at time and reports the visible ones through
     * onVideoFrames. sequential and seek mean what they mean for preloadFrame.
     */
    public synchronized void renderFrame(Duration time, boolean sequential, boolean seek) {
        if (stopped) {
            return;
        }
        currentTime = time;
        updateTracks(time, sequential);
        LinkedList<TextureDecoder> active = new LinkedList<>();
        List<TextureDecoder> streams = new ArrayList<>();
        for (Track track : allTracks()) {
            if (track.type != MediaItem.ItemType.VIDEO_ITEM) {
                continue;
            }
            TextureDecoder decoder = (TextureDecoder) track.decoder;
            if (decoder == null) {
                continue;
            }
            if (seek) {
                decoder.resyncPosition();
            }
            decoder.syncTo(time);
            streams.add(decoder);
            if (decoder.containsTime(time)) {
                active.add(decoder);
            }
        }
        GraphListener l = listener;
        if (l != null) {
            l.onVideoFrames(this, time, active, streams);
        }
    }

    /** Stops decoding and releases every decoder and source; the items stay set. */
    public synchronized void stop() {
        stopped = true;
        releaseTracks();
    }

    /** Releases every decoder and forgets the items, ready for setItems. */
    public synchronized void reset() {
        releaseTracks();
        items.clear();
        finished.clear();
        currentTime = Duration.zero();
        stopped = false;
    }

    /** Frees the tracks whose item is over and gives free tracks the items that play at time. */
    private void updateTracks(Duration time, boolean sequential) {
        for (Track track : allTracks()) {
            if (track.item != null && !track.item.getTimeRange().contains(time)) {
                if (sequential && Duration.compare(time, track.item.getTimeRange().getEnd()) >= 0) {
                    finished.add(track.item.getId());
                }
                releaseTrack(track);
            }
        }
        for (MediaItem item : items) {
            if (finished.contains(item.getId()) || !item.getTimeRange().contains(time) || isAssigned(item)) {
                continue;
            }
            Track free = freeTrack(item.getType());
            if (free == null) {
                continue;
            }
            BaseDecoder decoder = createDecoder(item, free.name);
            if (decoder == null) {
                finished.add(item.getId());
                continue;
            }
            free.item = item;
            free.decoder = decoder;
        }
    }

    private BaseDecoder createDecoder(MediaItem item, String trackName) {
        BaseDecoder decoder;
        try {
            if (item.getType() == MediaItem.ItemType.VIDEO_ITEM) {
                TextureDecoder textureDecoder = new TextureDecoder();
                textureDecoder.setSurface(new SurfaceTextureSource());
                decoder = textureDecoder;
            } else {
                item.open(context);
                decoder = new VideoDecoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
            item.release();
            return null;
        }
        decoder.setMediaItem(item);
        decoder.setTag(trackName);
        if (!decoder.configure2()) {
            if (decoder instanceof TextureDecoder) {
                SurfaceTextureSource surface = ((TextureDecoder) decoder).getSurface();
                if (surface != null) {
                    surface.release();
                }
            }
            decoder.release();
            item.release();
            return null;
        }
        return decoder;
    }

    private boolean isAssigned(MediaItem item) {
        for (Track track : allTracks()) {
            if (track.item == item) {
                return true;
            }
        }
        return false;
    }

    private Track freeTrack(MediaItem.ItemType type) {
        for (Track track : allTracks()) {
            if (track.type == type && track.item == null) {
                return track;
            }
        }
        return null;
    }

    private void releaseTrack(Track track) {
        if (track.decoder != null) {
            if (track.decoder instanceof TextureDecoder) {
                SurfaceTextureSource surface = ((TextureDecoder) track.decoder).getSurface();
                if (surface != null) {
                    surface.release();
                }
            }
            track.decoder.release();
        }
        if (track.item != null) {
            track.item.release();
        }
        track.decoder = null;
        track.item = null;
    }

    private void releaseTracks() {
        for (Track track : allTracks()) {
            releaseTrack(track);
        }
    }

    private List<Track> allTracks() {
        if (nodes.size() == 1) {
            return Collections.unmodifiableList(nodes.get(0).tracks);
        }
        List<Track> all = new ArrayList<>();
        for (GraphNode node : nodes) {
            all.addAll(node.tracks);
        }
        return all;
    }
}
