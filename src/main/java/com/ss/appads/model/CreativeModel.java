/*
 * Describes one creative file of a campaign, with its URL and a dimensions value. It is Parcelable
 * so it can travel inside CampaignModel's creatives list.
 */
package com.ss.appads.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creative Model Class, Parcelable
 */
public class CreativeModel implements Parcelable {
    public String mime_type;
    public String file_name;
    public String title;
    public String full_url;
    /**
     * Kept as an untyped value; the list adapter parses its string form as JSON and reads its
     * height to pick a 320-high image.
     */
    public Object dimensions;

    protected CreativeModel(Parcel in) {
        mime_type = in.readString();
        file_name = in.readString();
        title = in.readString();
        full_url = in.readString();
        // Read with readValue to match the writeValue call, and kept last because it is written
        // last.
        dimensions = in.readValue(Object.class.getClassLoader());
    }

    public static final Creator<CreativeModel> CREATOR = new Creator<CreativeModel>() {
        @Override
        public CreativeModel createFromParcel(Parcel in) {
            return new CreativeModel(in);
        }

        @Override
        public CreativeModel[] newArray(int size) {
            return new CreativeModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mime_type);
        parcel.writeString(file_name);
        parcel.writeString(title);
        parcel.writeString(full_url);
        parcel.writeValue(dimensions);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
