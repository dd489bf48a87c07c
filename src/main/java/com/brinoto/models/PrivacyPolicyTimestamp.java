/*
 * Reads a privacy-policy update time and a friend-permission flag from the "body" JSON object,
 * giving 0 and false when body is missing.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivacyPolicyTimestamp extends BusinessObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private LastUpdatedTimestamp body;

    public long getLastUpdatedTimestamp() {
        if (body != null)
            return body.lastUpdatedTimestamp;

        return 0L;
    }

    public boolean isFacebookSyncEnabled() {
        if (body != null)
            return body.fbFriendPermission;

        return false;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing PrivacyPolicyTimestamp.
     */
    public class LastUpdatedTimestamp implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("lastUpdatedTimestamp")
        long lastUpdatedTimestamp;

        @SerializedName("fbFriendPermission")
        boolean fbFriendPermission;
    }
}
