/*
 * Click handler that closes the alert dialog it was given whenever the view it is attached to is
 * tapped; the overlay view is only stored.
 */
package com.brinoto.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DialogDismissClickListener implements View.OnClickListener {

    final AlertDialog preferenceDialog;
    final HorizOverlayView overlayView;

    DialogDismissClickListener(HorizOverlayView overlayView, AlertDialog preferenceDialog) {
        this.overlayView = overlayView;
        this.preferenceDialog = preferenceDialog;
    }

    @Override
    public void onClick(View view) {
        preferenceDialog.dismiss();
    }
}
