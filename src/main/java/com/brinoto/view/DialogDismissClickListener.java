package com.brinoto.view;

import android.view.View;

import androidx.appcompat.app.c_2;

/**
 * Dismisses the dialog it was built with whenever the view it is attached to is clicked.
 */
class DialogDismissClickListener implements View.OnClickListener {

    final c_2 preferenceDialog;
    final HorizOverlayView overlayView;

    DialogDismissClickListener(HorizOverlayView overlayView, c_2 preferenceDialog) {
        this.overlayView = overlayView;
        this.preferenceDialog = preferenceDialog;
    }

    @Override
    public void onClick(View view) {
        preferenceDialog.dismiss();
    }
}
