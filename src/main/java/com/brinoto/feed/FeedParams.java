/*
 * Carries the settings for one feed request from the caller to FeedManager: the URL, the class to
 * parse into, the success and error listeners, and options such as method, priority, caching,
 * parse type and API hash. FeedManager.queueJob copies these values onto a request, or answers
 * from the Volley cache instead when the cache-only flag is set.
 */
package com.brinoto.feed;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * Params sent to create a feed object
 */
public class FeedParams {

    /**
     * Gets the parsed object from a request, or null when a cache-only lookup finds nothing
     * usable.
     */
    public Response.Listener<Object> listener; //ui response
    public Response.ErrorListener errorListener; //ui error response
    private String url; //url of request
    /**
     * Target type for parsing; for a cache-only lookup, null or String makes the listener receive
     * null.
     */
    private Class<?> className; //class of object which respone is to be parsed
    /**
     * 0 matches Volley's Request.Method.GET.
     */
    private int method = 0; //type of method (POST, GET..)
    /**
     * Minutes passed to FeedRequest.setCachingTimeInMins by queueJob; multipart jobs do not use
     * this value.
     */
    private int cachingTimeInMins = 60;
    private boolean shouldCache = true;
    private Map<String, String> postParams; //map of the post prams
    private Request.Priority priority = Request.Priority.NORMAL;
    /**
     * JSON unless set otherwise; passed to both kinds of request.
     */
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
    public String updTime;
    private Map<String, String> headerParams;
    private boolean retrying = false;
    private String title;
    private String apiHash;
    private boolean isToClearCookies;
    private String tag;
    /**
     * When true, queueJob and queueJobMultipart skip the network and answer from the Volley cache.
     */
    private boolean isCacheOnly;
    private boolean isToBeRefreshed;

    /**
     * Sets only the four core values; every other option keeps the default above until its setter
     * is called.
     */
    public FeedParams (String url, Class<?> className, Response.Listener<Object> listener, Response.ErrorListener errorListener) {

        this.url = url;
        this.className = className;
        this.listener = listener;
        this.errorListener = errorListener;

    }

    public String getApiHash() {
        return apiHash;
    }

    public int getCachingTimeInMins() {
        return cachingTimeInMins;
    }

    public Class<?> getClassName() {
        return className;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public boolean getIsToBeRefreshed() {
        return isToBeRefreshed;
    }

    public int getMethod() {
        return method;
    }

    public FeedRequest.PARSE_TYPE getParseType() {
        return parseType;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdTime() {
        return updTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheOnly() {
        return isCacheOnly;
    }

    public boolean isRetrying() {
        return retrying;
    }

    /**
     * Stores the refresh flag that getIsToBeRefreshed returns and queueJob passes on to the
     * request.
     */
    public void isToBeRefreshed(boolean isToBeRefreshed) {
        this.isToBeRefreshed = isToBeRefreshed;
    }

    public void isToClearCookies(boolean isToClearCookies) {
        this.isToClearCookies = isToClearCookies;
    }

    public void setApiHash(String apiHash) {
        this.apiHash = apiHash;
    }

    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public void setIsCacheOnly(boolean isCacheOnly) {
        this.isCacheOnly = isCacheOnly;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setParseType(FeedRequest.PARSE_TYPE parseType) {
        this.parseType = parseType;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }

    public boolean shouldCache() {
        return shouldCache;
    }
}
