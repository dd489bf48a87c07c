/*
 * Builds two Retrofit clients on demand and caches each in a static field. getClient targets the
 * campaigns API base URL with request logging turned off. getCountryCodeClient targets the IP
 * lookup service and logs full bodies. Both convert JSON with Gson, and every later call returns
 * the same instance.
 */
package com.ss.appads.apiClient;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api connection through Retrofit
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.vnative.com/v2/publisher/";
    private static Retrofit retrofit = null, retrofitCc = null;

    public static Retrofit getClient() {
        // Built on the first call only; later calls reuse the cached client and the settings it
        // was built with.
        if (retrofit == null) {

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // request URLs carry the API key, so they are not logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(interceptor);

            OkHttpClient client = httpClient.build();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client);
            builder.baseUrl(BASE_URL);
            builder.addConverterFactory(GsonConverterFactory.create());

            retrofit = builder.build();
        }
        return retrofit;
    }


    public static Retrofit getCountryCodeClient() {
        if (retrofitCc == null) {

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY logs headers plus the full request and response bodies of the country lookup.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(interceptor);

            OkHttpClient client = httpClient.build();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client);
            // The base URL ends with a slash so relative paths such as "json" resolve under it,
            // and Retrofit rejects a base URL without one.
            builder.baseUrl("http://ip-api.com/");
            builder.addConverterFactory(GsonConverterFactory.create());

            retrofitCc = builder.build();
        }
        return retrofitCc;
    }


}
