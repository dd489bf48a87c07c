package com.brinoto.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.EnumMap;
import java.util.Map;

/**
 * Applies the app's typefaces. The Fonts constants are font files under assets/fonts/, loaded once
 * and cached; the int overloads take a font resource (R.font.*).
 */
public class FontUtils {
    private static final Map<Fonts, Typeface> sTypefaces = new EnumMap<>(Fonts.class);

    /**
     * Returns the BRINOTO_FONT_REGULAR typeface once any call has loaded it, else null.
     */
    public static Typeface getBrinotoRegularTypeface() {
        synchronized (sTypefaces) {
            return sTypefaces.get(Fonts.BRINOTO_FONT_REGULAR);
        }
    }

    /**
     * Applies the font resource resId, normal weight.
     */
    public static void setRegularFont(Context context, int resId, TextView... textView) {
        apply(weighted(context, resId, 400), textView);
    }

    /**
     * Applies the font resource resId as it is.
     */
    public static void setFont(Context context, int resId, TextView... textView) {
        apply(ResourcesCompat.getFont(context, resId), textView);
    }

    /**
     * Applies the given app font to each non-null view.
     */
    public static void setFont(Context context, Fonts fonts, TextView... textView) {
        apply(getTypeface(context, fonts), textView);
    }

    /**
     * Applies the font resource resId, bold.
     */
    public static void setBoldFont(Context context, int resId, TextView... textView) {
        apply(weighted(context, resId, 700), textView);
    }

    /**
     * Applies the font resource resId, semi-bold.
     */
    public static void setSemiBoldFont(Context context, int resId, TextView... textView) {
        apply(weighted(context, resId, 600), textView);
    }

    /**
     * Applies the font resource resId, light.
     */
    public static void setLightFont(Context context, int resId, TextView... textView) {
        apply(weighted(context, resId, 300), textView);
    }

    /**
     * Applies the Marcellus font resource resId at its regular weight.
     */
    public static void setMarcellusRegularFont(Context context, int resId, TextView... textView) {
        setRegularFont(context, resId, textView);
    }

    /**
     * Applies the regular app font to every TextView in rootView's tree.
     */
    public static void setFonts(Context context, View rootView) {
        setFonts(context, Fonts.CUSTOM_FONT_REGULAR, rootView);
    }

    /**
     * Applies the given app font to every TextView in rootView's tree (rootView included).
     */
    public static void setFonts(Context context, Fonts fonts, View rootView) {
        if (rootView == null) {
            return;
        }
        Typeface typeface = getTypeface(context, fonts);
        applyToTree(typeface, rootView);
    }

    private static void applyToTree(Typeface typeface, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToTree(typeface, group.getChildAt(i));
            }
        }
    }

    private static Typeface getTypeface(Context context, Fonts fonts) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(fonts);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fonts.mAssetPath);
                sTypefaces.put(fonts, typeface);
            }
            return typeface;
        }
    }

    private static Typeface weighted(Context context, int resId, int weight) {
        Typeface family = ResourcesCompat.getFont(context, resId);
        if (family == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Typeface.create(family, weight, false);
        }
        return Typeface.create(family, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
    }

    private static void apply(Typeface typeface, TextView... textViews) {
        if (typeface == null || textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * The font choices accepted by the setFont and setFonts overloads that take a Fonts argument.
     */
    public enum Fonts {
        /**
         * Constants are matched by name, so renaming one changes every caller that passes it.
         */
        CUSTOM_FONT_BOLD("fonts/custom_bold.ttf"),
        CUSTOM_FONT_LIGHT("fonts/custom_light.ttf"),
        CUSTOM_FONT_REGULAR("fonts/custom_regular.ttf"),
        CUSTOM_FONT_SEMIBOLD("fonts/custom_semibold.ttf"),
        BRINOTO_FONT_REGULAR("fonts/brinoto_regular.ttf");

        private final String mAssetPath;

        Fonts(String assetPath) {
            mAssetPath = assetPath;
        }
    }
}
