/*
 * Holds the IP lookup response, with field names that match the JSON keys Gson maps onto it. It is
 * Parcelable as nine strings, read back in the same order they are written.
 */
package com.ss.appads.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Country Model Class, Parcelable
 */
public class CountryModel implements Parcelable {
    public String query;
    public String status;
    public String country;
    public String countryCode;
    public String region;
    public String regionName;
    public String city;
    public String zip;
    public String timezone;

    /**
     * Reading order must match writeToParcel exactly. Every field is a string, so swapping two
     * lines silently swaps those fields rather than failing.
     */
    protected CountryModel(Parcel in) {
        query = in.readString();
        status = in.readString();
        country = in.readString();
        countryCode = in.readString();
        region = in.readString();
        regionName = in.readString();
        city = in.readString();
        zip = in.readString();
        timezone = in.readString();
    }

    public static final Creator<CountryModel> CREATOR = new Creator<CountryModel>() {
        @Override
        public CountryModel createFromParcel(Parcel in) {
            return new CountryModel(in);
        }

        @Override
        public CountryModel[] newArray(int size) {
            return new CountryModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here defines the parcel layout that the constructor above relies on.
        parcel.writeString(query);
        parcel.writeString(status);
        parcel.writeString(country);
        parcel.writeString(countryCode);
        parcel.writeString(region);
        parcel.writeString(regionName);
        parcel.writeString(city);
        parcel.writeString(zip);
        parcel.writeString(timezone);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
