package app.media.source;

import android.net.Uri;

/**
 * What is known about one media source: where it is, whether it is a video, its length and frame
 * rate, and whether it could be read at all.
 */
public class MediaInfo {
    /** Length in milliseconds. */
    public long durationMs;
    public int frameRate;

    private Uri uri;
    private boolean valid = true;
    private boolean video;
    private int frameCount;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** The file path of the uri: the path of a file: uri or of a bare path, else null. */
    public String getPath() {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme) ? uri.getPath() : null;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /** Sets the length in milliseconds. */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
