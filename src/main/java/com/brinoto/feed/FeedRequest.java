/*
 * Volley request that fetches a URL and turns the body into a string or, through Gson, into an
 * instance of the class given to the constructor. Callers set headers, priority, cache key,
 * caching time and the response hash before the request runs. parseNetworkResponse decodes and
 * parses the bytes and attaches a cache entry from parseIgnoreCacheHeaders, and deliverResponse
 * passes the result to the listener. addHeaderParams, setHashValue and setHeaderParams all write
 * the same header map, so the order of these calls matters.
 */
package com.brinoto.feed;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.brinoto.application.BaseApplication;
import com.brinoto.feed.adapter.ArrayAdapterFactory;
import com.brinoto.volley.CustomRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FeedRequest extends Request<Object> {
    static String __CALLBACKID = "__Page";
    static String __VIEWSTATE;
    /**
     * getHeaders returns this map as is, so every entry in it is sent. setHeaderParams swaps in a
     * whole new map, which drops entries added earlier through addHeaderParams or setHashValue.
     */
    private Map<String, String> headerParams = new HashMap<>();
    private Priority priority = Priority.NORMAL;
    private String apiHash;
    private boolean retrying = false;
    private String hashValue;
    /**
     * Minutes a cached response stays fresh when shouldCache() is true. The default of 60 puts
     * expiry 3,600,000 ms after parsing.
     */
    private int cachingTimeInMins = 60;
    private String updTime;
    private boolean toBeRefreshed;

    private Response.Listener<Object> listener;
    private Class<?> className;
    private String mCacheKey;
    public enum PARSE_TYPE {
        JSON,
        JSOUP,
        STRING,
        RSS
    }
    private PARSE_TYPE parse_type = PARSE_TYPE.JSON;

    public FeedRequest(int method, String url, Class<?> clazz, Response.Listener<Object> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The URL is the default cache key, so requests for the same URL share one cache entry
        // unless setCacheKey replaces the key.
        mCacheKey = url;
        className = clazz;
        this.listener = listener;
    }

    protected void addHeaderParams(final String key, final String value) {
        headerParams.put(key, value);
    }

    @Override
    protected void deliverResponse(Object response) {
        // With no listener the parsed result is dropped. Errors still go to the error listener
        // passed to super.
        if (listener != null) {
            listener.onResponse(response);
        }

    }


    public String getApiHash() {
        return apiHash;
    }

    @Override
    public String getCacheKey() {
        return mCacheKey;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headerParams;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new CustomRetryPolicy();
    }

    private String title;

    public String getTitle() {
        return title;
    }



    public boolean isRetrying() {
        return retrying;
    }



    /**
     * When caching is on, this builds the entry without reading Cache-Control or Expires: both
     * expiries are cachingTimeInMins after now, and the server's Date and ETag are kept. When
     * caching is off, it falls back to Volley's header-based parsing.
     */
    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        if (shouldCache()) {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            // Stays 0 when the response has no Date header.
            long serverDate = 0;
            String serverEtag = null;
            String headerValue;

            headerValue = headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            serverEtag = headers.get("ETag");

            // both soft and hard expiry follow the request's caching time
            final long softExpire = now + getCachingTimeInMins() * 60 * 1000;
            final long ttl = now + getCachingTimeInMins() * 60 * 1000;

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.softTtl = softExpire;
            entry.ttl = ttl;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
            // Holds the time the entry was built, not the server's Last-Modified header.
            entry.lastModified = System.currentTimeMillis();
            return entry;
        }
        return HttpHeaderParser.parseCacheHeaders(response);

    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {

        try {


            // Decodes with the charset from Content-Type. HttpHeaderParser uses ISO-8859-1 when no
            // charset is given.
            String data = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));


            // A body that is not a JSON object is wrapped as the value of data, so [1,2] becomes
            // {data:[1,2]}. An empty body is left unchanged, and the string result below also gets
            // the wrapped text.
            if (!TextUtils.isEmpty(data)) {
                data = data.trim();
                if (!data.startsWith("{")) {
                    data = "{data:" + data + "}";
                }
            }
            // With no target class, or with String, the text itself is the result and Gson is not
            // used.
            if (className == null || className == String.class) {
                return Response.success(data, parseIgnoreCacheHeaders(response));
            }

             {
                com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                // Static and protected fields of the target class are skipped. Passing modifiers
                // replaces Gson's default exclusion of transient and static, so transient fields
                // are mapped. List and ArrayList fields go through ArrayAdapterFactory.
                builder.excludeFieldsWithModifiers(java.lang.reflect.Modifier.STATIC, java.lang.reflect.Modifier.PROTECTED);
                builder.registerTypeAdapterFactory(new ArrayAdapterFactory());

                return Response.success(builder.create().fromJson(data, className), parseIgnoreCacheHeaders(response));

            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }

    }


    public void setApiHash(String apiHash) {
        this.apiHash = apiHash;
    }





    public void setCacheKey(String mCacheKey) {
        this.mCacheKey = mCacheKey;
    }

    /**
     * Keeps the hash of the cached response. The same hash is also sent as the responseHash
     * header, replacing any earlier value.
     */
    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
        headerParams.put("responseHash", hashValue);
    }

    /**
     * Lifetime of the cached response in minutes (parseIgnoreCacheHeaders).
     */
    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public int getCachingTimeInMins() {
        return cachingTimeInMins;
    }

    /**
     * The server's update time of the content this request refreshes.
     */
    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }

    /**
     * Marks the request as a forced refresh of cached content. Sets the flag despite its name,
     * like FeedParams.isToBeRefreshed.
     */
    public void isToBeRefreshed(boolean toBeRefreshed) {
        this.toBeRefreshed = toBeRefreshed;
    }

    /**
     * The given map is used directly, not copied, so later changes by the caller reach the sent
     * headers. The auth header is added only if setApiHash set a non-empty value first, and a
     * responseHash set earlier through setHashValue is lost.
     */
    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;

        if (!TextUtils.isEmpty(apiHash)) {
            this.headerParams.put("auth", BaseApplication.getInstance().getAuth(apiHash));
        }

    }

    public void setParseType(final PARSE_TYPE parseJsoup) {
        this.parse_type = parseJsoup;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;

    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;

    }

    public void setTitle(String title) {
        this.title = title;
    }
}
