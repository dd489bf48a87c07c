/*
 * Static helper for sticker store data. validateCache asks BaseApplication to remove a key from
 * its cache when the flag is true, and does nothing when the flag is false.
 */
package com.brinoto.view.stickers;

import com.android.volley.Response;
import com.brinoto.application.BaseApplication;
import com.brinoto.view.AddStickerStoreDialogFrament;

public class StickersInventory {
    public static void getOverlays(AddStickerStoreDialogFrament frag, AddStickerStoreDialogFrament frag1, boolean cacheSkip) {
    }

    public static void getStickers(Response.Listener<StickersList> listener, Response.ErrorListener errorListener, boolean cacheSkip) {
    }
    public static void getAnimatedStickers(Response.Listener<StickersList> listener, Response.ErrorListener errorListener, boolean cacheSkip) {
    }
    public static void validateCache(String key, boolean b) {
        if( b) BaseApplication.getInstance().removeCache(key);
    }
}
