/*
 * Holds one feed post as Gson maps it from JSON, with each field bound to its key through
 * @SerializedName, plus a nested Metadata object that describes the media and its edit layers.
 * Post keeps counts, flags and URLs as plain fields. Several int flags are read as booleans by
 * comparing them with 1, and getWidth and getHeight parse the string dimensions held in Metadata.
 * Metadata in turn carries lists of OVERLAY and APNG entries, each a flat set of layer settings.
 * Posts compare equal by postId, and toString yields that id.
 */
package com.brinoto.models;

import com.google.gson.annotations.SerializedName;
import com.brinoto.features.adjustment.Adjustment;

import java.io.Serializable;
import java.util.List;

public class Post extends Base {

    /**
     * Fixed version id for Java serialization; changing it makes posts serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Identity used by equals and toString.
     */
    @SerializedName("postId")
    private String postId;

    @SerializedName("caption")
    private String caption;

    @SerializedName("contentUrl")
    private String contentUrl;

    @SerializedName("likeCount")
    private int likeCount;

    @SerializedName("commentCount")
    private int commentCount;

    /**
     * May be null; hasAudio allows for that, while getWidth and getHeight need it set.
     */
    @SerializedName("metadata")
    private Metadata metadata;

    /**
     * Holds 0 or 1; isSuperLiked reads it and setSuperlike writes it from a boolean.
     */
    @SerializedName("superlike")
    int superlike;

    @SerializedName("streamingUrl")
    String streamingUrl;

    /**
     * Starts at -1 until setFollowStatus or parsed JSON supplies another value;
     * getCachedFollowStatus returns it as is.
     */
    @SerializedName("followStatus")
    int followStatus = -1;

    @SerializedName("approved")
    private int approved;

    @SerializedName("postOfTheDay")
    private int postOfTheDay;

    /**
     * Read as a flag: isWinner is true only when this is exactly 1.
     */
    @SerializedName("winner")
    private int winner;

    @SerializedName("winnerMsg")
    private String winnerMsg;

    /**
     * Besides identifying the profile, the value 4 makes isFreeToEdit true whatever freeToEdit
     * says.
     */
    @SerializedName("profileId")
    private int profileId;

    @SerializedName("postType")
    private int postType;

    @SerializedName("createdDate")
    private long createdDate;

    @SerializedName("updatedDate")
    private long updatedDate;

    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("subContentUrl")
    private String subContentUrl;

    @SerializedName("systemRefKey")
    private String systemRefKey;

    @SerializedName("viewerLike")
    private boolean viewerLike;

    @SerializedName("trending")
    private int trending;

    @SerializedName("username")
    private String username;

    @SerializedName("profilePicUrl")
    private String profilePicUrl;

    @SerializedName("freeToEdit")
    private boolean freeToEdit;

    @SerializedName("feature")
    private String feature;

    @SerializedName("competitionType")
    private int competitionType;

    @SerializedName("competitionHash")
    private String competitionHash;

    @SerializedName("rank")
    private int rank;


    private boolean trimText = true;

    public int getApproved() {
        return approved;
    }

    /**
     * Reads the same likeCount field as getLikeCount; no separate cached copy is kept.
     */
    public int getCacheLikeCount() {
        return likeCount;
    }

    public int getCachedFollowStatus() {
        return followStatus;
    }

    /**
     * Returns viewerLike as last parsed or as set through setViewerLike.
     */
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
     * Parses the height string in metadata, e.g. "1920" gives 1920.0f; metadata must be set and
     * height must be numeric text, otherwise Float.valueOf throws.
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
     * Same rule as getHeight, applied to the width string, e.g. "1080" gives 1080.0f.
     */
    public float getWidth() {
        return Float.valueOf(metadata.width);
    }

    public String getWinnerMsg() {
        return winnerMsg;
    }

    /**
     * Checks for missing metadata first, so a post without metadata reports no audio instead of
     * failing; Metadata.hasAudio decides the rest.
     */
    public boolean hasAudio() {
        return (metadata != null && metadata.hasAudio());
    }

    /**
     * True for profile id 4 even when the freeToEdit flag is false; for any other profile the flag
     * alone decides.
     */
    public boolean isFreeToEdit() {
        return getProfileId() == 4 || freeToEdit;
    }

    /**
     * Only 1 counts; 0 or any other value, e.g. 2, reads as not superliked.
     */
    public boolean isSuperLiked() {
        return superlike == 1;
    }

    public boolean isWinner() {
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
     * Keeps the 0/1 encoding that isSuperLiked checks, so setSuperlike(true) followed by
     * isSuperLiked() gives true.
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
     * Returns only the id, which is null when no postId was parsed or set.
     */
    @Override
    public String toString() {
        return postId;
    }

    public boolean trimText() {
        return trimText;
    }

    /**
     * Two posts with equal postId strings are equal even if every other field differs; otherwise
     * this defers to the superclass equals. The other post's id must be non-null, because equals
     * is called on it.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Post) {
            if (((Post) obj).getPostId().equals(postId))
                return true;
        }
        return super.equals(obj);
    }

    /**
     * Media and editing details of a post, mapped from the "metadata" JSON object. Width, height,
     * ripple type and audio arrive as strings and are converted by the accessors of Post and
     * Metadata.
     */
    public static class Metadata implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("tilt")
        public float mTilt;


        @SerializedName("speed")
        public int mSpeed;


        @SerializedName("height")
        private String height;


        @SerializedName("blendMode")
        public float blendMode;


        @SerializedName("transparency")
        public float transparency;


        @SerializedName("overlayUrl")
        public String overlayUrl;


        @SerializedName("overlayPath")
        public String overlayPath;


        @SerializedName("displayName")
        public String displayName;


        @SerializedName("ptArray")
        public String ptArray;


        @SerializedName("strength")
        public float strength;


        @SerializedName("selectedIndex")
        public int selectedIndex;

        /**
         * Defaults to -2, unlike selectedIndex, which starts at 0.
         */
        @SerializedName("selectedGroupIndex")
        public int selectedGroupIndex = -2;

        @SerializedName("animationMode")
        public int animationMode;


        @SerializedName("overlayId")
        public int overlayId;


        @SerializedName("parentOverlayId")
        public String parentOverlayId;


        @SerializedName("adjustment")
        public Adjustment adjustment;


        /**
         * The Java name differs from its JSON key "layerType"; it starts as an empty string rather
         * than null.
         */
        @SerializedName("layerType")
        public String videoLayerType = "";


        @SerializedName("width")
        private String width;


        @SerializedName("audio")
        private String audio;


        @SerializedName("rippleType")
        private String rippleType;


        @SerializedName("geometryPoints")
        private String geometryPoints;


        @SerializedName("dynamicInitialPoints")
        private String dynamicInitialPoints;


        @SerializedName("dynamicFinalPoints")
        private String dynamicFinalPoints;


        @SerializedName("staticPoints")
        private String staticPoints;


        @SerializedName("contentType")
        private String contentType;


        @SerializedName("videoDuration")
        public long videoDuration;


        @SerializedName("thumbPath")
        public String thumbPath;

        public String overlayLocalPath;


        @SerializedName("frameLength")
        private String frameLength;


        /**
         * Layer entries from the "overlays" array; null when that key is absent.
         */
        @SerializedName("overlays")
        public List<OVERLAY> overlayList;


        @SerializedName("apng")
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
         * Converts the stored text, e.g. "3" gives 3; a missing value gives 0, and a non-numeric
         * string makes Integer.parseInt throw NumberFormatException.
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
         * Only the exact string "1" counts as audio; null, "0" or "true" all give false.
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
         * Stores the number as text so that getRippleType can parse it back, e.g. 5 becomes "5".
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
     * One layer entry of the "overlays" list; unlike in Metadata, overlayId here is a string, and
     * a scale value is present.
     */
    public static class OVERLAY implements Serializable {

        @SerializedName("tilt")
        public float mTilt;


        @SerializedName("speed")
        public int mSpeed;


        public String getPtArray() {
            return ptArray;
        }

        public void setPtArray(String ptArray) {
            this.ptArray = ptArray;
        }


        @SerializedName("videoDuration")
        public long videoDuration;


        @SerializedName("selectedIndex")
        public int selectedIndex;


        @SerializedName("selectedGroupIndex")
        public int selectedGroupIndex;


        @SerializedName("blendMode")
        public float blendMode;


        @SerializedName("transparency")
        public float transparency;


        @SerializedName("scale")
        public float scale;


        @SerializedName("overlayId")
        public String overlayId;


        @SerializedName("overlayPath")
        public String overlayPath;


        @SerializedName("overlayUrl")
        public String overlayUrl;


        @SerializedName("contentUrl")
        public String contentUrl;


        /**
         * Starts as an empty string, so without a JSON value reading it gives "" rather than null.
         */
        @SerializedName("displayName")
        public String displayName = "";




        @SerializedName("ptArray")
        public String ptArray;


        @SerializedName("strength")
        public float strength;


        @SerializedName("animationMode")
        public int animationMode;


        @SerializedName("thumbPath")
        public String thumbPath;


        @SerializedName("layerType")
        public String videoLayerType = "";

    }

    /**
     * One entry of the "apng" list; its point data is keyed "apngPtArray", not "ptArray" as in
     * OVERLAY.
     */
    public static class APNG implements Serializable {

        @SerializedName("speed")
        public int mSpeed;


        public String getApngPtArray() {
            return apngPtArray;
        }

        public void setApngPtArray(String apngPtArray) {
            this.apngPtArray = apngPtArray;
        }

        @SerializedName("selectedIndex")
        public int selectedIndex;

        @SerializedName("selectedGroupIndex")
        public int selectedGroupIndex;

        @SerializedName("blendMode")
        public float blendMode;


        @SerializedName("transparency")
        public float transparency;

        @SerializedName("scale")
        public float scale;


        @SerializedName("apngPtArray")
        public String apngPtArray;


        @SerializedName("layerType")
        public String videoLayerType = "";


        @SerializedName("apngPath")
        public String apngPath;


        @SerializedName("thumbPath")
        public String thumbPath;


        @SerializedName("strength")
        public float strength;


        @SerializedName("displayName")
        public String displayName = "";


    }

}
