/*
 * Gson model for a response whose body object holds a storeProducts list of sticker packs.
 * getArrlistItem returns a new empty list when body is missing, and setArrayList creates the body
 * when it is first needed.
 */
package com.brinoto.view.stickers;

import com.google.gson.annotations.SerializedName;
import com.brinoto.models.BusinessObject;

import java.util.ArrayList;

public class StickersList extends BusinessObject {
    private static final long serialVersionUID = 1L;
    @SerializedName("body")
    private Body body;


    @Override
    public ArrayList<Stickers> getArrlistItem() {
        return (body != null) ? body.arrayList : new ArrayList<Stickers>();
    }

    public void setArrayList(ArrayList<Stickers> mArray){
        if (body == null) body = new Body();
        body.arrayList = mArray;
    }

    public class Body extends BusinessObject {
        private static final long serialVersionUID = 1L;

        @SerializedName("storeProducts")
        private ArrayList<Stickers> arrayList;
    }
}
