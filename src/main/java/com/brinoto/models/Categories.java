/*
 * Gson fills a list of Category items from the "hits" array, and getArrlistItem exposes that list.
 * Each Category chooses its best image URL and keeps its preview sizes positive.
 */
package com.brinoto.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categories extends BusinessObject {
    @SerializedName("hits")
    private ArrayList<Category> mCategories;

    @Override
    public ArrayList<Category> getArrlistItem() {
        return mCategories;
    }

    public static class Category extends BusinessObject {
        @SerializedName("fullHDURL")
        private String fullHDURL;
        @SerializedName("largeImageURL")
        private String largeImageURL;
        @SerializedName("previewHeight")
        private int previewHeight;
        @SerializedName("previewWidth")
        private int previewWidth;
        @SerializedName("webformatURL")
        private String webformatURL;

        /**
         * Returns fullHDURL unless it is null or empty, otherwise largeImageURL, which may itself
         * be null.
         */
        public String getImgUrl() {
            if (!TextUtils.isEmpty(fullHDURL)) {
                return fullHDURL;
            }
            return largeImageURL;
        }

        /**
         * Returns 1 when the value is 0 or negative, for example when the key is absent, so
         * callers that divide by it never get zero.
         */
        public int getPreviewHeight() {
            return previewHeight > 0 ? previewHeight : 1;
        }

        public int getPreviewWidth() {
            return previewWidth > 0 ? previewWidth : 1;
        }

        @Override
        public String getThumbUrl() {
            return webformatURL;
        }
    }
}
