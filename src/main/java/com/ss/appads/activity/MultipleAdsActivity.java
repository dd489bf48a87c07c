/*
 * Lists several campaigns in a full-screen vertical RecyclerView. onCreate sets the layout and
 * calls initElements, which wires the close icon and hands the CAMPAIGN_MODEL_LIST extra to
 * fill_List, which builds the adapter. The activity itself is the adapter's click callback, so an
 * install tap comes back to goToTrackingLink, which opens that campaign's tracking link. The
 * layout manager's state is captured into a field on save. After the adapter is set, that state is
 * applied whenever the field is non-null.
 */
package com.ss.appads.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.appads.R;
import com.ss.appads.adapter.MultipleAdsAdapter;
import com.ss.appads.callback.CallBackOnAdsClick;
import com.ss.appads.data.Constant;
import com.ss.appads.model.CampaignModel;

import java.util.ArrayList;

public class MultipleAdsActivity extends AppCompatActivity implements CallBackOnAdsClick {
    private Context mContext;
    private RecyclerView mRecyclerViewSubType;
    /**
     * Held in this field only; onSaveInstanceState does not put it into the outgoing Bundle.
     */
    private Parcelable recyclerViewState;


    /**
     * Initializing Elements
     */
    private void initElements() {
        mRecyclerViewSubType = findViewById(R.id.recycler_view_ads);
        mRecyclerViewSubType.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewSubType.setHasFixedSize(true);

        ImageView img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultipleAdsActivity.this.finish();
            }
        });

        // A missing extra yields null, which the adapter treats as an empty list with no rows.
        fill_List(getIntent().getParcelableArrayListExtra(Constant.CAMPAIGN_MODEL_LIST));

    }

    /**
     * Listing the items into Recycler view
     */
    private void fill_List(ArrayList<CampaignModel> compaignModelList) {

        final MultipleAdsAdapter mAdapter = new MultipleAdsAdapter(mContext, compaignModelList,this);

        mRecyclerViewSubType.setAdapter(mAdapter);

        // Applied after setAdapter so the restored scroll position refers to the items just
        // attached.
        if (recyclerViewState != null) {
            //restore recycler view at same position
            mRecyclerViewSubType.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mulitple_ads);
        mContext = this;
        initElements();
    }

    /**
     * Saving state of RecyclerView
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerViewSubType != null) {
            Parcelable listState = mRecyclerViewSubType.getLayoutManager().onSaveInstanceState();
            recyclerViewState = listState;
        }
    }

    @Override
    public void goToTrackingLink(CampaignModel campaignModel) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Started from the activity context; NEW_TASK lets the app that handles the link open in
        // its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(campaignModel.tracking_link));
        mContext.startActivity(intent);
    }
}
