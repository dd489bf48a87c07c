/*
 * Runs when an overlay dialog closes: it pauses playback on the overlay view's layer view, then
 * for non-premium users applies, downloads or removes the overlay depending on the selected index
 * and view type, and finally refreshes whichever of the overlay view's adapters exist. All state
 * is read from package-visible fields of HorizOverlayView.
 */
package com.brinoto.view;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.login.LoginManager;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.view.stickers.Sticker;
import com.brinoto.view.stickers.Stickers;

class OverlayDismissListener implements DialogInterface.OnDismissListener {

    final int newPosition;
    final Stickers newStickers;
    final HorizOverlayView overlayView;

    OverlayDismissListener (HorizOverlayView overlayView, Stickers newStickers, int newPosition) {
        this.overlayView = overlayView;
        this.newStickers = newStickers;
        this.newPosition = newPosition;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // Playback is paused on every dismiss, before the premium check.
        overlayView.mLayerView.pausePlayback();

        // Premium users skip straight to the adapter refresh.
        if (!LoginManager.getInstance().isPremium()) {
            if (overlayView.mSelectedIndex >= 0) {
                // Together these checks require the view type to be OVERLAY and a non-null sticker
                // list; the sticker at newPosition is then applied.
                if (overlayView.viewType != GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT && overlayView.viewType != GPUImageOverlayFilter.VIEW_TYPE.APNG && overlayView.viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY && newStickers.getArrlistItem() != null) {
                    Sticker sticker = (Sticker) newStickers.getArrlistItem().get(newPosition);
                    // A sticker with no local path that is not premium is downloaded into the
                    // selected slot; otherwise its path is applied at once.
                    if (TextUtils.isEmpty(sticker.getPath()) && !sticker.isPremium()) {
                        overlayView.downloadOverlay(sticker, overlayView.mSelectedIndex, newStickers);
                    } else {
                        // The group position comes from the expandable list's index of the
                        // selected sticker when there is no expandable adapter, otherwise from the
                        // adapter's current group selection.
                        int position = (overlayView.mExpandableRecyclerAdapter == null) ? overlayView.mExpandableStickers.indexOf(overlayView.mSelectedSticker) : overlayView.mExpandableRecyclerAdapter.getCurrentGroupSelectedPosition();
                        overlayView.mLayerView.updateVideoLayer(overlayView.mLayerView.getCurrentLayer(), sticker.getPath(), sticker, overlayView.mSelectedIndex, position);
                    }
                }
            } else if (overlayView.mSelectedIndex == 0) {
                if (overlayView.viewType != GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT && overlayView.viewType != GPUImageOverlayFilter.VIEW_TYPE.APNG && overlayView.viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                    overlayView.mLayerView.resetOverlay();
                }
            } else {
                if (overlayView.viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                    overlayView.mLayerView.resetOverlay();
                } else if (overlayView.viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT || overlayView.viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
                    overlayView.deleteApngLayer();
                }
            }
        }
        // The expandable adapter is refreshed through a cast, so at runtime it must be a
        // RecyclerView.Adapter.
        if (overlayView.mExpandableRecyclerAdapter != null)
            ((RecyclerView.Adapter) overlayView.mExpandableRecyclerAdapter).notifyDataSetChanged();
        if (overlayView.mRecyclerAdapter != null) {
            overlayView.mRecyclerAdapter.notifyDataSetChanged();
        }
    }
}
