/*
 * Builds Pixabay request URLs and queues them on FeedManager as Categories requests. Both public
 * calls start from baseUri, which adds the key, the photo-only and safe-search filters and the
 * page size. Each then adds its own parameters before queue wraps the finished URL in FeedParams.
 * Responses and errors go straight to the caller's listeners.
 */
package com.brinoto.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.brinoto.application.BaseApplication;
import com.brinoto.feed.FeedManager;
import com.brinoto.feed.FeedParams;
import com.brinoto.models.Categories;

/**
 * Online photo search on the Pixabay API. Results arrive as Categories (the "hits" list) through
 * FeedManager. The API key is the application meta-data "pixabayKey"; without it the service
 * refuses the request and the error listener is called.
 */
public class ImageSearch {
    private static final String API_URL = "https://pixabay.com/api/";
    private static final String META_API_KEY = "pixabayKey";
    /**
     * This is sent as per_page, so each page number in search steps forward by this many hits.
     */
    private static final int PER_PAGE = 40;

    private static ImageSearch sInstance;

    public static synchronized ImageSearch getInstance() {
        if (sInstance == null) {
            sInstance = new ImageSearch();
        }
        return sInstance;
    }

    /**
     * Searches photos for query; page starts at 1.
     */
    public void search(String query, int page, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // appendQueryParameter percent-encodes the query, so spaces and symbols in the user's text
        // are sent escaped.
        Uri.Builder builder = baseUri()
                .appendQueryParameter("q", query)
                .appendQueryParameter("page", String.valueOf(page));
        queue(builder, listener, errorListener);
    }

    /**
     * Fetches the editors' choice photos shown before any search.
     */
    public void getDefaultImages(Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = baseUri()
                .appendQueryParameter("editors_choice", "true")
                .appendQueryParameter("order", "popular");
        queue(builder, listener, errorListener);
    }

    private Uri.Builder baseUri() {
        // The key is read again from the application's manifest for every request, not kept
        // between calls.
        return Uri.parse(API_URL).buildUpon()
                .appendQueryParameter("key", getApiKey(BaseApplication.getInstance()))
                .appendQueryParameter("image_type", "photo")
                .appendQueryParameter("safesearch", "true")
                .appendQueryParameter("per_page", String.valueOf(PER_PAGE));
    }

    private void queue(Uri.Builder builder, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        FeedParams params = new FeedParams(builder.build().toString(), Categories.class, listener, errorListener);
        FeedManager.getInstance().queueJob(params);
    }

    /**
     * Returns an empty string when the meta-data bundle is absent, the key is not in it, or the
     * package lookup fails, so the request is still built and sent.
     */
    private static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData != null ? metaData.getString(META_API_KEY) : null;
            return key != null ? key : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
