package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Root Data Model
 * getArrlistItem method will return ArrayList<Video>
 *
 */
public class Videos extends BusinessObject {

    @SerializedName("hits")
    private ArrayList<Video> mVideos;

    /**
     * Returns the parsed "hits" list itself, or null when the key was absent.
     */
    @Override
    public ArrayList<Video> getArrlistItem() {

        return mVideos;
    }

    /**
     * Model for a single video rendition such as small, medium, large or tiny
     */
    public static class Tag implements Serializable {

        @SerializedName("url")
        private String url;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("size")
        private int size;

        public String getUrl() {

            return url;
        }
    }

    /**
     * Model holding the large, medium, small and tiny renditions of a video
     */
    public static class VideoTag implements Serializable {

        @SerializedName("large")
        private Tag large;

        @SerializedName("medium")
        private Tag medium;

        @SerializedName("small")
        private Tag small;

        @SerializedName("tiny")
        private Tag tiny;
    }

    /**
     * Model For Video POJO Class
     */
    public static class Video extends BusinessObject {

        @SerializedName("picture_id")
        private String picture_id;

        @SerializedName("videos")
        private VideoTag videoTags;

        /**
         * Every rendition getter dereferences videoTags and throws NullPointerException when the
         * "videos" key was missing. A missing rendition inside it returns null instead.
         */
        public Tag getLarge() {
            return videoTags.large;
        }

        public Tag getMedium() {
            return videoTags.medium;
        }

        @Override
        public String getThumbUrl() {
            // Built only from picture_id. A null picture_id is concatenated as the text "null",
            // producing a well-formed but unusable address.
            return "https://i.vimeocdn.com/video/" + picture_id + "_295x166.jpg";
        }

        public Tag getSmall() {

            return videoTags.small;
        }

        public Tag getTiny() {

            return videoTags.tiny;
        }

        public String getPictureId() {

            return picture_id;
        }
    }
}
