package main.com.advertisement.uniad.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * A handler whose feed ads come in their own view types and bind into reused row views (the
 * template way of FeedAdHelper).
 */
public interface IRecyclableAdHandler extends IAdHandler {
    /** Every view type getViewType may return. */
    int[] getAllPossibleViewTypes();

    /** View type of the ad data, or defaultViewType. */
    int getViewType(Object data, int defaultViewType);

    /** Binds data into container, reusing reusableContent (its only child) when not null. */
    void bind(String appPositionName, Object data, View reusableContent, ViewGroup container, IAdListener adListener);
}
