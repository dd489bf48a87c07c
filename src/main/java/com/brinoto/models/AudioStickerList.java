/*
 * Wraps a response whose "body" object holds a "storeProducts" list and a "promotionalSkuId". Both
 * getters return null while body is absent, and setArrayList creates the body on first use so it
 * can be filled locally.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioStickerList extends Base {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private Body body;

    @Override
    public ArrayList<AudioSticker> getArrayList() {
        return body != null ? body.arrayList : null;
    }

    public String getPromotionalSkuId() {
        return body != null ? body.promotionalSkuId : null;
    }

    public void setArrayList(ArrayList<AudioSticker> arrayList) {
        if (body == null) {
            body = new Body();
        }
        body.arrayList = arrayList;
    }

    /**
     * A non-static inner class; the outer accessors read its private fields directly.
     */
    public class Body extends BusinessObject {
        private static final long serialVersionUID = 1L;

        @SerializedName("storeProducts")
        private ArrayList<AudioSticker> arrayList;

        @SerializedName("promotionalSkuId")
        private String promotionalSkuId;
    }
}
