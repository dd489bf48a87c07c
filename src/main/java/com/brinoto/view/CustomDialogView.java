/*
 * Builds an untitled progress dialog in code that the user cannot cancel: a padded white row
 * holding an indeterminate spinner and a message. The constructor creates the text view before
 * calling setMessage, and callers can later use setMessage to change the text.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog without a title: a spinner with a message beside it. It cannot be cancelled by
 * the user; the owner dismisses it when the work is done.
 */
public class CustomDialogView extends Dialog {

    private final TextView mMessageView;

    public CustomDialogView(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        // 16 dp in pixels, used around the row and between the spinner and the text; for example,
        // a density of 2.0 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        mMessageView.setTextColor(Color.DKGRAY);
        layout.addView(mMessageView);
        // This call needs mMessageView assigned first, because setMessage writes into it.
        setMessage(message);

        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background means only the row's own white background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }
}
