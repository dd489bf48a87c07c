/*
 * Parcelable named and typed collection of Filters groups. The parcel holds the type ordinal (-1
 * for null), the name, and then the typed list. The Parcel constructor reads them back in that
 * order using Filters.CREATOR, and each nested Filters follows its own parcel layout.
 */
package com.brinoto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoto.features.BaseFilter;

import java.util.ArrayList;

public class MultiFilters  implements Parcelable {
    public static final Creator<MultiFilters> CREATOR = new Creator<MultiFilters>() {
        @Override
        public MultiFilters createFromParcel(Parcel in) {
            return new MultiFilters(in);
        }

        @Override
        public MultiFilters[] newArray(int size) {
            return new MultiFilters[size];
        }
    };
    private BaseFilter.FilterType type;
    private String name;
    private ArrayList<Filters> mArrayListFilters;

    /**
     * Leaves type, name and the list null until the setters fill them.
     */
    public MultiFilters() {
    }

    public ArrayList<Filters> getArrayListFilters() {
        return mArrayListFilters;
    }

    public void setArrayListFilters(ArrayList<Filters> arrayListFilters) {
        this.mArrayListFilters = arrayListFilters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BaseFilter.FilterType getType() {
        return type;
    }

    public void setType(BaseFilter.FilterType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is type, name, list, and the Parcel constructor must read it the same way.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(name);
        dest.writeTypedList(mArrayListFilters);
    }

    protected MultiFilters(Parcel in) {
        int tmpFilterType = in.readInt();
        // -1 marks a null type; any other value is used as an index into FilterType.values().
        this.type = tmpFilterType == -1 ? null : BaseFilter.FilterType.values()[tmpFilterType];
        this.name = in.readString();
        mArrayListFilters = in.createTypedArrayList(Filters.CREATOR);
    }
}
