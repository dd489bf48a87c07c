/*
 * Declares the campaigns GET request, which sends the key as the apiKey query parameter and
 * returns the raw JSON body as a Gson JsonObject.
 */
package com.ss.appads.apiClient;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * It make call to api
 */
public interface MyAdsInterface {
    @GET("campaigns")
    Call<JsonObject> getCampaigns(@Query("apiKey") String apiKey);

}
