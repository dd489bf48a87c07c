/*
 * Holds one tutorial entry read by Gson from JSON, exposing its links, image, text and video id
 * read-only.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

public class Tutorial extends Base {

    private static final long serialVersionUID = 1L;
    @SerializedName("deeplinkUrl")
    private String deeplinkUrl;

    @SerializedName("imgUrl")
    private String imgUrl;

    @SerializedName("text")
    private String text;

    @SerializedName("deepLink")
    private String deepLink;

    @SerializedName("videoId")
    private String videoId;

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    /**
     * Overrides the inherited id so a tutorial is identified by its videoId, which is null when
     * that key was absent.
     */
    @Override
    public String getId() {
        return videoId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
