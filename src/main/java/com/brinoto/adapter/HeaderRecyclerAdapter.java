/*
 * A count-only RecyclerView adapter that hands view creation, binding and view types to an
 * IAddListItemView delegate, and calls an optional LoadMoreListner when the last row binds. Unlike
 * a whole-list refresh, it offers targeted updates: one inserted row, a range change, or a silent
 * count change.
 */
package com.brinoto.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.interfaces.Interfaces;

public class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mCount;
    private int firstVisibleItem;
    private Interfaces.LoadMoreListner mLoadMoreListner;

    private Interfaces.IAddListItemView iAddListItemView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // The condition reads "listener set and this is the last row". With a count of 20, binding
       // position 19 calls loadMoreData(20).
       if(mLoadMoreListner!=null && position==getCount()-1?true:false)
        {
            mLoadMoreListner.loadMoreData(getCount());
        }

        iAddListItemView.onBindViewHolder(position, holder);

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
        }
    }

    /*
    * CREATE VIEW FOR OUR Recycler view*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return iAddListItemView.createViewHolder(parent, viewType);

    }

    public void setLoadMoreListener(Interfaces.LoadMoreListner loadMoreListner) {
        this.mLoadMoreListner = loadMoreListner;

    }

    /*
    * This will identify a row is normal row or header view*/
    @Override
    public int getItemViewType(int position) {

        return iAddListItemView.getItemViewType(position);
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    public void clearAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Changes the count without any notify call, so RecyclerView is not told about the new size.
     */
    public void setCount(int count) {
        this.mCount = count;
    }

    public void setParamaters(int count,Interfaces.IAddListItemView iAddListItemView) {
        this.mCount = count;
        this.iAddListItemView = iAddListItemView;
    }

    /**
     * Signals one new row. For example, a count going from 10 to 11 with insertIndex 3 animates a
     * row in at position 3.
     */
    public void updateAdapterCount(int count, int insertIndex) {
        this.mCount = count;
        notifyItemInserted(insertIndex);
    }

    public void updateAdapterCount(int count) {
        this.mCount = count;
        notifyDataSetChanged();
    }

    /**
     * The first argument is the start position for notifyItemRangeChanged. The second becomes the
     * new total count and is also passed as the number of changed items.
     */
    public void notifyRangeChanged(int countToUpdate, int toCountUpdate) {
        this.mCount = toCountUpdate;
        notifyItemRangeChanged(countToUpdate, toCountUpdate);
    }
}
