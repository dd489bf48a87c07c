/*
 * Parcelable group of filters with a type, display name, analytics name and a list of Filter
 * entries. The parcel holds the list, then the name, then the type ordinal (-1 for null), and the
 * Parcel constructor reads them back in that same order. gaName is not written, so it comes back
 * null after a round trip. Filter parcels only its type and name; after unparceling, drawable and
 * color return to -1, gaName is null and isPremium is false.
 */
package com.brinoto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoto.features.BaseFilter;

import java.util.ArrayList;

public class Filters implements Parcelable {
    /**
     * Used by the Android Parcel machinery and by createTypedArrayList in other models to rebuild
     * instances.
     */
    public static final Creator<Filters> CREATOR = new Creator<Filters>() {
        @Override
        public Filters createFromParcel(Parcel in) {
            return new Filters(in);
        }

        @Override
        public Filters[] newArray(int size) {
            return new Filters[size];
        }
    };
    /**
     * May be null; writeTypedList then writes a null marker, and createTypedArrayList reads it
     * back as null.
     */
    private ArrayList<Filter> mFilterList;
    private String name;
    private BaseFilter.FilterType type;
    private String gaName;

    public Filters(BaseFilter.FilterType type, String name, String gaName) {
        this.type = type;
        this.name = name;
        this.gaName = gaName;
    }

    public ArrayList<Filter> getFilterList() {
        return mFilterList;
    }

    public void setFilterList(ArrayList<Filter> filterList) {
        this.mFilterList = filterList;
    }

    public String getGaName() {
        return gaName;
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
        // The write order must match the Parcel constructor: list, name, type.
        dest.writeTypedList(mFilterList);
        dest.writeString(name);
        // Stores the enum as its ordinal, with -1 as the null marker, so the reader can index
        // FilterType.values() with it.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    /**
     * Reads in the order writeToParcel wrote; gaName is never read, so it remains null.
     */
    protected Filters(Parcel in) {
        mFilterList = in.createTypedArrayList(Filter.CREATOR);
        name = in.readString();
        int tmpFilterType = in.readInt();
        // Turns the ordinal back into the enum, for example 2 into values()[2], and -1 into null.
        this.type = tmpFilterType == -1 ? null : BaseFilter.FilterType.values()[tmpFilterType];
    }

    public static class Filter implements Parcelable {
        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };
        /**
         * -1 is the default for both drawable and color, and it stays when a constructor does not
         * set them, including the Parcel constructor.
         */
        private int drawable = -1;
        private String name;
        private BaseFilter.FilterType type;
        private int color = -1;
        private String gaName;
        private boolean isPremium;

        /**
         * Chains to the four-argument constructor with drawable -1, which in turn chains with
         * isPremium false.
         */
        public Filter(BaseFilter.FilterType type, String name, String gaName) {
            this(type, name, -1, gaName);
        }

        public Filter(BaseFilter.FilterType type, String name, int drawable, String gaName) {
            this(type, name ,drawable , gaName , false);
        }

        public Filter(BaseFilter.FilterType type, String name, int drawable, String gaName, boolean isPremium) {
            this.type = type;
            this.name = name;
            this.drawable = drawable;
            this.gaName = gaName;
            this.isPremium = isPremium;
        }

        /**
         * Does not chain, so isPremium stays false and this is the only constructor that sets
         * color.
         */
        public Filter(BaseFilter.FilterType type, String name, int drawable, int color, String gaName) {
            this.type = type;
            this.name = name;
            this.drawable = drawable;
            this.color = color;
            this.gaName = gaName;
        }

        /**
         * Reads type, then name, in the order writeToParcel writes them; every other field keeps
         * its initializer or default.
         */
        protected Filter(Parcel in) {
            int tmpFilterType = in.readInt();
            this.type = tmpFilterType == -1 ? null : BaseFilter.FilterType.values()[tmpFilterType];
            this.name = in.readString();
        }

        public int getColor() {
            return color;
        }

        public int getDrawable() {
            return drawable;
        }

        public String getGaName() {
            return gaName;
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

        public void setDrawable(int drawable){
            this.drawable = drawable;
        }

        public boolean isPremium() {
            return isPremium;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only type and name are parceled.
            dest.writeInt(type == null ? -1 : type.ordinal());
            dest.writeString(name);
        }
    }
}
