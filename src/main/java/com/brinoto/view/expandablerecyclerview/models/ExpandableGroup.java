package com.brinoto.view.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of items that an expandable list shows as a header with its items under it.
 * Parcelable: the title and the items (themselves Parcelable) survive a Parcel round trip.
 */
public class ExpandableGroup<T extends Parcelable> implements Parcelable {

    private String title;
    private List<T> items;

    /**
     * An empty group, for subclasses filled later (for example by Gson).
     */
    public ExpandableGroup() {
    }

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Reads what {@link #writeToParcel} wrote; items are restored with this class's loader.
     */
    @SuppressWarnings("unchecked")
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        if (in.readByte() == 1) {
            items = new ArrayList<>();
            in.readList(items, getClass().getClassLoader());
        } else {
            items = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getItemCount() {
        List<T> list = getItems();
        return list == null ? 0 : list.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getItems(), not the field: a subclass may keep its items elsewhere (Gson fills the
        // subclass's own list).
        List<T> list = getItems();
        dest.writeString(title);
        if (list == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(list);
        }
    }

    public static final Creator<ExpandableGroup> CREATOR = new Creator<ExpandableGroup>() {
        @Override
        public ExpandableGroup createFromParcel(Parcel in) {
            return new ExpandableGroup(in);
        }

        @Override
        public ExpandableGroup[] newArray(int size) {
            return new ExpandableGroup[size];
        }
    };
}
