package com.brinoto.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class FontUtils {

    public static Typeface getBrinotoRegularTypeface() {

        Typeface typeface = null;

        return typeface;
    }

    public static void setRegularFont(Context context, int resId, TextView... textView) {
    }

    public static void setFont(Context context, int resId, TextView... textView) {
    }

    public static void setFont(Context context, Fonts fonts, TextView... textView) {
    }

    public static void setBoldFont(Context context, int resId, TextView... textView) {
    }

    public static void setSemiBoldFont(Context context, int resId, TextView... textView) {
    }

    public static void setLightFont(Context context, int resId, TextView... textView) {
    }

    public static void setMarcellusRegularFont(Context context, int resId, TextView... textView) {
    }

    public static void setFonts(Context context, View rootView) {
    }

    public static void setFonts(Context context, Fonts fonts, View rootView) {

    }

    /**
     * The font choices accepted by the setFont and setFonts overloads that take a Fonts argument.
     */
    public enum Fonts {
        /**
         * Constants are matched by name, so renaming one changes every caller that passes it.
         */
        CUSTOM_FONT_BOLD, CUSTOM_FONT_LIGHT, CUSTOM_FONT_REGULAR, CUSTOM_FONT_SEMIBOLD, BRINOTO_FONT_REGULAR
    }
}
