/*
 * Wraps the sticker store list and a promotional sku id from the "body" JSON object; the getters
 * return null when body is missing, and setArrayList creates body on demand.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;
import com.brinoto.view.stickers.Stickers;

import java.util.ArrayList;

public class StickerList extends Base {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private Body body;

    public void setArrayList(ArrayList<Stickers> data) {
        if (body == null)
            body = new Body();

        body.arrayList = data;
    }

    public ArrayList<Stickers> getArrayList() {
        if (body != null)
            return body.arrayList;

        return null;
    }

    public String getPromotionalSkuId() {
        if (body != null)
            return body.promotionalSkuId;

        return null;
    }

    /**
     * Non-static inner class extending BusinessObject; its list comes from the "storeProducts"
     * key.
     */
    public class Body extends BusinessObject {

        private static final long serialVersionUID = 1L;

        @SerializedName("storeProducts")
        private ArrayList<Stickers> arrayList;

        @SerializedName("promotionalSkuId")
        private String promotionalSkuId;
    }
}
