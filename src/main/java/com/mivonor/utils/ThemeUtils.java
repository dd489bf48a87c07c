/*
 * Each getter returns a fixed ARGB int. Several share the four constants, so changing GOLD
 * recolours both the agreement link and the buy button.
 */
package com.mivonor.utils;

import android.graphics.Color;

/**
 * Colours of the mivonor pages (about, settings, VIP), as ARGB ints: a light theme with a gold
 * VIP accent.
 */
public class ThemeUtils {
    /**
     * These are parsed once at class load; in the #AARRGGBB form, the leading FF makes the colour
     * fully opaque.
     */
    private static final int GOLD = Color.parseColor("#FFD6A45C");
    private static final int DARK_TEXT = Color.parseColor("#FF333333");
    private static final int GREY_TEXT = Color.parseColor("#FF999999");
    private static final int LIGHT_LINE = Color.parseColor("#FFEEEEEE");

    /**
     * Unlike the constants, this getter, the price getter and the selected-card getter parse their
     * string on each call; the value is the same every time.
     */
    public static int getBackgroundColor() {
        return Color.parseColor("#FFF5F5F5");
    }

    public static int getTextColor() {
        return DARK_TEXT;
    }

    public static int getDividerColor() {
        return LIGHT_LINE;
    }

    /**
     * The settings items and the unselected VIP card both use Color.WHITE.
     */
    public static int getSettingsItemBackground() {
        return Color.WHITE;
    }

    public static int getSettingsDividerColor() {
        return LIGHT_LINE;
    }

    public static int getVipCardPriceTextColor() {
        return Color.parseColor("#FFE5483E");
    }

    public static int getVipCardDescTextColor() {
        return GREY_TEXT;
    }

    public static int getVipCardSelectedBackgroundColor() {
        return Color.parseColor("#FFFFF3E0");
    }

    public static int getVipCardNormalBackgroundColor() {
        return Color.WHITE;
    }

    public static int getVipAgreeAgreementTextColor() {
        return GREY_TEXT;
    }

    public static int getVipAgreeAgreementLinkTextColor() {
        return GOLD;
    }

    public static int getVipRightDescTextColor() {
        return GREY_TEXT;
    }

    public static int getBuyTipTextColor() {
        return GREY_TEXT;
    }

    /**
     * The buy button is gold with white text, in the same gold as the agreement link.
     */
    public static int getVipBuyButtonBackground() {
        return GOLD;
    }

    public static int getVipBuyButtonTextColor() {
        return Color.WHITE;
    }
}
