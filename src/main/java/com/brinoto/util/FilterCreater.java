/*
 * Builds option catalogs as Filters groups: daily filters, adjustment sliders, blend modes and
 * animations, with every label read from the Context's resources. It also maps string ids back to
 * filter and animation types. Each builder makes a fresh Filters and a fresh list on every call,
 * adds entries in a fixed order and attaches the list with setFilterList, so nothing is cached or
 * shared between calls. Neither id lookup returns null: unmatched ids fall back to the matching
 * none type.
 */
package com.brinoto.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brinoto.R;
import com.brinoto.features.BaseFilter;
import com.brinoto.models.Filters;

import java.util.ArrayList;

/**
 * This class provides BaseFilter types and modes
 */
public class FilterCreater extends BaseFilter {

    /**
     * Get the daily filter options such as Vivid, Vinci, Nostalgia, Noir etc.
     */
    public static Filters getDailyOptions(Context context) {

        // The context must be non-null. Every label below is resolved through this Resources at
        // call time, so the strings follow the configuration current at that moment.
        Resources res = context.getResources();

        // Group header with type FilterType.filter; the same string is passed as both text
        // arguments.
        Filters filters = new Filters(FilterType.filter, res.getString(R.string.string_filter), res.getString(R.string.string_filter));

        // Twenty entries follow, each using one string for both text arguments, as the header
        // does. FILTER_NONE is added first, so position 0 is the no-filter choice.
        ArrayList<Filters.Filter> mainFilters = new ArrayList<Filters.Filter>();

        mainFilters.add(new Filters.Filter(FilterType.FILTER_NONE, res.getString(R.string.string_none), res.getString(R.string.string_none)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_VIVID, res.getString(R.string.string_vivid), res.getString(R.string.string_vivid)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_VINCI, res.getString(R.string.string_vinci), res.getString(R.string.string_vinci)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_NOSTALGIA, res.getString(R.string.string_nostalgia), res.getString(R.string.string_nostalgia)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_GRUNGE, res.getString(R.string.string_grunge), res.getString(R.string.string_grunge)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_LOMO, res.getString(R.string.string_lomo), res.getString(R.string.string_lomo)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_CLASSIC, res.getString(R.string.string_classic), res.getString(R.string.string_classic)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_NOIR, res.getString(R.string.string_noir), res.getString(R.string.string_noir)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_MORNING, res.getString(R.string.string_morning), res.getString(R.string.string_morning)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_MEMORY, res.getString(R.string.string_memory), res.getString(R.string.string_memory)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_POSTCARD, res.getString(R.string.string_postcard), res.getString(R.string.string_postcard)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_MARS, res.getString(R.string.string_mars), res.getString(R.string.string_mars)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_COLD, res.getString(R.string.string_cold), res.getString(R.string.string_cold)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_BLEACH, res.getString(R.string.string_bleach), res.getString(R.string.string_bleach)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_CLARITY, res.getString(R.string.string_clarity), res.getString(R.string.string_clarity)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_BNW_NORMAL, res.getString(R.string.string_bnw), res.getString(R.string.string_bnw)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_BNW_DRAMA, res.getString(R.string.string_drama), res.getString(R.string.string_drama)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_DARK, res.getString(R.string.string_dark), res.getString(R.string.string_dark)));
        mainFilters.add(new Filters.Filter(FilterType.FILTER_SUNLIT, res.getString(R.string.string_sunlit), res.getString(R.string.string_sunlit)));
        // FILTER_NATURE closes the list. getFilterTypeByID maps numeric ids onto these same types.
        // Ids "1" to "11" match list positions; for example, "4" gives FILTER_GRUNGE, which sits
        // at index 4 here.
        mainFilters.add(new Filters.Filter(FilterType.FILTER_NATURE, res.getString(R.string.string_nature), res.getString(R.string.string_nature)));

        // The list is attached only after it is filled, and this method keeps no reference to it
        // afterward.
        filters.setFilterList(mainFilters);

        return filters;
    }

    /**
     * Get adjustment options such as Brightness, Contrast, Exposure, Gamma, Warmth,
     * Tint, Hue, Saturation and the Red, Green and Blue channels.
     */
    public static Filters getAdjustmentFilterModes(Context context) {

        Resources res = context.getResources();

        // The header uses FilterType.ADJUSTMENT and repeats string_adjustments for both text
        // arguments.
        Filters filters = new Filters(FilterType.ADJUSTMENT, res.getString(R.string.string_adjustments), res.getString(R.string.string_adjustments));

        // Eleven slider entries follow. Unlike the daily list, each uses the four-argument Filter
        // constructor, and every entry passes the same R.drawable.progress_drawable as its
        // drawable.
        ArrayList<Filters.Filter> filterModes = new ArrayList<Filters.Filter>();

        filterModes.add(new Filters.Filter(FilterType.BRIGHTNESS, res.getString(R.string.string_brightness), R.drawable.progress_drawable, res.getString(R.string.string_brightness)));
        filterModes.add(new Filters.Filter(FilterType.CONTRAST, res.getString(R.string.string_contrast), R.drawable.progress_drawable, res.getString(R.string.string_contrast)));
        filterModes.add(new Filters.Filter(FilterType.EXPOSURE, res.getString(R.string.string_exposure), R.drawable.progress_drawable, res.getString(R.string.string_exposure)));
        filterModes.add(new Filters.Filter(FilterType.GAMMA, res.getString(R.string.string_gamma), R.drawable.progress_drawable, res.getString(R.string.string_gamma)));
        filterModes.add(new Filters.Filter(FilterType.WARMTH, res.getString(R.string.string_brush_warmth), R.drawable.progress_drawable, res.getString(R.string.string_brush_warmth)));
        filterModes.add(new Filters.Filter(FilterType.TINT, res.getString(R.string.string_tint), R.drawable.progress_drawable, res.getString(R.string.string_tint)));
        filterModes.add(new Filters.Filter(FilterType.HUE, res.getString(R.string.string_hue), R.drawable.progress_drawable, res.getString(R.string.string_hue)));
        filterModes.add(new Filters.Filter(FilterType.SATURATION, res.getString(R.string.string_saturation), R.drawable.progress_drawable, res.getString(R.string.string_saturation)));
        filterModes.add(new Filters.Filter(FilterType.RED, res.getString(R.string.string_red), R.drawable.progress_drawable, res.getString(R.string.string_red)));
        filterModes.add(new Filters.Filter(FilterType.GREEN, res.getString(R.string.string_green), R.drawable.progress_drawable, res.getString(R.string.string_green)));
        filterModes.add(new Filters.Filter(FilterType.BLUE, res.getString(R.string.string_blue), R.drawable.progress_drawable, res.getString(R.string.string_blue)));

        filters.setFilterList(filterModes);

        return filters;
    }

    /**
     * Get blend modes such as Normal, Screen, Multiply, Overlay, Lighten, Darken etc.
     */
    public static Filters getBlendFilterModes(Context context) {

        Resources res = context.getResources();

        // The header's second text comes from the ga_blend resource rather than the label
        // resource. Each of the eight entries below does the same with its own ga_blend_ string,
        // so when adding a mode, keep its label and ga_ string paired.
        Filters filters = new Filters(FilterType.BLEND, res.getString(R.string.string_blend), res.getString(R.string.ga_blend));

        ArrayList<Filters.Filter> filterModes = new ArrayList<Filters.Filter>();
        // BLEND_NORMAL is added first, followed by the other seven modes in the fixed order below.
        filterModes.add(new Filters.Filter(FilterType.BLEND_NORMAL, res.getString(R.string.string_blend_normal), res.getString(R.string.ga_blend_normal)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_SCREEN, res.getString(R.string.string_blend_screen), res.getString(R.string.ga_blend_screen)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_MULTIPLY, res.getString(R.string.string_blend_multiply), res.getString(R.string.ga_blend_multiply)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_OVERLAY, res.getString(R.string.string_blend_overlay), res.getString(R.string.ga_blend_overlay)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_SOFTLIGHT, res.getString(R.string.string_blend_softlight), res.getString(R.string.ga_blend_softlight)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_HARDLIGHT, res.getString(R.string.string_blend_hardlight), res.getString(R.string.ga_blend_hardlight)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_LIGHTEN, res.getString(R.string.string_blend_lighten), res.getString(R.string.ga_blend_lighten)));
        filterModes.add(new Filters.Filter(FilterType.BLEND_DARKEN, res.getString(R.string.string_blend_darken), res.getString(R.string.ga_blend_darken)));

        filters.setFilterList(filterModes);

        return filters;
    }

    /**
     * Get different animations types such as Shift, Shake, Glitch, Rotate, Blur etc.
     */
    public static Filters getAnimationModes(Context context) {

        Resources res = context.getResources();

        Filters filters = new Filters(FilterType.BLEND, res.getString(R.string.string_blend), res.getString(R.string.ga_blend));

        ArrayList<Filters.Filter> filterModes = new ArrayList<Filters.Filter>();

        // Thirteen entries follow, each with its own selector drawable. The list order (None, four
        // shifts, Zoom, Shake, Glitch, Rotate, Blur, Droplet, Pixelize, Warp) is not the id order
        // used in getFilterAnimationTypeByID.
        filterModes.add(new Filters.Filter(FilterType.ANIM_NONE, res.getString(R.string.string_none),
                R.drawable.ic_none_selector, res.getString(R.string.ga_blend_normal)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_SHIFT1, res.getString(R.string.string_shift1),
                R.drawable.ic_animation_shift1_selector, res.getString(R.string.ga_blend_overlay)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_SHIFT2, res.getString(R.string.string_shift2),
                R.drawable.ic_animation_shift2_selector, res.getString(R.string.ga_blend_overlay)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_SHIFT3, res.getString(R.string.string_shift3),
                R.drawable.ic_animation_shift3_selector, res.getString(R.string.ga_blend_overlay)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_SHIFT4, res.getString(R.string.string_shift4),
                R.drawable.ic_animation_shift4_selector, res.getString(R.string.ga_blend_overlay)));

        // Six entries pass a trailing true: this one and Shake, Glitch, Droplet, Pixelize and
        // Warp. The other seven use the four-argument constructor.
        filterModes.add(new Filters.Filter(FilterType.ANIM_ZOOM, res.getString(R.string.string_cutout_zoom),
                R.drawable.ic_animation_zoom_selector, res.getString(R.string.ga_blend_screen),true));

        filterModes.add(new Filters.Filter(FilterType.ANIM_SHAKE, res.getString(R.string.string_shake),
                R.drawable.ic_animation_shake_selector, res.getString(R.string.ga_blend_multiply),true));

        filterModes.add(new Filters.Filter(FilterType.ANIM_GLITCH, res.getString(R.string.string_glitch),
                R.drawable.ic_animation_glitch_selector, res.getString(R.string.ga_blend_overlay),true));

        filterModes.add(new Filters.Filter(FilterType.ANIM_ROTATE, res.getString(R.string.string_rotate),
                R.drawable.ic_animation_rotate_selector, res.getString(R.string.ga_blend_overlay)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_BLUR, res.getString(R.string.string_blur),
                R.drawable.ic_animation_blur_selector, res.getString(R.string.ga_blend_overlay)));

        filterModes.add(new Filters.Filter(FilterType.ANIM_DROPLET, res.getString(R.string.string_droplet),
                R.drawable.ic_animation_droplet_selector, res.getString(R.string.ga_blend_overlay),true));

        filterModes.add(new Filters.Filter(FilterType.ANIM_PIXELZE, res.getString(R.string.string_pixelize),
                R.drawable.ic_animation_pixelize_selector, res.getString(R.string.ga_blend_overlay),true));

        filterModes.add(new Filters.Filter(FilterType.ANIM_WARP, res.getString(R.string.string_warp),
                R.drawable.ic_animation_warp_selector, res.getString(R.string.ga_blend_overlay),true));

        // As in the other builders, the list is attached whole after all adds and the group is
        // returned to the caller.
        filters.setFilterList(filterModes);
        return filters;
    }

    /**
     * Get animation FilterType by filterId
     * @param filterId id of the animation
     * @return animation FilterType, NotNull
     */
    public static FilterType getFilterAnimationTypeByID(String filterId) {
        // A switch on a String compares with equals, so ids must match exactly: " 5" or "05" fall
        // through to ANIM_NONE. A null filterId throws NullPointerException from the switch
        // itself.
        switch (filterId) {
            case "1":
                return FilterType.ANIM_SHIFT1;
            case "2":
                return FilterType.ANIM_SHIFT2;
            case "3":
                return FilterType.ANIM_SHIFT3;
            case "4":
                return FilterType.ANIM_SHIFT4;
            // Ids are not list positions. "5" returns ANIM_ROTATE, which is index 8 in
            // getAnimationModes, while index 5 there is ANIM_ZOOM.
            case "5":
                return FilterType.ANIM_ROTATE;
            case "6":
                return FilterType.ANIM_BLUR;
            case "7":
                return FilterType.ANIM_DROPLET;
            case "8":
                return FilterType.ANIM_ZOOM;
            case "9":
                return FilterType.ANIM_SHAKE;
            case "10":
                return FilterType.ANIM_GLITCH;
            case "11":
                return FilterType.ANIM_WARP;
            case "12":
                return FilterType.ANIM_PIXELZE;
            // Any other id, including "" and "0", yields ANIM_NONE, so a non-null id always
            // produces a usable type.
            default:
                return FilterType.ANIM_NONE;
        }
    }

    /**
     * Get FilterType by filterId
     * @param filterId id of the filter
     * @return FilterType, NotNull
     */
    public static FilterType getFilterTypeByID(String filterId) {
        // TextUtils.isEmpty is true for both null and "", so this guard returns before the switch,
        // which would otherwise throw NullPointerException on null.
        if (TextUtils.isEmpty(filterId)) {
            return FilterType.FILTER_NONE;
        }
        // Worked example: "7" returns FILTER_NOIR. " 7" matches no case, because the comparison is
        // exact, and falls to FILTER_NONE.
        switch (filterId) {
            case "1":
                return FilterType.FILTER_VIVID;
            case "2":
                return FilterType.FILTER_VINCI;
            case "3":
                return FilterType.FILTER_NOSTALGIA;
            case "4":
                return FilterType.FILTER_GRUNGE;
            case "5":
                return FilterType.FILTER_LOMO;
            case "6":
                return FilterType.FILTER_CLASSIC;
            case "7":
                return FilterType.FILTER_NOIR;
            case "8":
                return FilterType.FILTER_MORNING;
            case "9":
                return FilterType.FILTER_MEMORY;
            case "10":
                return FilterType.FILTER_POSTCARD;
            case "11":
                return FilterType.FILTER_MARS;
            case "13":
                return FilterType.FILTER_COLD;
            case "14":
                return FilterType.FILTER_BLEACH;
            case "15":
                return FilterType.FILTER_CLARITY;
            case "16":
                return FilterType.FILTER_BNW_NORMAL;
            case "17":
                return FilterType.FILTER_BNW_DRAMA;
            case "18":
                return FilterType.FILTER_DARK;
            case "19":
                return FilterType.FILTER_SUNLIT;
            case "20":
                return FilterType.FILTER_NATURE;
            // Any unmatched id, such as "21" or "abc", maps to FILTER_NONE rather than null.
            default:
                return FilterType.FILTER_NONE;
        }
    }
}
