/*
 * Looks the row's views up once, when the holder is created, so binding a reused row only sets
 * their content instead of searching the layout again.
 */
package com.ss.appads.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.appads.R;

/**
 * One row of MultipleAdsAdapter (layout multiple_ads_list_item_view): title, description, image
 * and install button.
 */
public class MultipleAdsListViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView description;
    public ImageView thumbnail;
    /**
     * Typed as View, so the layout may use any widget for the button.
     */
    public View btn_install;

    public MultipleAdsListViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        btn_install = itemView.findViewById(R.id.btn_install);
    }
}
