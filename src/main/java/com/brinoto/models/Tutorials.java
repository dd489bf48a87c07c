/*
 * Wraps the list of Tutorial entries that Gson reads from the "videos" array inside the JSON
 * "body" object.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Tutorials extends Base {

    private static final long serialVersionUID = 1L;
    @SerializedName("body")
    private Body body;

    @Override
    public ArrayList<?> getArrayList() {
        // Returns null, not an empty list, when the body is missing, and a body without "videos"
        // also yields null.
        if (this.body != null) {
            return this.body.videos;
        }
        return null;
    }

    public class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("videos")
        private ArrayList<Tutorial> videos;
    }
}
