/*
 * Gson response whose "body" object holds a "link"; getLink returns null when the body is absent.
 * PersonalData is a non-static inner Serializable class whose field the outer getter reads
 * directly.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonalDataResponse extends com.brinoto.models.Base{

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private PersonalData body;

    public String getLink(){
        return body != null ? body.link : null;
    }

    class PersonalData implements Serializable{
        private static final long serialVersionUID = 1L;

        @SerializedName("link")
        private String link;
    }
}
