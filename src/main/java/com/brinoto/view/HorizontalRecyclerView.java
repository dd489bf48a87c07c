/*
 * A RecyclerView preset with a horizontal LinearLayoutManager whose adapter hands each bind to a
 * ViewRecycleListner. createAdapter makes the single adapter, which the caller must attach itself;
 * setViewRecycleListener then sets the holder type, listener and item count and refreshes the
 * list. The notify and count helpers do nothing until createAdapter has run. Rows are created as
 * SVGImageView items only when the holder type is VIEW_TYPE_HORIZONTAL_SCROLL.
 */
package com.brinoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.view.svg.SVGImageView;

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * The only holder type for which onCreateViewHolder builds a view.
     */
    public static final int VIEW_TYPE_HORIZONTAL_SCROLL = 1;

    private RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    private SimpleListAdapter mSimpleListAdapter;
    private int holderType;

    public HorizontalRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // Prefetching of upcoming items is turned off on this layout manager.
        mLayoutManager.setItemPrefetchEnabled(false);
        this.mContext = mContext;
        setLayoutManager(mLayoutManager);
    }

    /**
     * Only the first call creates the adapter; later calls return the same instance and ignore
     * their count, and the adapter is not attached here.
     */
    public SimpleListAdapter createAdapter(Context mContext, int count) {
        if (mSimpleListAdapter == null) {
            mSimpleListAdapter = new SimpleListAdapter(mContext, count);
        }
        return mSimpleListAdapter;
    }


    public void notifyDataSetChanged() {
        if (mSimpleListAdapter != null) {
            mSimpleListAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int position) {
        if (mSimpleListAdapter != null) {
            mSimpleListAdapter.notifyItemChanged(position);
        }
    }

    public void setCount(int count) {
        if (this.mSimpleListAdapter != null) {
            mSimpleListAdapter.setCount(count);
            mSimpleListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * holderType is stored even when no adapter exists yet, while the listener and count are
     * applied only to an existing adapter, so createAdapter must come first.
     */
    public void setViewRecycleListener(int holderType, int count, ViewRecycleListner viewRecycleListener) {
        this.holderType = holderType;
        if (mSimpleListAdapter != null) {
            mSimpleListAdapter.setViewRecycleListner(viewRecycleListener);
        }
        setCount(count);

    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public StickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ViewRecycleListner mViewRecycleListner;
        /**
         * Item count set by the constructor or setCount; the adapter holds no data of its own.
         */
        private int mCount = 0;
        private final int ITEM_VIEW = 0;

        public SimpleListAdapter(Context mContext, int count) {
            this.mCount = count;
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Without a listener, rows are left exactly as created or as last bound.
            if (mViewRecycleListner == null) {
                return;
            }
            // The view returned by the listener is not used; the listener is expected to fill the
            // holder it receives.
            mViewRecycleListner.getCompatibleView(holder.getItemViewType(), position, holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // holderType is read when each holder is created, so changing it later affects only
            // new holders; other values produce no view here.
            if (holderType == VIEW_TYPE_HORIZONTAL_SCROLL) {
                // Uses the outer view's context from init; the adapter's constructor context is
                // not stored.
                ImageView styleView = new SVGImageView(mContext);
                styleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                styleView.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_touch_ripple));
                return new StickerViewHolder(styleView);
            }
            return null;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW;
        }


        public void setViewRecycleListner(ViewRecycleListner viewRecycleListner) {
            this.mViewRecycleListner = viewRecycleListner;
        }
    }


    /**
     * Callback that binds rows: getCompatibleView receives the view type, position and holder for
     * each bind.
     */
    public interface ViewRecycleListner {
        View getCompatibleView(int type, int position, RecyclerView.ViewHolder recycledViewHolder);

        RecyclerView.ViewHolder createViewHolder(RecyclerView.ViewHolder viewHolder);

    }
}
