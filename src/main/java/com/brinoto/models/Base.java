/*
 * Common base for the response models, with Gson filling the shared envelope fields and
 * Serializable letting instances be stored. getDisplayName, getId, getThumbUrl and getArrayList
 * all return null here, for subclasses to override.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Base implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("description")
    private String description;

    @SerializedName("message")
    private String message;

    @SerializedName("responseHash")
    private String responseHash;

    /**
     * Keeps 2000 when the JSON has no "statusCode" key, because the field initializer runs before
     * Gson writes values.
     */
    @SerializedName("statusCode")
    private int statusCode = 2000;

    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Not mapped from JSON by name; callers flag it through setFromCache.
     */
    private boolean isFromCache = false;

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return null;
    }

    /**
     * Returns the same responseHash field as getResponseHash.
     */
    public String getHashValue() {
        return responseHash;
    }

    public String getId() {
        return null;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseHash() {
        return responseHash;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbUrl() {
        return null;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public ArrayList<?> getArrayList() {
        return null;
    }
}
