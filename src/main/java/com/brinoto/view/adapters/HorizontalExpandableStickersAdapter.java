package com.brinoto.view.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.view.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Adapter for a horizontal strip of sticker groups in which one group at a time is open: every
 * group shows its header, and the open group's items follow its header. Tapping a header opens
 * that group (closing the one open before) or closes it if it was open. Subclasses make and bind
 * the header and item views.
 */
public abstract class HorizontalExpandableStickersAdapter<G extends ExpandableGroup<?>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_TYPE_GROUP = 1;
    protected static final int VIEW_TYPE_CHILD = 2;

    private final List<G> mGroups;
    private int mExpandedGroup = -1;

    protected HorizontalExpandableStickersAdapter(List<G> groups) {
        mGroups = groups;
    }

    protected abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupIndex, G group, boolean isExpanded);

    protected abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int childIndex, Object item);

    /**
     * Index of the open group, or -1 when every group is closed.
     */
    public int getCurrentGroupSelectedPosition() {
        return mExpandedGroup;
    }

    /**
     * Opens the group (closing any other), or closes it when it is the open one.
     */
    public void toggleGroup(int groupIndex) {
        mExpandedGroup = (groupIndex == mExpandedGroup) ? -1 : groupIndex;
        notifyDataSetChanged();
    }

    private int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    private int getOpenItemCount() {
        if (mExpandedGroup < 0 || mExpandedGroup >= getGroupCount()) {
            return 0;
        }
        return mGroups.get(mExpandedGroup).getItemCount();
    }

    @Override
    public int getItemCount() {
        return getGroupCount() + getOpenItemCount();
    }

    /**
     * The item index inside the open group for an adapter position, or -1 for a header.
     */
    private int getChildIndex(int position) {
        if (mExpandedGroup < 0 || position <= mExpandedGroup) {
            return -1;
        }
        int child = position - mExpandedGroup - 1;
        return child < getOpenItemCount() ? child : -1;
    }

    /**
     * The group index of a header at an adapter position.
     */
    private int getGroupIndex(int position) {
        if (mExpandedGroup < 0 || position <= mExpandedGroup) {
            return position;
        }
        return position - getOpenItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getChildIndex(position) >= 0 ? VIEW_TYPE_CHILD : VIEW_TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_CHILD ? onCreateChildViewHolder(parent) : onCreateGroupViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int childIndex = getChildIndex(position);
        if (childIndex >= 0) {
            Object item = mGroups.get(mExpandedGroup).getItems().get(childIndex);
            onBindChildViewHolder(holder, mExpandedGroup, childIndex, item);
            return;
        }
        final int groupIndex = getGroupIndex(position);
        onBindGroupViewHolder(holder, groupIndex, mGroups.get(groupIndex), groupIndex == mExpandedGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGroup(groupIndex);
            }
        });
    }
}
