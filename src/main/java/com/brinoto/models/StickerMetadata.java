package com.brinoto.models;

import com.brinoto.view.stickers.Stickers;

/**
 * The sticker group picked in the overlay panel and the position of the picked item, kept while
 * its download runs.
 */
public class StickerMetadata {
    private int mPosition;
    private Stickers mStickers;

    public StickerMetadata(int position, Stickers stickers) {
        mPosition = position;
        mStickers = stickers;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setStickers(Stickers stickers) {
        mStickers = stickers;
    }

    public Stickers getStickers() {
        return mStickers;
    }
}
