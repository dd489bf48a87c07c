/*
 * Shared constants: ad format names, intent extra keys, integer status codes and a country code
 * with a time zone ID.
 */
package com.ss.appads.data;

/**
 * Common Constants
 */
public class Constant {
    public static final String NETWORK_INDIA_CODE = "IN";
    public static final String INDIA_TIME_ZONE_ID = "asia/calcutta";

    public static final String Banner_250 = "Banner_250";
    public static final String Banner_50 = "Banner_50";
    public static final String Interstitial = "Interstitial";
    public static final String MultipleAds = "MultipleAds";

    public static final String NativeBanner_100 = "NativeBanner_100";
    public static final String NativeBanner_250 = "NativeBanner_250";


    /**
     * Integer outcome codes, kept as plain ints rather than an enum.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    /**
     * Intent extra keys: the full-screen activity reads CAMPAIGN_MODEL and IMAGE_URL, and the list
     * activity reads CAMPAIGN_MODEL_LIST.
     */
    public static final String CAMPAIGN_MODEL = "CAMPAIGN_MODEL";
    public static final String CAMPAIGN_MODEL_LIST = "CAMPAIGN_MODEL_LIST";
    public static final String IMAGE_URL = "IMAGE_URL";


    public static final String INTERSTITIAL_RESPONSE = "INTERSTITIAL_RESPONSE";
    public static final String INTERSTITIAL_KEY = "INTERSTITIAL_KEY";
}
