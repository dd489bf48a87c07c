/*
 * Gson model for a device token registration response: nine string fields mapped from lowercase
 * JSON keys, each exposed through a getter. There are no setters, so values come only from
 * deserialization. The request bookkeeping fields inherited from BusinessObject remain available
 * to callers.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

public class FirebaseTokenServerResponse extends BusinessObject{

    @SerializedName("app")
    private String app;
    @SerializedName("appversion")
    private String appversion;
    @SerializedName("device")
    private String device;
    @SerializedName("deviceregistration")
    private String deviceregistration;
    @SerializedName("deviceuniqueidentifier")
    private String deviceuniqueidentifier;
    @SerializedName("deviceuser")
    private String deviceuser;
    @SerializedName("language")
    private String language;
    @SerializedName("token")
    private String token;
    /**
     * Kept as the raw string from the response; nothing here parses it.
     */
    @SerializedName("userstatus")
    private String userstatus;

    public String getApp() {
        return app;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceregistration() {
        return deviceregistration;
    }

    public String getDeviceuniqueidentifier() {
        return deviceuniqueidentifier;
    }

    public String getDeviceuser() {
        return deviceuser;
    }

    public String getLanguage() {
        return language;
    }

    public String getToken() {
        return token;
    }

    public String getUserstatus() {
        return userstatus;
    }

}
