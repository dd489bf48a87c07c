/*
 * Gson maps productId, displayName and thumbUrl straight from the feed item and exposes them
 * through BusinessObject's getters; each getter returns null when the feed leaves that field out.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

/**
 * One audio product of the feed (category 3): an element of AudioStickerList's storeProducts.
 */
public class AudioSticker extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @SerializedName("productId")
    private String productId;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("thumbUrl")
    private String thumbUrl;

    @Override
    public String getId() {
        return productId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }
}
