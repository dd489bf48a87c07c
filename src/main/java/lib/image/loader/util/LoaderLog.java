package lib.image.loader.util;

import android.util.Log;

/**
 * Log of the image loader copies (the role of Universal Image Loader's L class).
 */
public final class LoaderLog {
    private static final String TAG = "ImageLoader";

    private LoaderLog() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
