/*
 * A RecyclerView adapter that holds only an item count and hands view creation, binding and view
 * types to an IAddListItemView delegate. An optional LoadMoreListner is asked for more data when
 * the last row binds. setParamaters must run before the list lays out rows, because the delegate
 * is used without a null check. Count changes go through updateCount or updateAdapterCount, and
 * both refresh the whole list.
 */
package com.brinoto.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.interfaces.Interfaces;
import com.brinoto.opengl.video.GPUImageOverlayFilter;

import java.util.List;

public class BrinotoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mCount;
    private Interfaces.LoadMoreListner mLoadMoreListner;

    private Interfaces.IAddListItemView iAddListItemView;

    List<GPUImageOverlayFilter.VideoLayer> mLayers;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // && binds tighter than ?:, so the condition is simply "listener set and this is the last
       // row". With a count of 20, binding position 19 calls loadMoreData(20).
       if(mLoadMoreListner!=null && position==getCount()-1?true:false)
        {
            mLoadMoreListner.loadMoreData(getCount());
        }

        iAddListItemView.onBindViewHolder(position, holder);

    }


    /**
     * Holds the row's root view. The delegate's createViewHolder may return any ViewHolder
     * subtype.
     */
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

    /**
     * Only notifies. mCount is unchanged, so the same number of rows is rebound.
     */
    public void clearAdapter() {
        notifyDataSetChanged();
    }

    public void setParamaters(int count,Interfaces.IAddListItemView iAddListItemView) {
        this.mCount = count;
        this.iAddListItemView = iAddListItemView;
    }

    /**
     * Same as the two-argument form, but also keeps the given layer list.
     */
    public void setParamaters(List<GPUImageOverlayFilter.VideoLayer> layers,int count,Interfaces.IAddListItemView iAddListItemView) {
        this.mCount = count;
        this.iAddListItemView = iAddListItemView;
        this.mLayers=layers;
    }

    public void updateCount(int count) {
        this.mCount = count;
        notifyDataSetChanged();
    }

    public void updateAdapterCount(int count) {
        this.mCount = count;
        notifyDataSetChanged();
    }
}
