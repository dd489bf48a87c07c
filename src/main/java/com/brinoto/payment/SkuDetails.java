package com.brinoto.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product's details as the billing service returns them (JSON): its id and kind.
 */
public class SkuDetails {
    private final String mSku;
    private final String mType;

    /**
     * Parses the billing service's JSON for a product of itemType ("inapp" or "subs"), the kind
     * kept when the JSON names none.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.optString("productId");
        mType = json.optString("type", itemType);
    }

    /**
     * The product kind, "inapp" or "subs".
     */
    public String getType() {
        return mType;
    }

    /**
     * The product id.
     */
    public String getSku() {
        return mSku;
    }
}
