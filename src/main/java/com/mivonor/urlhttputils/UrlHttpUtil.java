/*
 * get builds the query, then on an executor thread request opens the connection and fills a
 * RealResponse with the status, the length and either the body or the error stream, or else the
 * exception. get then picks onSuccess for a 2xx status without an exception and onError otherwise.
 * The callback reads the stream and posts its result to the main thread.
 */
package com.mivonor.urlhttputils;

import com.mivonor.utils.GlobalHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP GET to the app server (the manifest's baseUrl). Requests run on GlobalHolder's executor;
 * the callback gets its answer on the main thread.
 */
public class UrlHttpUtil {
    /**
     * An IOException from a timeout is kept in response.exception; if no status was read, code
     * stays 0 and onError reports -1.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    /** GETs url with params (may be null) appended as a URL-encoded query. */
    public static void get(final String url, final Map<String, String> params, final CallBackUtil callBack) {
        GlobalHolder.getInstance().getExecutor().execute(() -> {
            RealResponse response = request(url, params);
            if (response.exception == null && response.code >= 200 && response.code < 300) {
                callBack.onSuccess(response);
            } else {
                callBack.onError(response);
            }
        });
    }

    /** Opens the connection; the body streams stay open for the callback to read. */
    private static RealResponse request(String url, Map<String, String> params) {
        RealResponse response = new RealResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // This call sends the request; a 4xx or 5xx status is returned rather than thrown, so
            // it reaches the error stream branch.
            response.code = conn.getResponseCode();
            response.contentLength = conn.getContentLengthLong();
            if (response.code >= 200 && response.code < 300) {
                response.inputStream = conn.getInputStream();
            } else {
                response.errorStream = conn.getErrorStream();
            }
        } catch (IOException | RuntimeException e) {
            response.exception = e;
        }
        return response;
    }

    static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Example: url "a?x=1" with {k: "a b"} becomes "a?x=1&k=a+b", because URLEncoder turns
        // spaces into '+'. A null value gives "k=".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
