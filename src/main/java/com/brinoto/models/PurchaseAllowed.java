/*
 * Exposes systemUserSubscription from the "body" JSON object, giving 0 when body is missing.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseAllowed extends Base {

    @SerializedName("body")
    private Body body;

    /**
     * 0 comes back both for a missing body and for a parsed zero.
     */
    public int getSystemUserSubscription() {
        if(body!=null)
            return body.systemUserSubscription;

        return 0;
    }

    public static class Body {

        @SerializedName("systemUserSubscription")
        int systemUserSubscription;

        @SerializedName("subscribedDeviceCount")
        int subscribedDeviceCount;
    }
}
