/*
 * Provides a dialog without a title bar in two forms. One is a confirm dialog on the base layout,
 * whose cancel and OK buttons call the listener and then dismiss. The other is a dialog on a
 * caller-given layout, whose optional title and progress text get the custom font. resetProgress
 * works only with views found in the current layout, so it suits the second form.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.util.FontUtils;

public class DialogView extends Dialog {
    private static final int layoutResID = R.layout.base_layout_dialog;
    private String title = null;
    private Context mContext = null;
    private View negativeButton = null;
    private View positiveButton = null;
    /**
     * Must be non-null when a button is clicked, because both click handlers call it without a
     * check.
     */
    private Interfaces.OnChangeListener mOnButtonClickListener;

    public DialogView(Context context, String msg, Interfaces.OnChangeListener onButtonClickListener) {
        super(context);
        this.mContext = context;
        this.title = msg;
        this.mOnButtonClickListener = onButtonClickListener;


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        this.negativeButton = this.findViewById(R.id.dialog_button_cancel);
        this.positiveButton = this.findViewById(R.id.dialog_button_ok);
        init();
    }

    /**
     * The layoutResID parameter shadows the static field, so the caller's layout is used. No
     * buttons or listener are set up, and getPositiveButton returns null for this form.
     */
    public DialogView(Context context, String msg, int layoutResID) {
        super(context);
        this.mContext = context;
        this.title = msg;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        // The title view stays hidden unless the layout has it and the message is non-empty.
        if (this.findViewById(R.id.title) != null && !TextUtils.isEmpty(title)) {
            TextView textView = this.findViewById(R.id.title);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{textView});
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
        }
        if (this.findViewById(R.id.tvProgress) != null) {
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    new TextView[]{(TextView) this.findViewById(R.id.tvProgress)});
        }
    }

    private void init() {
        // An empty or null message keeps the layout's default header text.
        if (!TextUtils.isEmpty(this.title)) {
            ((TextView) this.findViewById(R.id.dialog_header_text)).setText(title);
        }

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's state.
                mOnButtonClickListener.onCrossPressed();
                dismiss();
            }
        });
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnButtonClickListener.onTickPressed();
                dismiss();
            }
        });
    }

    /**
     * Starts a new stage in a progress dialog: shows the title (for example "saving") and puts
     * the percentage back to 0. Views the layout lacks are skipped.
     */
    public void resetProgress(String title) {
        this.title = title;
        TextView titleView = this.findViewById(R.id.title);
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        ProgressBar progressBar = this.findViewById(R.id.percentProgress);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        TextView progressText = this.findViewById(R.id.tvProgress);
        if (progressText != null) {
            progressText.setText("0%");
        }
    }


    /**
     * The cast assumes the OK view in the base layout is a Button.
     */
    public Button getPositiveButton() {
        return (Button) this.positiveButton;
    }
}
