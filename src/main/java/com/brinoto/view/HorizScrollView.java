/*
 * A BaseView that inflates one of three layouts (adjust mode, motion blend with a two-way slider,
 * or plain motion blend), fills its TabLayout with the filters it was given and reports tab
 * selections to an OnFilterClickListener. setFilterList, setSelectedFilter and
 * setOnFilterClickListener should be called before getPopulatedView, which builds the tabs and,
 * after a 250 ms delay, selects the tab of the chosen filter. The seek bar, two-way slider and
 * reset button are looked up by id in the inflated layout, so each helper works only with layouts
 * that contain that view.
 */
package com.brinoto.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;
import com.brinoto.R;
import com.brinoto.colorpicker.TwoWaySlider;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.Filters;
import com.brinoto.util.FontUtils;

public class HorizScrollView extends BaseView {


    private Context mContext;
    private Interfaces.OnFilterClickListener onFilterClickListener;
    private TabLayout tabLayout;
    private Filters mFilters;
    /**
     * Assigned only for the two-way slider layout outside adjust mode; otherwise it stays null,
     * which setOnProgressUpdateListener checks for.
     */
    public TwoWaySlider twoWaySlider;
    private boolean isTwoWaySlider;
    private BaseFilter.FilterType selectedFilter;
    /**
     * Index of the tab to select once the tabs are built; it stays 0 when no filter matches
     * selectedFilter.
     */
    private int postion = 0;
    private View mViewReference;
    private boolean isAdjustMode = false;

    public HorizScrollView(Context context, BaseFragment fragment, boolean isTwoWaySlider, String fromClass) {
        super(context, fragment);
        this.isTwoWaySlider = isTwoWaySlider;
        this.mContext = context;
        // fromClass must be non-null. Inflating with this view as root attaches the layout to it,
        // so mViewReference is this view and later findViewById calls search the whole inflated
        // layout.
        if (fromClass.equalsIgnoreCase("adjust")) {
            mViewReference = LayoutInflater.from(mContext).inflate(R.layout.layout_adjust_mode, this);
        } else {
            if(isTwoWaySlider) {
                mViewReference = LayoutInflater.from(mContext).inflate(R.layout.layout_motion_blend_twoslider, this);
                twoWaySlider = mViewReference.findViewById(R.id.twoWaySlider);
            }
            else
                mViewReference = LayoutInflater.from(mContext).inflate(R.layout.layout_motion_blend, this);
        }
        tabLayout = mViewReference.findViewById(R.id.sliding_tabs);
    }


    /**
     * Adds one tab per filter each time it runs, so calling getPopulatedView twice would add the
     * tabs again.
     */
    private void prepareHorScrollView() {
        postion = 0;
        for (Filters.Filter filterItem : mFilters.getFilterList()) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(filterItem);
            tab.setText(filterItem.getName());
            tabLayout.addTab(tab);
            // If several filters share the selected type, the last one's index wins.
            if (filterItem.getType() == selectedFilter)
                postion = mFilters.getFilterList().indexOf(filterItem);
        }

        FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabLayout);

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first added tab does not report a filter.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Filters.Filter filterItem = (Filters.Filter) tab.getTag();
                onFilterClickListener.onFilterClick(filterItem);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(postion);
                if (tab.isSelected())
                    onFilterClickListener.onFilterClick((Filters.Filter) tab.getTag());
                else
                    tab.select();
            }
        }, 250);

    }


    public void setFilterList(Filters mFilters) {
        this.mFilters = mFilters;
    }


    public void setSelectedFilter(BaseFilter.FilterType selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    @Override
    public View getPopulatedView() {

        prepareHorScrollView();

        return mViewReference;
    }


    public void updateView() {

    }

    public void setOnFilterClickListener(Interfaces.OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public TwoWaySlider getTwoWaySlider() {
        return twoWaySlider;
    }

    public boolean isAdjustMode() {
        return isAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        isAdjustMode = adjustMode;
    }

    /**
     * Assumes the inflated layout has a view with id seekBar; unlike setSeekBarProgress, this does
     * not check for null.
     */
    public void setOnSeekbarChangedListener(SeekBar.OnSeekBarChangeListener onSeekbarChangedListener){
        SeekBar seekBar = mViewReference.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekbarChangedListener);
    }

    public void setSeekBarProgress(int progress) {
        View seekBar = mViewReference.findViewById(R.id.seekBar);
        if (seekBar != null)
            ((SeekBar) seekBar).setProgress(progress);
    }

    /**
     * Does nothing when this view has no two-way slider.
     */
    public void setOnProgressUpdateListener(Interfaces.OnProgressUpdateListener onProgressUpdateListener) {
        if(twoWaySlider == null)
           return;

        twoWaySlider.notifyWhileDragging(false);
        twoWaySlider.setOnProgressUpdateListener(onProgressUpdateListener);
    }
    /**
     * Requires a btnReset view in the inflated layout.
     */
    public void enableResetButton(){
        mViewReference.findViewById(R.id.btnReset).setVisibility(VISIBLE);
    }
}
