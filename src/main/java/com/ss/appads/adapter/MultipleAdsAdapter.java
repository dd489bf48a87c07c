/*
 * Binds each campaign to a list row showing its title, description and an image, and forwards
 * install-button taps to the CallBackOnAdsClick passed in. The image is the campaign thumbnail
 * unless getSuitableImageUrl finds a creative whose dimensions have height 320 at a non-zero
 * index. In that case the row shows that creative's full_url instead. Each position gets its own
 * view type, so rows are never recycled across positions.
 */
package com.ss.appads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ss.appads.R;
import com.ss.appads.callback.CallBackOnAdsClick;
import com.ss.appads.model.CampaignModel;
import com.ss.appads.model.CreativeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipleAdsAdapter extends RecyclerView.Adapter<MultipleAdsListViewHolder> {
    private List<CampaignModel> campaignModelList;
    private Context mContext;
    private CallBackOnAdsClick onAdsClick;

    public MultipleAdsAdapter(Context mContext, ArrayList<CampaignModel> campaignModels, CallBackOnAdsClick callBackOnAdsClick) {
        this.campaignModelList = campaignModels;
        this.mContext = mContext;
        this.onAdsClick = callBackOnAdsClick;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct view type, so RecyclerView inflates a
        // fresh holder per position instead of reusing one from another row.
        return position;
    }

    @Override
    public MultipleAdsListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiple_ads_list_item_view, parent, false);
        return new MultipleAdsListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MultipleAdsListViewHolder holder, final int position) {
        if (campaignModelList.get(position) != null) {
            final CampaignModel campaignModel = campaignModelList.get(position);

            if (campaignModel != null) {
                holder.title.setText(campaignModel.title);
                holder.description.setText(campaignModel.description);

                String thumbnailUrl = campaignModel.thumbnail;

                // Index 0 means both "first creative matched" and "none matched", so only a match
                // at index 1 or later replaces the thumbnail. For example, heights [250, 320] give
                // index 1 and that creative's full_url is shown, while heights [320, 250] give 0
                // and the thumbnail stays.
                int suitableCreativeIndex = getSuitableImageUrl(campaignModel.creatives);
                if (suitableCreativeIndex !=0 && campaignModel.creatives.get(suitableCreativeIndex)!=null){
                    thumbnailUrl = campaignModel.creatives.get(suitableCreativeIndex).full_url;
                }

                Glide.with(mContext).load(thumbnailUrl).into(holder.thumbnail);
                holder.btn_install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback opens the tracking link.
                        onAdsClick.goToTrackingLink(campaignModel);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return campaignModelList != null ? campaignModelList.size() : 0;
    }

    /**
     * Checking which image is suitable
     * @param creativeModels creatives of a campaign
     * @return index of the first creative with a height of 320, or 0 if there is none
     */
    private int getSuitableImageUrl(ArrayList<CreativeModel> creativeModels){
        int result = 0;

        try {
            if (creativeModels !=null){
                for(CreativeModel creativeModel : creativeModels) {
                    if (creativeModel.dimensions!=null){
                        // The dimensions value's string form is parsed as JSON. A parse failure or
                        // a missing or non-numeric height throws JSONException, which ends the
                        // whole search and yields 0.
                        JSONObject jsonObject = new JSONObject(creativeModel.dimensions.toString());
                        int height = jsonObject.getInt("height");
                        if (height == 320){
                            return creativeModels.indexOf(creativeModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
