package com.ss.appads.apiClient;

import com.ss.appads.model.CountryModel;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * It make call to api
 */
public interface CountryCodeInterface {
    /**
     * Resolves against the country-code client's base URL and maps the reply onto CountryModel.
     */
    @GET("json")
    Call<CountryModel> getCountryCode();
}
