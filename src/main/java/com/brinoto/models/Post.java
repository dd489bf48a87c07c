package com.brinoto.models;

import com.google.gson.r.c_2;
import com.brinoto.features.adjustment.Adjustment;

import java.io.Serializable;
import java.util.List;

/**
 * Only postId takes part in equals(); hashCode() is not overridden here.
 */
public class Post extends Base {

    private static final long serialVersionUID = 1L;

    @c_2("postId")
    private String postId;

    @c_2("caption")
    private String caption;

    @c_2("contentUrl")
    private String contentUrl;

    @c_2("likeCount")
    private int likeCount;

    @c_2("commentCount")
    private int commentCount;

    @c_2("metadata")
    private Metadata metadata;

    @c_2("superlike")
    int superlike;

    @c_2("streamingUrl")
    String streamingUrl;

    /**
     * Starts at -1 instead of 0 when no value is ever supplied or set.
     */
    @c_2("followStatus")
    int followStatus = -1;

    @c_2("approved")
    private int approved;

    @c_2("postOfTheDay")
    private int postOfTheDay;

    @c_2("winner")
    private int winner;

    @c_2("winnerMsg")
    private String winnerMsg;

    @c_2("profileId")
    private int profileId;

    @c_2("postType")
    private int postType;

    @c_2("createdDate")
    private long createdDate;

    @c_2("updatedDate")
    private long updatedDate;

    @c_2("viewCount")
    private int viewCount;

    @c_2("subContentUrl")
    private String subContentUrl;

    @c_2("systemRefKey")
    private String systemRefKey;

    @c_2("viewerLike")
    private boolean viewerLike;

    @c_2("trending")
    private int trending;

    @c_2("username")
    private String username;

    @c_2("profilePicUrl")
    private String profilePicUrl;

    @c_2("freeToEdit")
    private boolean freeToEdit;

    @c_2("feature")
    private String feature;

    @c_2("competitionType")
    private int competitionType;

    @c_2("competitionHash")
    private String competitionHash;

    @c_2("rank")
    private int rank;


    private boolean trimText = true;

    public int getApproved() {
        return approved;
    }

    /**
     * Returns the same likeCount that getLikeCount() returns.
     */
    public int getCacheLikeCount() {
        return likeCount;
    }

    public int getCachedFollowStatus() {
        return followStatus;
    }

    public boolean getCachedViewerLike() {
        return viewerLike;
    }


    public String getCaption() {
        return caption;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCompetitionHash() {
        return competitionHash;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getFeature() {
        return feature;
    }

    /**
     * Requires metadata to be non-null and its height to parse as a float. A null metadata or a
     * null height throws NullPointerException, and text such as "abc" throws
     * NumberFormatException. Example: a height of "1080" yields 1080.0f.
     */
    public float getHeight() {
        return Float.valueOf(metadata.height);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getPostId() {
        return postId;
    }

    public int getPostOfTheDay() {
        return postOfTheDay;
    }

    public int getPostType() {
        return postType;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public int getRank() {
        return rank;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public String getSubContentUrl() {
        return subContentUrl;
    }

    public String getSystemRefKey() {
        return systemRefKey;
    }

    public int getTrending() {
        return trending;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public String getUsername() {
        return username;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Same preconditions as getHeight(). A width of "720.5" yields 720.5f.
     */
    public float getWidth() {
        return Float.valueOf(metadata.width);
    }

    public String getWinnerMsg() {
        return winnerMsg;
    }

    /**
     * Unlike getWidth() and getHeight(), this is null-safe. A post without metadata reports no
     * audio.
     */
    public boolean hasAudio() {
        return (metadata != null && metadata.hasAudio());
    }

    public boolean isFreeToEdit() {
        // Profile id 4 always counts as free to edit, whatever freeToEdit holds.
        return getProfileId() == 4 || freeToEdit;
    }

    /**
     * Only the exact value 1 counts, so 2 or -1 read as not super-liked.
     */
    public boolean isSuperLiked() {
        return superlike == 1;
    }

    public boolean isWinner() {
        // Only the exact value 1 counts as a win. Any other number reads as false.
        return winner == 1;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setSubContentUrl(String subContentUrl) {
        this.subContentUrl = subContentUrl;
    }

    /**
     * Stores true as 1 and false as 0, which is the form isSuperLiked() tests.
     */
    public void setSuperlike(boolean liked) {
        if (liked) {
            superlike = 1;
        } else {
            superlike = 0;
        }
    }

    public void setTrimText(boolean trimText) {
        this.trimText = trimText;

    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setViewerLike(boolean viewerLike) {
        this.viewerLike = viewerLike;
    }

    /**
     * Returns postId unchanged, so this can return null for a post without an id.
     */
    @Override
    public String toString() {
        return postId;
    }

    public boolean trimText() {
        return trimText;
    }

    /**
     * Posts with equal ids are equal. Otherwise the Base comparison decides. The other post's id
     * must not be null, since equals() is called on it.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Post) {
            if (((Post) obj).getPostId().equals(postId))
                return true;
        }
        return super.equals(obj);
    }

    /**
     * Holds editing parameters for a post. Width, height, audio and ripple type are kept as
     * strings and converted only by the accessors below.
     */
    public static class Metadata implements Serializable {

        private static final long serialVersionUID = 1L;

        @c_2("tilt")
        public float mTilt;


        @c_2("speed")
        public int mSpeed;


        @c_2("height")
        private String height;


        @c_2("blendMode")
        public float blendMode;


        @c_2("transparency")
        public float transparency;


        @c_2("overlayUrl")
        public String overlayUrl;


        @c_2("overlayPath")
        public String overlayPath;


        @c_2("displayName")
        public String displayName;


        @c_2("ptArray")
        public String ptArray;


        @c_2("strength")
        public float strength;


        @c_2("selectedIndex")
        public int selectedIndex;

        /**
         * Defaults to -2, not 0, so a value that is never filled differs from every index from 0
         * upward.
         */
        @c_2("selectedGroupIndex")
        public int selectedGroupIndex = -2;

        @c_2("animationMode")
        public int animationMode;


        @c_2("overlayId")
        public int overlayId;


        @c_2("parentOverlayId")
        public String parentOverlayId;


        @c_2("adjustment")
        public Adjustment adjustment;


        /**
         * Starts as an empty string rather than null when no value is supplied.
         */
        @c_2("layerType")
        public String videoLayerType = "";


        @c_2("width")
        private String width;


        @c_2("audio")
        private String audio;


        @c_2("rippleType")
        private String rippleType;


        @c_2("geometryPoints")
        private String geometryPoints;


        @c_2("dynamicInitialPoints")
        private String dynamicInitialPoints;


        @c_2("dynamicFinalPoints")
        private String dynamicFinalPoints;


        @c_2("staticPoints")
        private String staticPoints;


        @c_2("contentType")
        private String contentType;


        @c_2("videoDuration")
        public long videoDuration;


        @c_2("thumbPath")
        public String thumbPath;

        public String overlayLocalPath;


        @c_2("frameLength")
        private String frameLength;


        @c_2("overlays")
        public List<OVERLAY> overlayList;


        @c_2("apng")
        public List<APNG> apngList;


        public String getContentType() {
            return contentType;
        }

        public String getDynamicFinalPoints() {
            return dynamicFinalPoints;
        }

        public String getDynamicInitialPoints() {
            return dynamicInitialPoints;
        }

        public String getFrameLength() {
            return frameLength;
        }

        public String getGeometryPoints() {
            return geometryPoints;
        }

        public String getHeight() {
            return height;
        }

        public List<OVERLAY> getOverlayList() {
            return overlayList;
        }

        /**
         * A missing value reads as 0. Non-numeric text throws NumberFormatException. Example: "3"
         * returns 3.
         */
        public int getRippleType() {
            if (rippleType != null)
                return Integer.parseInt(rippleType);
            else
                return 0;
        }

        public String getStaticPoints() {
            return staticPoints;
        }

        public long getVideoDuration() {
            return videoDuration;
        }

        public String getWidth() {
            return width;
        }

        /**
         * Only the exact string "1" means audio. "true", "0" and null all read as false.
         */
        public boolean hasAudio() {
            if (audio != null && audio.equals("1")) {
                return true;
            }
            return false;
        }

        public void setApngList(List<APNG> apngList) {
            this.apngList = apngList;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setDynamicFinalPoints(String dynamicFinalPoints) {
            this.dynamicFinalPoints = dynamicFinalPoints;
        }

        public void setDynamicInitialPoints(String dynamicInitialPoints) {
            this.dynamicInitialPoints = dynamicInitialPoints;
        }

        public void setFrameLength(String frameLength) {
            this.frameLength = frameLength;
        }

        public void setGeometryPoints(String geometryPoints) {
            this.geometryPoints = geometryPoints;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setOverlayList(List<OVERLAY> overlayList) {
            this.overlayList = overlayList;
        }

        /**
         * Stored as decimal text, so setRippleType(5) followed by getRippleType() returns 5.
         */
        public void setRippleType(int rippleType) {
            this.rippleType = String.valueOf(rippleType);
        }

        public void setStaticPoints(String staticPoints) {
            this.staticPoints = staticPoints;
        }

        public void setVideoDuration(long videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setWidth(String width) {
            this.width = width;
        }
    }

    /**
     * One layer entry in Metadata.overlayList. Here overlayId is a String, while
     * Metadata.overlayId is an int.
     */
    public static class OVERLAY implements Serializable {

        @c_2("tilt")
        public float mTilt;


        @c_2("speed")
        public int mSpeed;


        public String getPtArray() {
            return ptArray;
        }

        public void setPtArray(String ptArray) {
            this.ptArray = ptArray;
        }


        @c_2("videoDuration")
        public long videoDuration;


        @c_2("selectedIndex")
        public int selectedIndex;


        @c_2("selectedGroupIndex")
        public int selectedGroupIndex;


        @c_2("blendMode")
        public float blendMode;


        @c_2("transparency")
        public float transparency;


        @c_2("scale")
        public float scale;


        @c_2("overlayId")
        public String overlayId;


        @c_2("overlayPath")
        public String overlayPath;


        @c_2("overlayUrl")
        public String overlayUrl;


        @c_2("contentUrl")
        public String contentUrl;


        /**
         * Starts as an empty string rather than null, as does videoLayerType below.
         */
        @c_2("displayName")
        public String displayName = "";




        @c_2("ptArray")
        public String ptArray;


        @c_2("strength")
        public float strength;


        @c_2("animationMode")
        public int animationMode;


        @c_2("thumbPath")
        public String thumbPath;


        @c_2("layerType")
        public String videoLayerType = "";

    }

    /**
     * One entry in Metadata.apngList. Its point data sits in apngPtArray, not in ptArray.
     */
    public static class APNG implements Serializable {

        @c_2("speed")
        public int mSpeed;


        public String getApngPtArray() {
            return apngPtArray;
        }

        public void setApngPtArray(String apngPtArray) {
            this.apngPtArray = apngPtArray;
        }

        @c_2("selectedIndex")
        public int selectedIndex;

        @c_2("selectedGroupIndex")
        public int selectedGroupIndex;

        @c_2("blendMode")
        public float blendMode;


        @c_2("transparency")
        public float transparency;

        @c_2("scale")
        public float scale;


        @c_2("apngPtArray")
        public String apngPtArray;


        @c_2("layerType")
        public String videoLayerType = "";


        @c_2("apngPath")
        public String apngPath;


        @c_2("thumbPath")
        public String thumbPath;


        @c_2("strength")
        public float strength;


        @c_2("displayName")
        public String displayName = "";


    }

}
