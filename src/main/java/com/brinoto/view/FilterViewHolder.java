/*
 * Caches the filter image, the extra image and the title of one list row, found once per inflated
 * row so that binding needn't search the view tree again, and sets the regular custom font on the
 * title.
 */
package com.brinoto.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.util.FontUtils;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    public ImageView filterImage;
    public TextView filterTitle;
    public ImageView noneImage;

    public FilterViewHolder(Context con, View v) {
        super(v);
        filterImage = v.findViewById(R.id.imgFilter);
        noneImage = v.findViewById(R.id.noneImage);
        filterTitle = v.findViewById(R.id.titleFilter);

        FontUtils.setFont(con, FontUtils.Fonts.CUSTOM_FONT_REGULAR, filterTitle);
    }
}
