/*
 * Holds one campaign as Gson fills it from the campaigns response. It is Parcelable so activities
 * can receive it as an intent extra, alone or in a list. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The nested creatives list is written and read
 * with CreativeModel's CREATOR.
 */
package com.ss.appads.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Campaign Model Class, Parcelable
 */
public class CampaignModel implements Parcelable {
    public int id;
    public String title;
    public String description;
    public String thumbnail;
    public String currency;
    public String preview_url;
    public String model;
    /**
     * os and countries keep whatever Gson produced for the JSON value, such as a map or list.
     * writeValue and readValue carry them, which works only for value types Parcel supports.
     */
    public Object os;
    public String app_name;
    public String app_id;
    public String tracking_link;
    public Object countries;
    public ArrayList<CreativeModel> creatives;


    protected CampaignModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        currency = in.readString();
        preview_url = in.readString();
        model = in.readString();
        os = in.readValue(Object.class.getClassLoader());
        app_name = in.readString();
        app_id = in.readString();
        tracking_link = in.readString();
        countries = in.readValue(Object.class.getClassLoader());
        // A null list is written as length -1 and read back as null, so an absent creatives array
        // stays absent after the round trip.
        creatives = in.createTypedArrayList(CreativeModel.CREATOR);
    }

    public static final Creator<CampaignModel> CREATOR = new Creator<CampaignModel>() {
        @Override
        public CampaignModel createFromParcel(Parcel in) {
            return new CampaignModel(in);
        }

        @Override
        public CampaignModel[] newArray(int size) {
            return new CampaignModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(thumbnail);
        parcel.writeString(currency);
        parcel.writeString(preview_url);
        parcel.writeString(model);
        parcel.writeValue(os);
        parcel.writeString(app_name);
        parcel.writeString(app_id);
        parcel.writeString(tracking_link);
        parcel.writeValue(countries);
        parcel.writeTypedList(creatives);
    }
}
