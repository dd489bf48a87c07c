package com.ss.appads.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.appads.R;

/**
 * One row of MultipleAdsAdapter (layout multiple_ads_list_item_view): title, description, image
 * and install button, found by the ids of res/values/ids_appads.xml.
 */
public class MultipleAdsListViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView description;
    public ImageView thumbnail;
    public View btn_install;

    public MultipleAdsListViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.ads_item_title);
        description = itemView.findViewById(R.id.ads_item_description);
        thumbnail = itemView.findViewById(R.id.ads_item_thumbnail);
        btn_install = itemView.findViewById(R.id.ads_item_install);
    }
}
