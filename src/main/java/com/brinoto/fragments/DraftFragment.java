/*
 * Lists the posts stored locally with the draft upload type in a vertical RecyclerView, or shows
 * an empty-state text when there are none. onCreateView loads the drafts from BrinotoHelper and
 * calls updateView. updateView wires the list to a HeaderRecyclerAdapter, which calls back into
 * this fragment for view types, holders and binding, while DraftItemView builds and fills each
 * row. After a pause the drafts are reloaded on resume, and onContentDeleted removes a row in
 * place when a draft is deleted.
 */
package com.brinoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brinoto.R;
import com.brinoto.actionbar.GenericBackActionBar;
import com.brinoto.adapter.HeaderRecyclerAdapter;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.BrinotoScrollListener;
import com.brinoto.models.Post;
import com.brinoto.view.DraftItemView;

import java.util.ArrayList;

public class DraftFragment extends BaseFragment implements Interfaces.IAddListItemView, Interfaces.iContentDeleteListener {

    private RecyclerView mRecyclerView;
    private HeaderRecyclerAdapter mAdapter;
    private TextView tvEmptyContent;
    private DraftItemView mDraftItemView;
    private Toolbar mToolBar;
    private ArrayList<Post> mArrlistPosts;
    /**
     * Set from the "param" boolean argument; when true the fragment shows its own toolbar holding
     * a back action bar titled with the drafts string.
     */
    private boolean mShowActionbar = false;
    private GenericBackActionBar  actionBar;
    /**
     * Last position reported by the scroll listener; -1 means no row is focused.
     */
    private int focussedPosition;
    /**
     * Marks that onPause ran, so onResume reloads drafts only when coming back, not right after
     * onCreateView has already loaded them.
     */
    private boolean isPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_draft, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        tvEmptyContent = (TextView) mView.findViewById(R.id.tvEmptyContent);
        mDraftItemView = new DraftItemView(mContext, this, this);
        mArrlistPosts = BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft);
        mToolBar = (Toolbar) mView.findViewById(R.id.toolbar);
        if (getArguments() != null) {
            mShowActionbar = getArguments().getBoolean("param", false);
        }
        if (mShowActionbar) {
            mToolBar.setVisibility(View.VISIBLE);
            actionBar = new GenericBackActionBar(mContext, mContext.getResources().getString(R.string.my_drafts), this);
            mToolBar.setContentInsetsAbsolute(0, 0);
            mToolBar.addView(actionBar);
        }
        updateView();
        return mView;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPaused) {
            mArrlistPosts = BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft);
            updateView();
            isPaused = false;
        }
    }

    private void updateView() {
        if (mArrlistPosts != null && mArrlistPosts.size() > 0) {
            tvEmptyContent.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // A null layout manager means this RecyclerView is new, either on the first call or on
            // a recreated view. The layout manager and scroll listener are therefore attached once
            // per RecyclerView, and later calls reuse the existing manager without adding a second
            // listener.
            boolean firstSetup = mRecyclerView.getLayoutManager() == null;
            RecyclerView.LayoutManager linearLayoutManager = firstSetup ? new LinearLayoutManager(mContext) : mRecyclerView.getLayoutManager();
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // When the listener reports -1, no row is focused, so the row animation in
            // DraftItemView is stopped.
            if (firstSetup) mRecyclerView.addOnScrollListener(new BrinotoScrollListener(new BrinotoScrollListener.IFocussedPositionListener() {
                @Override
                public void onFocusChanged(int focussedPosition) {
                    DraftFragment.this.focussedPosition = focussedPosition;
                    if (DraftFragment.this.focussedPosition == -1) {
                        mDraftItemView.stopAnimation(true);
                    }
                }

                @Override
                public boolean exclude(int focussedPosition) {
                    return DraftFragment.this.exclude(focussedPosition);
                }
            }));
            // mAdapter is a field and outlives a recreated view; a kept adapter only gets its
            // count refreshed from the reloaded list.
            if (mAdapter == null) {
                mAdapter = new HeaderRecyclerAdapter();
                mAdapter.setParamaters(getCount(), this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapterCount(getCount());
                // A recreated view's new list gets the kept adapter.
                if (firstSetup) mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Always false, so every position may become the focused one.
     */
    private boolean exclude(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return mDraftItemView.createViewHolder(parent, viewType);
    }

    /**
     * A null list counts as zero, so the adapter can be sized even before drafts load.
     */
    public int getCount() {
        if (mArrlistPosts != null) {
            return mArrlistPosts.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final int position, RecyclerView.ViewHolder holder) {
        // Relies on the adapter passing only positions below getCount(), since they index
        // mArrlistPosts directly.
        mDraftItemView.populateView(holder, mArrlistPosts.get(position), position);
    }

    @Override
    public void onContentDeleted(int position) {
        // Positions past the end are ignored. Example: with five drafts and position 1, the post
        // is removed, row 1 is announced removed, and notifyRangeChanged(1, 4) rebinds the rows
        // now at 1 to 4 so populateView gets their new indices.
        if (mAdapter != null && mArrlistPosts != null && mArrlistPosts.size() > position) {
            mArrlistPosts.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyRangeChanged(position, mArrlistPosts.size());
        }
        // Deleting the last draft switches to the empty-state text without rerunning updateView.
        if(mArrlistPosts == null || mArrlistPosts.size() == 0) {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

}
