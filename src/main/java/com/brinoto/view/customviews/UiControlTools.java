/*
 * Builds a row of tool buttons for an editing screen, plus an optional zoom button, from a module
 * string. The module comes from the styleable attribute at index 0 or from setModule.
 * initControlTools fills the controls list for that module, and initUi, reached through
 * recreateViews, inflates one item view per control whose view id equals its list index.
 * selectedIndex is the shared selection state: a control index, -1 for zoom, or -2 for pan;
 * changeSelection turns it into selected flags on the item views and a call to the
 * OnTouchModeChangeListener. Setters such as setModule, setmSound, setAdjustMode,
 * setEnableZoomView and setBgColor only store values, so they must precede recreateViews to change
 * what is built.
 */
package com.brinoto.view.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.features.BaseFilter.FilterType;
import com.brinoto.fragments.EditFragment;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.view.BaseView;

import java.util.ArrayList;

import static com.brinoto.util.FontUtils.Fonts.CUSTOM_FONT_REGULAR;

public class UiControlTools extends LinearLayout {

    /**
     * Result of inflating into this layout in initUi; because the inflate attaches to this view,
     * it is this view itself. It stays null until recreateViews runs.
     */
    private View mViewReference = null;
    private LinearLayout parentPanel = null;
    public static final String MODULE_EFFECT = "effect";
    public static final String MODULE_MOTION = "motion";
    public static final String MODULE_RIPPLE_TYPES = "rippletype";
    public static final String MODULE_BRUSHONLY = "brushonly";
    public static final String MODULE_ANIMATE = "animate";
    public static final String MODULE_AUDIO = "audio";
    public static final String MODULE_GLITCH = "glitch";
    public static final String MODULE_ADJUST = "adjust";
    public static final String MODULE_SMARTSELECT = "smartselect";
    public static final String MODULE_BACKDROP = "backdrop";
    public static final String MODULE_ERASER = "eraser";
    public static final String MODULE_CREATIVE = "creative";
    /**
     * Selection state: 0 or more is an index into controls, -1 means the zoom button, and -2 means
     * pan with nothing selected. It starts at -1, so the first changeSelection after building
     * reports TOUCH_ZOOM to a registered listener.
     */
    private int selectedIndex = -1;
    private ArrayList<UiControlItem> controls;
    /**
     * Overwritten in the constructor by the styled attribute; when that attribute is absent
     * getString gives null, no module branch matches, and controls stays empty.
     */
    private String module = MODULE_EFFECT;
    private boolean proTextEnabled = true;
    private BaseView mBaseFilterView = null;
    public boolean enableZoomView = true;
    private EditFragment mFragment;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 means no background change in initUi.
     */
    private int bgColor = -1;
    /**
     * Read when the audio list is built, to pick the sound-on or sound-off item, and again when
     * that second audio item is clicked.
     */
    boolean mSound=false;
    private OnTouchModeChangeListener listener;
    private View view;

    private boolean isAdjustMode = false;

    public UiControlTools(Context context) {
        this(context, null);
    }

    public UiControlTools(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiControlTools(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UiControlTools, 0, 0);
        // Index 0 of the UiControlTools styleable holds the module name.
        module = typedArray.getString(0);

        // The filter view is looked up before the list is built; no views are inflated here, so
        // recreateViews must be called before selections, clicks or setSelectedTouchMode can work.
        setParameters();
        initControlTools();

    }

    /**
     * Restores selected flags without notifying the listener: zoom is deselected, and when zoom
     * was current (-1) the first tool becomes selected. A pan state of -2 stays -2, so no item is
     * selected. Does nothing until initUi has inflated btnZoom.
     */
    public void enableSelections() {
        if (mViewReference != null) {
            if (mViewReference.findViewById(R.id.btnZoom) != null) {
                if (selectedIndex == -1)
                    selectedIndex = 0;

                mViewReference.findViewById(R.id.btnZoom).setSelected(false);
                for (int i = 0; i < controls.size(); i++) {

                    // Item ids equal their indices, so findViewById(i) reaches the i-th tool.
                    mViewReference.findViewById(i).setSelected(i == selectedIndex);
                }
            }
        }

    }

    /**
     * Clears every flag but leaves selectedIndex alone, so a later enableSelections can restore
     * the same tool.
     */
    public void disableSelections() {
        if (mViewReference != null) {
            if (mViewReference.findViewById(R.id.btnZoom) != null) {

                mViewReference.findViewById(R.id.btnZoom).setSelected(false);
            }
        }
        for (int i = 0; i < controls.size(); i++) {
            mViewReference.findViewById(i).setSelected(false);
        }
    }

    public interface OnTouchModeChangeListener {

        /**
         * isFromTouched is true for clicks on an item or on the zoom button and false for
         * programmatic selection; filterType is FILTER_NONE except for items built with a
         * FilterType.
         */
        void onTouchModeChanged(TouchMode touchMode, boolean isFromTouched, FilterType filterType);
    }

    public void setOnTouchModeChangeListener(OnTouchModeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps selectedIndex to a listener call and to button flags: -1 reports TOUCH_ZOOM and selects
     * the zoom button, 0 or more reports that item's mode and filter, and -2 skips the listener.
     */
    private void changeSelection(boolean isFromTouched) {
        if (listener != null) {
            if (selectedIndex > -2) {
                if (selectedIndex == -1) {
                    listener.onTouchModeChanged(TouchMode.TOUCH_ZOOM, isFromTouched, BaseFilter.FilterType.FILTER_NONE);
                    if (mViewReference != null) {
                        if (mViewReference.findViewById(R.id.btnZoom) != null) {
                            mViewReference.findViewById(R.id.btnZoom).setSelected(true);
                        }
                    }
                } else {
                    // Zoom is switched off on the filter view before the tool's mode is reported.
                    resetZoomView();
                    listener.onTouchModeChanged(controls.get(selectedIndex).touchMode, isFromTouched, controls.get(selectedIndex).filterType);
                    if (mViewReference != null) {
                        if (mViewReference.findViewById(R.id.btnZoom) != null) {
                            mViewReference.findViewById(R.id.btnZoom).setSelected(false);
                        }
                    }
                }
            } else {
                // Pan state: the zoom button is cleared and the listener is not told anything.
                if (mViewReference != null) {
                    if (mViewReference.findViewById(R.id.btnZoom) != null) {
                        mViewReference.findViewById(R.id.btnZoom).setSelected(false);
                    }
                }
            }
        }

        // Runs even without a listener, keeping item flags in step with selectedIndex; with -1 or
        // -2 no item id matches, so all are cleared.
        for (int i = 0; i < controls.size(); i++) {
            mViewReference.findViewById(i).setSelected(i == selectedIndex);
        }

    }


    /**
     * Rebuilds controls from scratch for the current module. The effect, smartselect, backdrop,
     * eraser and creative modules, and any unmatched or null module, get an empty list, leaving
     * only the zoom button.
     */
    private void initControlTools() {
        controls = new ArrayList<>();

        if (MODULE_BRUSHONLY.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.mask), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_unmask), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));

        } else if (MODULE_MOTION.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_motion), R.drawable.selector_ripple_motion_sequence, TouchMode.TOUCH_MOTION_SEQUENCE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_geometry), R.drawable.selector_geometry_point, TouchMode.TOUCH_MOTION_GEOMETRY));
            controls.add(new UiControlItem(mContext.getString(R.string.string_pin), R.drawable.selector_ripple_stabilize_point, TouchMode.TOUCH_STABILIZE_POINT));
            controls.add(new UiControlItem(mContext.getString(R.string.tool_erase), R.drawable.selector_erase, TouchMode.TOUCH_REMOVE_POINTS));
        } else if (MODULE_RIPPLE_TYPES.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_continuous), R.drawable.selector_continuous, TouchMode.CONTINUOUS));
            controls.add(new UiControlItem(mContext.getString(R.string.string_bounce), R.drawable.selector_bounce, TouchMode.BOUNCE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_reverse), R.drawable.selector_reverse, TouchMode.REVERSE));
        } else if (MODULE_ANIMATE.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_motion), R.drawable.selector_ripple_motion_sequence, TouchMode.TOUCH_MOTION_SEQUENCE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_geometry), R.drawable.selector_geometry_point, TouchMode.TOUCH_MOTION_GEOMETRY));
            controls.add(new UiControlItem(mContext.getString(R.string.string_pin), R.drawable.selector_ripple_stabilize_point, TouchMode.TOUCH_STABILIZE_POINT));
            controls.add(new UiControlItem(mContext.getString(R.string.speed), R.drawable.selector_speed, TouchMode.TOUCH_SPEED));
            controls.add(new UiControlItem(mContext.getString(R.string.tool_erase), R.drawable.selector_erase, TouchMode.TOUCH_REMOVE_POINTS));
            controls.add(new UiControlItem(mContext.getString(R.string.mask), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_unmask), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_loop), R.drawable.selector_loop, TouchMode.LOOP));
        } else if (MODULE_AUDIO.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_change_music), R.drawable.ic_add_audio, TouchMode.TOUCH_ADD_MUSIC));
            // The second audio item reflects mSound at build time; the click handler relabels the
            // same index 1 later.
            if(mSound)
                controls.add(new UiControlItem(mContext.getString(R.string.string_sound_on), R.drawable.selector_volume_on, TouchMode.TOUCH_SOUND_ON));
            else
                controls.add(new UiControlItem(mContext.getString(R.string.string_sound_off), R.drawable.selector_volume_off, TouchMode.TOUCH_SOUND_OFF));

        } else if (MODULE_ADJUST.equalsIgnoreCase(module)) {
            // Adjust items use the FilterType constructor, so each has touchMode IGNORE and is
            // found through setSelectedFilter. setSelectedTouchMode(IGNORE) would stop at index 0,
            // brightness.
            controls.add(new UiControlItem(mContext.getString(R.string.string_brightness), R.drawable.selector_brightness, FilterType.BRIGHTNESS));
            controls.add(new UiControlItem(mContext.getString(R.string.string_contrast), R.drawable.selector_contrast, FilterType.CONTRAST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_exposure), R.drawable.selector_exposer, FilterType.EXPOSURE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_gamma), R.drawable.selector_gamma, FilterType.GAMMA));
            controls.add(new UiControlItem(mContext.getString(R.string.string_brush_warmth), R.drawable.selector_warmth, FilterType.WARMTH));
            controls.add(new UiControlItem(mContext.getString(R.string.string_tint), R.drawable.selector_tint, FilterType.TINT));
            controls.add(new UiControlItem(mContext.getString(R.string.string_hue), R.drawable.selector_hue, FilterType.HUE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_saturation), R.drawable.selector_saturation, FilterType.SATURATION));
            controls.add(new UiControlItem(mContext.getString(R.string.string_red), R.drawable.selector_red, FilterType.RED));
            controls.add(new UiControlItem(mContext.getString(R.string.string_green), R.drawable.selector_green, FilterType.GREEN));
            controls.add(new UiControlItem(mContext.getString(R.string.string_blue), R.drawable.selector_blue, FilterType.BLUE));


        } else if (MODULE_GLITCH.equalsIgnoreCase(module)) {
            // All glitch items share TOUCH_ADJUST, so setSelectedTouchMode(TOUCH_ADJUST) always
            // stops at the first match, index 0.
            controls.add(new UiControlItem(mContext.getString(R.string.string_brightness), R.drawable.selector_crt, TouchMode.TOUCH_ADJUST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_contrast), R.drawable.selector_grid, TouchMode.TOUCH_ADJUST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_exposure), R.drawable.selector_pixelise, TouchMode.TOUCH_ADJUST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_rgb), R.drawable.selector_rgb, TouchMode.TOUCH_ADJUST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_scan), R.drawable.selector_scan, TouchMode.TOUCH_ADJUST));
            controls.add(new UiControlItem(mContext.getString(R.string.string_vhs), R.drawable.selector_vhs, TouchMode.TOUCH_ADJUST));
        }

    }

    /**
     * Inflates the container layout and one item view per control, then applies the stored
     * selection. It reads controls, so initControlTools must have run first.
     */
    private void initUi() {
        int res = R.layout.view_ui_control;
        LinearLayout.LayoutParams lpChild;
        // Adjust mode wins over the item count. Otherwise more than three controls switch to a
        // horizontal scroll with content-width items, and three or fewer share the width equally
        // with weight 1. For example, the two brushonly items each take half of parentPanel.
        if (isAdjustMode()) {
            res = R.layout.view_adjust_scroll;
            lpChild = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else if (controls.size() > 3) {
            res = R.layout.view_horizontal_scroll;
            lpChild = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            res = R.layout.view_ui_control;
            lpChild = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lpChild.weight = 1f;
        }
        // With attachToRoot true, the layout is added under this view and this view is returned,
        // not the layout's own root.
        mViewReference = mInflater.inflate(res, this, true);
        if (bgColor != -1) {
            mViewReference.findViewById(R.id.llLayout).setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }
        parentPanel = mViewReference.findViewById(R.id.parentPanel);
        // Drops items from any previous build before new ones are added.
        parentPanel.removeAllViews();

        if (enableZoomView) {
            mViewReference.findViewById(R.id.btnZoom).setVisibility(VISIBLE);
            setZoomView(mViewReference.findViewById(R.id.btnZoom));
        } else {
            mViewReference.findViewById(R.id.btnZoom).setVisibility(GONE);
        }

        ImageView toolImage;
        TextView toolTitle;
        TextView proText;
        // Margins are converted from 20dp and 8dp to pixels once and set on the single lpChild
        // object that every item view receives.
        int margin_hori = Utils.dpToPx(mContext, 20);
        int margin_verti = Utils.dpToPx(mContext, 8);
        for (int i = 0; i < controls.size(); i++) {


            // Each item is inflated without a parent, given lpChild, and added to parentPanel at
            // the end of its pass.
            view = mInflater.inflate(R.layout.view_item_adjustment_filter_pro, null, false);
            lpChild.setMargins(margin_hori, margin_verti, margin_hori, margin_verti);
            view.setLayoutParams(lpChild);
            toolTitle = view.findViewById(R.id.toolTitle);
            toolImage = view.findViewById(R.id.toolImage);
            proText = view.findViewById(R.id.textPro);

            FontUtils.setFonts(mContext, CUSTOM_FONT_REGULAR, toolTitle);
            FontUtils.setFonts(mContext, CUSTOM_FONT_REGULAR, proText);

            toolTitle.setText(controls.get(i).name);
            toolTitle.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));

            toolImage.setImageDrawable(ContextCompat.getDrawable(mContext, controls.get(i).drawableId));


            // The pro label is hidden for every item.
            proText.setVisibility(GONE);

            // The view id is the index of its control item
            view.setId(i);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click makes this item current and reports it to the listener with
                    // isFromTouched true.
                    selectedIndex = view.getId();
                    TouchMode touchMode = controls.get(selectedIndex).touchMode;

                    changeSelection(true);
                    // changeSelection runs first, so if the listener stores a new value through
                    // setmSound during onTouchModeChanged, the second audio item shows that value
                    // afterwards.
                    if (MODULE_AUDIO.equalsIgnoreCase(module)) {
                        if (selectedIndex == 1) {
                            if (mSound) {
                                ((TextView) view.findViewById(R.id.toolTitle)).setText(R.string.string_sound_on);
                                ((ImageView) view.findViewById(R.id.toolImage)).setImageResource(R.drawable.selector_volume_on);
                            } else {
                                ((TextView) view.findViewById(R.id.toolTitle)).setText(R.string.string_sound_off);
                                ((ImageView) view.findViewById(R.id.toolImage)).setImageResource(R.drawable.selector_volume_off);
                            }
                        }
                    }
                }
            });
            parentPanel.addView(view);
        }
        // Syncs flags and listener with the stored selection once all items exist; on a first
        // build selectedIndex is -1, so zoom is reported with isFromTouched false.
        changeSelection(false);
    }


    /**
     * Fills the btnZoom view from a zoom item, fixes its width at 85dp and raises it by 24dp on
     * API 21 and later.
     */
    private void setZoomView(View v) {
        UiControlItem item = new UiControlItem(mContext.getString(R.string.string_cutout_zoom), R.drawable.selector_zoom_pan, TouchMode.TOUCH_ZOOM);
        int px = Utils.dpToPx(mContext, 85);
        LayoutParams layoutParams = new LayoutParams(px, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        int elevation = 24;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setElevation(Utils.dpToPx(mContext, elevation));
        }
        TextView toolTitle = v.findViewById(R.id.toolTitle);
        ImageView toolImage = v.findViewById(R.id.toolImage);


        toolTitle.setText(item.name);
        toolTitle.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
        toolImage.setImageDrawable(ContextCompat.getDrawable(mContext, item.drawableId));

        FontUtils.setFonts(mContext, CUSTOM_FONT_REGULAR, toolTitle);


        // The zoom state is read after toggling. Turning zoom on selects the zoom button with
        // isFromTouched true; TOUCH_ZOOM matches no list item, so the search leaves -1 and the
        // zoom branch runs. Turning zoom off changes nothing here.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBaseFilterView != null) {
                    mBaseFilterView.toggleZoom();
                }
                if (mBaseFilterView != null && mBaseFilterView.isZoomMode()) {
                    setSelectedTouchMode(TouchMode.TOUCH_ZOOM, true);
                }

            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The filter view is looked up only when the context is a BrinotoActivity. Otherwise
     * mBaseFilterView stays null, and zoom toggling and resetZoomView do nothing.
     */
    public void setParameters() {
        if (mContext instanceof BrinotoActivity) {
            // The current fragment is cast to EditFragment before the instanceof check runs.
            mFragment = ((EditFragment) ((BrinotoActivity) mContext).getCurrentFragment());
            if (mFragment != null && mFragment instanceof EditFragment) {
                mBaseFilterView = mFragment.getBaseFilterView();
            }
        }
    }

    public void setSelectedTouchMode(TouchMode touchMode) {
        setSelectedTouchMode(touchMode, false);
    }

    /**
     * Searches for the first control with the given mode, and no match leaves -1, which selects
     * zoom. For example, TOUCH_ZOOM in the motion module finds nothing and gives -1.
     */
    public void setSelectedTouchMode(TouchMode touchMode, boolean isFromTouched) {
        // -2 marks pan mode: neither zoom nor any tool is selected
        if (touchMode == TouchMode.TOUCH_PAN) {
            selectedIndex = -2;
        } else {
            selectedIndex = -1;
            for (int i = 0; i < controls.size(); i++) {
                if (touchMode == controls.get(i).touchMode) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        changeSelection(isFromTouched);
        // mViewReference is set only by initUi, so this call needs recreateViews to have run.
        mViewReference.invalidate();

    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Order matters: initUi chooses its layout from the size of controls and fills items from it,
     * so the list is rebuilt first.
     */
    public void recreateViews() {
        initControlTools();
        initUi();
    }

    public void proTextEnabled(boolean val) {
        proTextEnabled = val;
    }

    public void setEnableZoomView(boolean enableZoomView) {
        this.enableZoomView = enableZoomView;
    }

    /**
     * Every item built with a TouchMode keeps filterType FILTER_NONE. So FILTER_NONE in a
     * touch-mode module selects index 0, while a filter that matches no item falls back to -1, the
     * zoom button.
     */
    public void setSelectedFilter(FilterType filterType) {
        selectedIndex = -1;
        for (int i = 0; i < controls.size(); i++) {
            if (filterType == controls.get(i).filterType) {
                selectedIndex = i;
                break;
            }
        }
        changeSelection(false);
    }

    /**
     * Only compared against -1 in initUi, which then applies the app_default color resource to
     * llLayout.
     */
    public void setBgColor(int backgroundColor) {
        bgColor = backgroundColor;
    }

    /**
     * Called by changeSelection before a tool is reported; it has no effect when setParameters
     * found no filter view.
     */
    public void resetZoomView() {
        if (mBaseFilterView != null) {
            mBaseFilterView.setIsZoom(false);
        }
    }

    /**
     * Stores the index only; flags and the listener follow on the next changeSelection or
     * enableSelections.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setmSound(boolean sound){
        mSound = sound;
    }

    /**
     * One tool entry: label, drawable, and either a TouchMode or a FilterType. filterType defaults
     * to FILTER_NONE, and the FilterType constructor sets touchMode to IGNORE.
     */
    public static class UiControlItem {
        public String name;
        public UiControlItem(String name, int drawableId, TouchMode touchMode) {
            this.name = name;
            this.drawableId = drawableId;
            this.touchMode = touchMode;
        }

        public UiControlItem(String name, int drawableId,FilterType filterType){
            this(name,drawableId,TouchMode.IGNORE);
            this.filterType = filterType;
        }

        public int drawableId;
        public TouchMode touchMode;
        public FilterType filterType= FilterType.FILTER_NONE;
    }

    /**
     * Read only by initUi to choose the adjust scroll layout, so it must be set before
     * recreateViews.
     */
    public void setAdjustMode(boolean adjustMode) {
        isAdjustMode = adjustMode;
    }

    public boolean isAdjustMode() {
        return isAdjustMode;
    }
}
