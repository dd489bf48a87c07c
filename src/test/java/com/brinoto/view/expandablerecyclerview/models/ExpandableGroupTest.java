/*
 * Checks that ExpandableGroup survives the Parcelable round trip: the test writes a group, rewinds
 * the Parcel and rebuilds it through CREATOR. A filled group is expected back with the same title
 * and equal items. An empty group is expected back with a null title, null items and an item count
 * of 0.
 */
package com.brinoto.view.expandablerecyclerview.models;

import android.app.Application;
import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableGroupTest {

    private static ExpandableGroup<?> roundTrip(ExpandableGroup<Point> group) {
        Parcel parcel = Parcel.obtain();
        try {
            group.writeToParcel(parcel, 0);
            // Rewinding is required; otherwise reading would start at the end of what was written.
            parcel.setDataPosition(0);
            return ExpandableGroup.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the Parcel to the pool even if rebuilding throws.
            parcel.recycle();
        }
    }

    @Test
    public void titleAndItemsSurviveAParcel() {
        ExpandableGroup<Point> group = new ExpandableGroup<>("Hearts", Arrays.asList(new Point(1, 2), new Point(3, 4)));

        ExpandableGroup<?> copy = roundTrip(group);

        assertEquals("Hearts", copy.getTitle());
        // Point equality compares x and y, so this checks values, not the same objects.
        assertEquals(Arrays.asList(new Point(1, 2), new Point(3, 4)), copy.getItems());
    }

    @Test
    public void groupWithoutItemsStaysWithout() {
        ExpandableGroup<?> copy = roundTrip(new ExpandableGroup<Point>());

        assertNull(copy.getTitle());
        assertNull(copy.getItems());
        assertEquals(0, copy.getItemCount());
    }
}
