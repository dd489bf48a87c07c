package main.com.advertisement.utils;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * Stream helpers for the ad config download.
 */
public class NetworkUtil {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(inputStream))) {
            return source.readUtf8();
        }
    }
}
