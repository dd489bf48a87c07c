/*
 * Shows the blend modes for the current layer as a horizontal list and opens a slider panel for
 * the mode already in use. The constructor loads the blend mode list, getPopulatedView builds the
 * layout and a BrinotoRecyclerAdapter that calls back into createViewHolder and onBindViewHolder,
 * and onClick handles taps on rows. A tap on a different mode is passed to the
 * OnFilterClickListener. A tap on the current mode inflates opacity (and for some video layers
 * strength) sliders into the fragment's second toolbar slider. getPopulatedView and
 * setOnFilterClickListener must both run before any row is tapped, because onClick uses the
 * adapter and the listener without null checks.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.anim.CustomAnim;
import com.brinoto.features.BaseFilter;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.Filters;
import com.brinoto.util.FilterCreater;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.view.svg.SVGImageView;

import java.util.ArrayList;

public class HorizImageBlendView implements View.OnClickListener, Interfaces.IAddListItemView {

    /**
     * Supplies the current layer, the fragment that hosts the slider panel and updateLayer; every
     * slider change writes into the current layer and then calls updateLayer so the change is
     * applied.
     */
    private HorizOverlayView.ILayerView mLayerView;

    private RecyclerView mRecyclerView;
    private BaseActivity mContext;
    /**
     * Blend modes in display order; an item's index here is the adapter position, stored as the
     * row tag and read back in onClick.
     */
    private ArrayList<Filters.Filter> mArrayList;
    private BrinotoRecyclerAdapter mRecyclerAdapter;
    private View view;
    private Interfaces.OnFilterClickListener onFilterClickListener;
    /**
     * Thumbnail path of the current layer, captured in getPopulatedView and drawn in every row;
     * while it is empty, rows are bound without loading an image.
     */
    private String mThumbUrl;

    public HorizImageBlendView(Context context, HorizOverlayView.ILayerView layerView) {
        this(context, layerView, false);
    }

    /**
     * The context is cast to BaseActivity, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public HorizImageBlendView(Context context, HorizOverlayView.ILayerView layerView, boolean isTImeline) {
        mContext = (BaseActivity) context;
        this.mLayerView = layerView;
        mArrayList = FilterCreater.getBlendFilterModes(mContext).getFilterList();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Every row shares this object as its click listener, and onClick finds the tapped item
        // through the position tag set in onBindViewHolder.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_mini_filter, parent, false);
        mView.setOnClickListener(this);
        return new FilterViewHolder(mView);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one layout, so a single view type is enough.
        return 0;
    }

    public View getPopulatedView() {
        LinearLayout mainLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lastChildLayoutParams = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        lastChildLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mainLayout.setLayoutParams(lastChildLayoutParams);
        mainLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.content_background));


        // A new RecyclerView and adapter are built on every call, and the adapter's item count is
        // fixed at the list size taken here.
        mRecyclerView = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.content_background));
        mRecyclerAdapter = new BrinotoRecyclerAdapter();
        mRecyclerAdapter.setParamaters(mArrayList.size(), HorizImageBlendView.this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mainLayout.addView(mRecyclerView);
        // The layer's blendMode is used directly as the list position, which brings the selected
        // mode into view when list order matches the types' positions; with no current layer the
        // list starts at the first item and no thumbnail is set.
        if (mLayerView.getCurrentLayer() != null) {
            mRecyclerView.scrollToPosition((int) mLayerView.getCurrentLayer().blendMode);
            mThumbUrl = mLayerView.getCurrentLayer().mThumbPath;
        }
        return mainLayout;
    }


    /**
     * Hides the slider panel hosted by the layer view's fragment; both a tap on another mode and
     * the Cancel button go through here.
     */
    public void hideSlider() {
        CustomAnim.hideSlider2(mLayerView.getFragment());
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterViewHolder mViewHolder = (FilterViewHolder) holder;
        Filters.Filter filterItem = mArrayList.get(position);
        if (!TextUtils.isEmpty(mThumbUrl))
            mViewHolder.filterImage.bindImage(mThumbUrl, R.drawable.placeholder_brinoto);

        mViewHolder.titleFilter.setText(filterItem.getName());

        // Only the row whose type position equals the layer's blendMode gets the theme background,
        // slider icon and alpha overlay; all other rows are reset explicitly because recycled
        // holders may still carry the highlight.
        if (mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().blendMode == filterItem.getType().getPosition()) {
            mViewHolder.viewBg.setBackgroundColor(mContext.getResources().getColor(R.color.brinoto_theme_color));
            mViewHolder.imgSlider.setVisibility(View.VISIBLE);
            mViewHolder.alphaView.setVisibility(View.VISIBLE);

        } else {
            mViewHolder.viewBg.setBackgroundColor(Color.TRANSPARENT);
            mViewHolder.imgSlider.setVisibility(View.GONE);
            mViewHolder.alphaView.setVisibility(View.GONE);
        }

        // Stores the position so onClick can map the tapped view back to its list entry.
        mViewHolder.itemView.setTag(position);
    }


    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        Filters.Filter filterItem = mArrayList.get(position);


        // Assumes a current layer exists. Choosing a different mode closes any open slider panel,
        // reports the mode to the listener and rebinds all rows so the highlight follows the
        // layer's new blendMode.
        if (filterItem.getType().getPosition() != mLayerView.getCurrentLayer().blendMode) {
            hideSlider();
            onFilterClickListener.onFilterClick(mArrayList.get(position));
            mRecyclerAdapter.notifyDataSetChanged();
        } else {

            // Video layers get a second strength slider unless the mode is screen or lighten;
            // image layers and those two modes get only the opacity slider.
            if (mLayerView.getCurrentLayer().isVideo() && (filterItem.getType() != BaseFilter.FilterType.BLEND_SCREEN && filterItem.getType() != BaseFilter.FilterType.BLEND_LIGHTEN)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_two_seekbar, null);

                SeekBar seekBar1 = view.findViewById(R.id.normalSlider1);
                TextView titleOne = view.findViewById(R.id.sliderTitle1);
                TextView titleTwo = view.findViewById(R.id.sliderTitle2);

                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{titleOne, titleTwo});

                SeekBar seekBar2 = view.findViewById(R.id.normalSlider2);
                // Transparency is a 0–1 fraction shown as 0–100 progress, for example 0.4 becomes
                // 40; the listener divides by 100 to write it back.
                seekBar1.setProgress((int) (mLayerView.getCurrentLayer().textureView.getTransparency() * 100));

                seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                        mLayerView.getCurrentLayer().textureView.setTransparency(value / (float) 100);
                        mLayerView.updateLayer();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


                // Strength is shown through getProgress, so a strength of 1.0 puts the bar at 0
                // and 0.25 puts it at 100.
                seekBar2.setProgress(getProgress(mLayerView.getCurrentLayer().mStrength));

                seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mLayerView.getCurrentLayer().mStrength = getStrength(progress);
                        mLayerView.updateLayer();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            } else {
                // The single-slider layout is labelled with the opacity string and drives the same
                // transparency value as the first slider above.
                view = LayoutInflater.from(mContext).inflate(com.brinoto.R.layout.layout_pulse_seekbar, null);

                SeekBar normalSlider = view.findViewById(R.id.normalSlider1);
                TextView title = view.findViewById(R.id.sliderTitle1);
                title.setText(mContext.getResources().getString(R.string.string_opacity));
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{title});


                normalSlider.setProgress((int) (mLayerView.getCurrentLayer().textureView.getTransparency() * 100));
                normalSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mLayerView.getCurrentLayer().textureView.setTransparency(progress / (float) 100);
                        mLayerView.updateLayer();

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            }


            // Cancel only hides the panel; values already changed by dragging stay on the layer.
            view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSlider();
                }
            });

            // Clearing the container first keeps only the newly inflated panel in the slider area
            // before it is animated in.
            mLayerView.getFragment().getBottomToolbarSlider2().removeAllViews();
            mLayerView.getFragment().getBottomToolbarSlider2().addView(view);
            CustomAnim.showSlider2(mLayerView.getFragment());

        }
    }

    public void setOnFilterClickListener(Interfaces.OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    /**
     * Inner (non-static) class so it can reach the outer mContext when applying the font; it
     * caches the row's sub-views looked up once per inflated row.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private SVGImageView filterImage;
        private View viewBg;
        private TextView titleFilter;
        private View alphaView;
        private ImageView imgSlider;


        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.imgFilter);
            viewBg = itemView.findViewById(R.id.viewBg);
            titleFilter = itemView.findViewById(R.id.titleFilter);
            alphaView = itemView.findViewById(R.id.alphaView);
            imgSlider = itemView.findViewById(R.id.imgSlider);

            // Only the title is null-checked; the other views are expected in view_mini_filter.
            if (titleFilter != null)
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{titleFilter});
        }
    }


    /**
     * Maps strength from 0.25–1 onto progress 100–0. Values below 0.25 are raised to 0.25 first;
     * for example 0.625 gives 100 × 0.375 / 75 × 100 = 50, and the result is truncated to an int.
     */
    private int getProgress(float value) {
        if (value < 0.25) {
            value = (float) .25;
        }
        float temp = 100 * (1 - value);
        temp = temp / 75;
        temp = temp * 100;
        return (int) temp;
    }

    /**
     * Inverse of getProgress: progress 0 gives strength 1.0, 50 gives (100 − 37.5) / 100 = 0.625,
     * and 100 gives 0.25, so strength never drops below 0.25 from the slider.
     */
    private float getStrength(int progress) {
        float temp = (float) (100 - (0.75 * progress));
        temp = temp / 100;
        return temp;
    }


}
