package com.android.volley;

/**
 * Kinds of downloaded content. Each name is the cache sub-folder of its files
 * (SDCardManager.getFile/getPath).
 */
public class UrlTypes {

    /**
     * Ordinal-sensitive: a feed product's primaryCategoryId is an index into values()
     * (Stickers.getType()), and the feed categories 3 to 6 are audio, overlays, APNG and animated
     * stickers (RippleOverlayView.getProductsWithDetails). Append new kinds at the end only.
     */
    public enum TYPE {
        frame,
        sticker,
        video,
        audio,
        overlay,
        apng,
        animated_sticker
    }
}
