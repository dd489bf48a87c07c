/*
 * Wraps a list of posts together with profile counts and names taken from the "body" JSON object.
 * Each getter reads through body and returns a fallback when body is missing: null for the list, 0
 * for counts and status, and an empty string for text. setArrayListItem creates body when needed,
 * but the count setters only write into an existing body, so they have no effect until body
 * exists.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PostList extends Base {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private Body body;

    /**
     * Returns the list held in body without copying it, so changes made to it show in this object.
     */
    public ArrayList<Post> getArrayList() {
        if (body != null)
            return body.arrayList;

        return null;
    }

    public int getFollowStatus() {
        if (body != null)
            return body.followStatus;

        return 0;
    }

    public int getFollowerCount() {
        if (body != null)
            return body.followerCount;

        return 0;
    }

    public int getFollowingCount() {
        if (body != null)
            return body.followingCount;

        return 0;
    }

    public String getName() {
        if (body != null)
            return body.name;

        return "";
    }

    public int getPostCount() {
        if (body != null)
            return body.postCount;

        return 0;
    }

    public String getProfilePicUrl() {
        if (body != null)
            return body.profilePicUrl;

        return "";
    }

    public String getSystemRefKey() {
        if (body != null)
            return body.systemRefKey;

        return "";
    }

    public String getUserName() {
        if (body != null)
            return body.username;

        return "";
    }

    /**
     * Creates body on demand, so after this call the count setters below take effect.
     */
    public void setArrayListItem(ArrayList<Post> arrayList) {
        if (body == null)
            body = new Body();

        body.arrayList = arrayList;
    }

    /**
     * Ignored when body is null, e.g. a fresh PostList with no parsed body keeps returning 0 from
     * getFollowerCount.
     */
    public void setFollowersCount(int count) {
        if (body != null)
            body.followerCount = count;
    }

    public void setFollowingCount(int count) {
        if (body != null)
            body.followingCount = count;
    }

    public void setPostCount(int count) {
        if (body != null)
            body.postCount = count;
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Filled from either the "postList" or the "posts" key, whichever the response uses.
         */
        @SerializedName(value = "postList", alternate = "posts")
        private ArrayList<Post> arrayList;

        @SerializedName("followingCount")
        private int followingCount;

        @SerializedName("followerCount")
        private int followerCount;

        @SerializedName("postCount")
        private int postCount;

        @SerializedName("followStatus")
        private int followStatus;

        @SerializedName("name")
        private String name;

        @SerializedName("profilePicUrl")
        private String profilePicUrl;

        @SerializedName("username")
        private String username;

        @SerializedName("systemRefKey")
        private String systemRefKey;
    }
}
