/*
 * Fragment that lists draft posts from BrinotoHelper in a RecyclerView. HeaderRecyclerAdapter
 * calls back into this fragment for view types, view holders and binding, and DraftItemView
 * creates and fills the holders. The list loads in onCreateView and reloads in onResume only after
 * a pause, and updateView switches between the list and the empty-state text. onContentDeleted
 * removes a post locally and updates the adapter.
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

public class AudioFragment extends BaseFragment implements Interfaces.IAddListItemView, Interfaces.iContentDeleteListener {

    private DraftItemView mDraftItemView;
    private RecyclerView mRecyclerView;
    private  ArrayList<Post> mArrlistPosts;
    private HeaderRecyclerAdapter mAdapter;
    /**
     * Set by the scroll listener. A value of -1 means no focused item and stops the draft
     * animation.
     */
    private int focussedPosition;
    private TextView tvEmptyContent;
    private Toolbar mToolBar;
    private GenericBackActionBar actionBar;
    private boolean mShowActionbar = false;
    /**
     * Set in onPause so that onResume reloads only after a real pause, not on the first resume
     * that follows onCreateView.
     */
    private boolean isPaused = false;

    /**
     * Shows the list when there are posts and the empty text otherwise. A missing layout manager
     * marks the first call, so the layout manager and scroll listener are set up once and
     * listeners do not pile up. The adapter is created once and afterwards only gets the new
     * count.
     */
    private void updateView() {
        if (mArrlistPosts != null && mArrlistPosts.size() > 0) {
            tvEmptyContent.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            boolean firstSetup = mRecyclerView.getLayoutManager() == null;
            RecyclerView.LayoutManager mLayoutManager = firstSetup ? new LinearLayoutManager(mContext) : mRecyclerView.getLayoutManager();
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(mLayoutManager);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            if (firstSetup) mRecyclerView.addOnScrollListener(new BrinotoScrollListener(new BrinotoScrollListener.IFocussedPositionListener() {
                @Override
                public boolean exclude(int index) {
                    return AudioFragment.this.exclude(index);
                }

                @Override
                public void onFocusChanged(int focussedPosition) {
                    AudioFragment.this.focussedPosition = focussedPosition;
                    // With no focused item, the draft animation is stopped.
                    if(AudioFragment.this.focussedPosition == -1){
                        mDraftItemView.stopAnimation(true);
                    }
                }


            }));
            if (mAdapter == null) {
                mAdapter = new HeaderRecyclerAdapter();
                mAdapter.setParamaters(getCount(), this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapterCount(getCount());
            }
        } else {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * DraftItemView creates every holder, since getItemViewType always returns 0.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        return mDraftItemView.createViewHolder(parent, viewType);
    }

    public int getCount() {
        return mArrlistPosts != null ? mArrlistPosts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The adapter's count comes from getCount, which keeps index within the list.
     */
    @Override
    public void onBindViewHolder(int index, RecyclerView.ViewHolder holder) {
        mDraftItemView.populateView(holder, mArrlistPosts.get(index), index);
    }

    @Override
    public void onContentDeleted(int position) {
        // Out-of-range indexes are ignored. Items from position onward are rebound so each gets its new
        // index after the shift.
        if (mAdapter != null && mArrlistPosts != null && mArrlistPosts.size() > position) {
            mArrlistPosts.remove(position);

            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyRangeChanged(position,mArrlistPosts.size());
        }
        // Runs even when nothing was removed, so an already empty list still shows the empty text.
        if(mArrlistPosts==null || mArrlistPosts.size()==0) {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // mView is BaseFragment's field. The super call above has already registered this fragment
        // as the activity's current fragment.
        mView = inflater.inflate(R.layout.fragment_draft, container, false);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
        tvEmptyContent = (TextView) mView.findViewById(R.id.tvEmptyContent);
        mDraftItemView = new DraftItemView(mContext,this,this);
        mArrlistPosts = BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft);
        mToolBar = (Toolbar) mView.findViewById(R.id.toolbar);
        // A true "param" argument shows the toolbar with a back action bar titled with the drafts
        // string. Without it, the toolbar keeps its layout state.
        if(getArguments() != null) {
            mShowActionbar = getArguments().getBoolean("param", false);

        }
        if(mShowActionbar) {

            mToolBar.setVisibility(View.VISIBLE);
            actionBar = new GenericBackActionBar(mContext, mContext.getResources().getString(R.string.my_drafts), this);
            // Removing the toolbar's content insets lets the action bar span its full width.
            mToolBar.setContentInsetsAbsolute(0,0);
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
        if(isPaused) {
            mArrlistPosts = BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft);
            updateView();

            isPaused = false;
        }
    }

    /**
     * No position is excluded from focus tracking.
     */
    private boolean exclude(int index) {
        return false;
    }
}
