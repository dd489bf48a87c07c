/*
 * Holds ad configuration that Gson fills from a response whose "body" array becomes the list of
 * Ads. Each lookup scans that list in order: getAd and getAdByType return the first match, while
 * getAdMobAds and getAllAds(String) collect every match into a new list. Every lookup returns null
 * or an empty list when the list was never filled. Ads carries the per-ad fields, and getOrder and
 * getGap derive single digits from its placement string through Utils.getNumerics.
 */
package com.brinoto.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brinoto.util.Utils;

import java.util.ArrayList;

public class AdsConfig extends Base {
    @SerializedName("body")
    private ArrayList<Ads> mArrlist;

    private long lastUpdatedTimeStamp;

    /**
     * Matches by substring, not by exact page: with page "home,editor", both "editor" and "edit"
     * match. Returns the first matching ad in list order, or null when the list is null or nothing
     * matches. screenName must be non-null, because String.contains throws on null.
     */
    public Ads getAd(String screenName) {
        if (mArrlist != null) {
            for (Ads ad : mArrlist) {
                String pages = ad.getPage();
                if (pages != null && pages.contains(screenName)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Compares ignoring case, so "Banner" matches "banner"; an ad whose type is null never
     * matches. type itself must be non-null, since the call is made on it.
     */
    public Ads getAdByType(String type){
        if (mArrlist != null) {
            for (Ads ad : mArrlist) {
                if (type.equalsIgnoreCase(ad.getAdType())) {
                    return ad;
                }
            }

        }
        return null;
    }

    /**
     * Collects the adCode of each ad whose server equals "admob", ignoring case, in list order.
     * Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<String> getAdMobAds() {
        ArrayList<String> admobAds = new ArrayList<>();
        if (mArrlist != null) {
            for (Ads ad : mArrlist) {

                if ("admob".equalsIgnoreCase(ad.getAdServer())) {
                    admobAds.add(ad.adCode);
                }
            }
        }
        return admobAds;
    }

    /**
     * Returns the deserialized list itself, which may be null, so changes made through it affect
     * every later lookup.
     */
    public ArrayList<Ads> getAllAds() {
        return mArrlist;
    }

    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }

    /**
     * Uses the same substring rule as getAd but keeps every match in order. The result is always a
     * new list, empty rather than null.
     */
    public ArrayList<Ads> getAllAds(String screenName) {
        ArrayList<Ads> result = new ArrayList<>();
        if (mArrlist != null) {
            for (Ads ad : mArrlist) {
                String pages = ad.getPage();
                if (pages != null && pages.contains(screenName)) {
                    result.add(ad);
                }
            }
        }
        return result;

    }

    /**
     * Maps one JSON ad entry; int fields stay 0 when their key is absent.
     */
    public static class Ads extends Base {
        @SerializedName("adCode")
        private String adCode;
        @SerializedName("adId")
        private String adId;
        @SerializedName("adMobCode")
        private String adMobCode;
        @SerializedName("adServer")
        private String adServer;
        @SerializedName("adType")
        private String adType;
        @SerializedName("appName")
        private String appName;
        @SerializedName("delay")
        private int delay;
        @SerializedName("freq")
        private int freq;
        @SerializedName("height")
        private int height;
        @SerializedName("page")
        private String page;
        @SerializedName("placement")
        private String placement;
        @SerializedName("platform")
        private String platform;
        @SerializedName("status")
        private int status;
        @SerializedName("timeGap")
        private int timeGap;
        @SerializedName("version")
        private String version;
        @SerializedName("width")
        private int width;

        public String getAdCode() {
            return adCode;
        }

        public String getAdId() {
            return adId;
        }

        public String getAdMobCode() {
            return adMobCode;
        }

        public String getAdServer() {
            return adServer;
        }

        public String getAdType() {
            return adType;
        }

        public String getAppName() {
            return appName;
        }

        public int getDelay() {
            return delay;
        }

        public int getFreq() {
            return freq;
        }

        /**
         * Parses the character at index 1 of the string that Utils.getNumerics returns for
         * placement; if that string were "35", the gap is 5. Returns -1 when placement is null or
         * empty, and also when any exception is caught, such as a result shorter than two
         * characters or a non-digit character.
         */
        public int getGap() {
            try {
                if (!TextUtils.isEmpty(placement)) {
                    String numerics = Utils.getNumerics(placement);
                    int gap = Integer.valueOf(numerics.substring(1, 2));
                    return gap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Same scheme as getGap but reads index 0; for "35" the order is 3. Returns -1 for an
         * empty or null placement, or when parsing fails.
         */
        public int getOrder() {
            try {
                if (!TextUtils.isEmpty(placement)) {
                    String numerics = Utils.getNumerics(placement);
                    int gap = Integer.valueOf(numerics.substring(0, 1));
                    return gap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        public String getPage() {
            return page;
        }

        public String getPlacement() {
            return placement;
        }

        public String getPlatform() {
            return platform;
        }

        public int getStatus() {
            return status;
        }

        public int getTimeGap() {
            return timeGap;
        }

        public String getVersion() {
            return version;
        }

        public int getWidth() {
            return width;
        }

    }
}
