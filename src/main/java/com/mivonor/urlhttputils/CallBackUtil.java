package com.mivonor.urlhttputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * Result callback of UrlHttpUtil. The body is parsed on the request thread; onResponse and
 * onFailure run on the main thread.
 *
 * @param <T> the parsed body type
 */
public abstract class CallBackUtil<T> {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The request failed: code is the HTTP status, or -1 when there was no HTTP answer. */
    public abstract void onFailure(int code, String errorMessage);

    /** The server answered 2xx; response is the parsed body. */
    public abstract void onResponse(T response);

    /** Turns a 2xx response into T; runs on the request thread. */
    abstract T onParseResponse(RealResponse response) throws IOException;

    /** Parses a 2xx response and posts onResponse, or onFailure if parsing fails. */
    void onSuccess(RealResponse response) {
        try {
            final T result = onParseResponse(response);
            sMainHandler.post(() -> onResponse(result));
        } catch (IOException e) {
            response.exception = e;
            onError(response);
        }
    }

    /** Posts onFailure with the status and the error body, or the exception's text. */
    void onError(RealResponse response) {
        String message;
        if (response.exception != null) {
            message = response.exception.toString();
        } else {
            try {
                message = readString(response.errorStream);
            } catch (IOException e) {
                message = e.toString();
            }
        }
        final int code = response.exception != null && response.code == 0 ? -1 : response.code;
        final String msg = message;
        sMainHandler.post(() -> onFailure(code, msg));
    }

    /** Reads a stream as UTF-8 and closes it; "" for null. */
    static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            return source.readUtf8();
        }
    }

    /** A callback whose body is the response text. */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(RealResponse response) throws IOException {
            return readString(response.inputStream);
        }
    }
}
