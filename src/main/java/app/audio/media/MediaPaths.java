package app.audio.media;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the files the media engine writes.
 */
public class MediaPaths {
    private static final AtomicInteger sCounter = new AtomicInteger();

    /**
     * Returns the path of a new, not yet existing .m4a file in the app's cache folder "mixer",
     * for one MP4 muxer output.
     */
    public static String getOutputPath(Context context) {
        File dir = new File(context.getCacheDir(), "mixer");
        dir.mkdirs();
        File file;
        do {
            file = new File(dir, "mix_" + System.currentTimeMillis() + "_" + sCounter.incrementAndGet() + ".m4a");
        } while (file.exists());
        return file.getAbsolutePath();
    }
}
