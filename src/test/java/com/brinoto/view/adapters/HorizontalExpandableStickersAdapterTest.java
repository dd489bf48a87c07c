/*
 * Checks how HorizontalExpandableStickersAdapter flattens groups into positions when groups are
 * opened and closed. A subclass records each bind as a short string, and bindAll binds every
 * position in order, so the recorded list mirrors the adapter's flat item list. The tests expect
 * three things: children appear directly after the open group's header, opening one group closes
 * another, and toggling the open group collapses everything back to one position per group.
 */
package com.brinoto.view.adapters;

import android.app.Application;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.view.expandablerecyclerview.models.ExpandableGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalExpandableStickersAdapterTest {

    /** Records what each position is bound as: "g<group>" or "c<group>.<child>". */
    private static class RecordingAdapter extends HorizontalExpandableStickersAdapter<ExpandableGroup<Point>> {
        /**
         * Shared by every bind callback; bindAll clears it at the start of each pass.
         */
        final List<String> bound = new ArrayList<>();

        RecordingAdapter(List<ExpandableGroup<Point>> groups) {
            super(groups);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
            // Children reuse the same plain-View holder, since only the recorded strings are
            // checked, never the views.
            return onCreateGroupViewHolder(parent);
        }

        @Override
        protected void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupIndex, ExpandableGroup<Point> group, boolean isExpanded) {
            // The "+" puts the expanded flag in the same string, so group 1 open records "g1+".
            bound.add("g" + groupIndex + (isExpanded ? "+" : ""));
        }

        @Override
        protected void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int childIndex, Object item) {
            bound.add("c" + groupIndex + "." + childIndex);
        }

        List<String> bindAll() {
            // Without clearing, a second call would return the earlier pass's entries ahead of the
            // current ones.
            bound.clear();
            // A real RecyclerView gives the create callbacks a parent with a context for the new
            // View.
            RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
            for (int position = 0; position < getItemCount(); position++) {
                // The adapter's own getItemViewType decides whether each flat position becomes a
                // header or a child, so that mapping is what gets tested.
                RecyclerView.ViewHolder holder = onCreateViewHolder(parent, getItemViewType(position));
                onBindViewHolder(holder, position);
            }
            // Returns the live list, which the next bindAll clears, so callers compare it at once.
            return bound;
        }
    }

    /**
     * Three groups holding 1, 2 and 1 items; each Point is (group, child) only to tell items
     * apart.
     */
    private static RecordingAdapter adapter() {
        return new RecordingAdapter(Arrays.asList(
                new ExpandableGroup<>("a", Arrays.asList(new Point(0, 0))),
                new ExpandableGroup<>("b", Arrays.asList(new Point(1, 0), new Point(1, 1))),
                new ExpandableGroup<>("c", Arrays.asList(new Point(2, 0)))));
    }

    @Test
    public void openGroupShowsItsItemsAfterItsHeader() {
        RecordingAdapter adapter = adapter();
        // All groups are closed, so there is one position per group and no selection.
        assertEquals(Arrays.asList("g0", "g1", "g2"), adapter.bindAll());
        assertEquals(-1, adapter.getCurrentGroupSelectedPosition());

        // Opening group 1 adds its two children: 3 headers + 2 = 5 positions.
        adapter.toggleGroup(1);

        assertEquals(1, adapter.getCurrentGroupSelectedPosition());
        assertEquals(Arrays.asList("g0", "g1+", "c1.0", "c1.1", "g2"), adapter.bindAll());
    }

    @Test
    public void onlyOneGroupIsOpenAndTappingItsHeaderClosesIt() {
        RecordingAdapter adapter = adapter();
        adapter.toggleGroup(1);
        adapter.bindAll();

        // Opening group 0 while group 1 is open is expected to close group 1: 3 headers + 1 child
        // = 4 positions.
        adapter.toggleGroup(0);
        assertEquals(Arrays.asList("g0+", "c0.0", "g1", "g2"), adapter.bindAll());

        // Toggling the group that is already open closes it, leaving the 3 headers and no
        // selection.
        adapter.toggleGroup(0);
        assertEquals(-1, adapter.getCurrentGroupSelectedPosition());
        assertEquals(3, adapter.getItemCount());
    }
}
