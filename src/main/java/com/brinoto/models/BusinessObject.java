/*
 * Adds request bookkeeping to Base: the request url, last refresh time, a retry flag and the
 * Volley error. None of these fields carries @SerializedName, so they are set through setters.
 * getArrlistItem returns null here, and subclasses such as Categories override it to expose their
 * parsed list.
 */
package com.brinoto.models;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class BusinessObject extends Base {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setLastRefreshTime is called.
     */
    private long lastRefreshTime = 0;

    private boolean shouldRetry = false;

    private String url;

    private VolleyError volleyError;

    public ArrayList<?> getArrlistItem() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public String getUrl() {
        return url;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public boolean shouldRetry() {
        return shouldRetry;
    }
}
