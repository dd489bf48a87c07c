/*
 * Holds one page of the campaigns response: the page number, the count and the campaign list. The
 * JSONObject constructor reads page and count directly, then gives the campaigns array's JSON text
 * to Gson to build CampaignModel objects. The parcel constructor and writeToParcel carry the same
 * three fields in the same order.
 */
package com.ss.appads.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result Model Class, Parcelable
 */
public class ResultModel implements Parcelable {
    public int page;
    public int count;
    public ArrayList<CampaignModel> campaigns;

    protected ResultModel(Parcel in) {
        page = in.readInt();
        count = in.readInt();
        campaigns = in.createTypedArrayList(CampaignModel.CREATOR);
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(page);
        parcel.writeInt(count);
        parcel.writeTypedList(campaigns);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResultModel(JSONObject objResult){
        try {
            this.page = objResult.getInt("page");
            this.count = objResult.getInt("count");

            Gson gson = new Gson();
            JSONArray jsonArray = objResult.getJSONArray("campaigns");
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds CampaignModel elements rather than maps.
            Type listType = new TypeToken<List<CampaignModel>>(){}.getType();
            List<CampaignModel> yourList = (List<CampaignModel>) gson.fromJson(jsonArray.toString(), listType);
            // Gson's default implementation for a List target is ArrayList, so this cast holds.
            this.campaigns = (ArrayList<CampaignModel>) yourList;
        } catch (Throwable tx) {
            // A missing key or bad JSON is rethrown unchanged, even though JSONException is
            // checked and the constructor does not declare it. The throw keyword only tells the
            // compiler that the constructor ends here.
            throw sneakyThrow(tx);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
