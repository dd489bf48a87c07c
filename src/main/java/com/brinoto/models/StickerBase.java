/*
 * A sticker group built on ExpandableGroup<Sticker> that also records how it was loaded: the
 * server's responseHash, the source url, the last VolleyError, a retry flag and a last-refresh
 * time. Apart from responseHash, callers set these values through setters and read them back
 * unchanged. The identity-style getters all return null, and the constructors pass title, items or
 * a Parcel straight to ExpandableGroup.
 */
package com.brinoto.models;

import android.os.Parcel;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.brinoto.view.expandablerecyclerview.models.ExpandableGroup;
import com.brinoto.view.stickers.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerBase extends ExpandableGroup<Sticker> {

    private static final long serialVersionUID = 1L;

    /**
     * The only field here bound to a JSON key; getHashValue returns it.
     */
    @SerializedName("responseHash")
    private String responseHash;
    private String url;
    private VolleyError volleyError;
    /**
     * Starts false until setShouldRetry changes it.
     */
    private boolean shouldRetry = false;

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public boolean shouldRetry() {
        return shouldRetry;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHashValue() {
        return responseHash;
    }

    /**
     * Stays 0 until setLastRefreshTime is called.
     */
    private long lastRefreshTime = 0;

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public String getUrl() {
        return url;
    }

    public void setVolleyError(VolleyError error) {
        volleyError = error;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public String getId() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public ArrayList<?> getArrlistItem() {
        return null;
    }

    public String getThumbUrl() {
        return null;
    }

    public StickerBase() {
        super();
    }

    public StickerBase(String title, List<Sticker> items) {
        super(title, items);
    }

    protected StickerBase(Parcel in) {
        super(in);
    }
}
