/*
 * Builds the crop screen's title bar by inflating actionbar_crop into this horizontal row, with
 * the title set in the semibold custom font and the cancel and confirm buttons wired to one shared
 * listener.
 */
package com.brinoto.actionbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.util.FontUtils;

/**
 * Title bar of the crop screen: cancel (btnCancel), the title, and confirm (btnTick); both buttons
 * go to the listener.
 */
public class CropActionBar extends LinearLayout {

    public CropActionBar(Context context, String title, View.OnClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.actionbar_crop, this, true);
        TextView titleView = findViewById(R.id.actionbarTitle);
        titleView.setText(title);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
        // The listener receives the clicked view, so it can tell cancel from confirm by its id.
        findViewById(R.id.btnCancel).setOnClickListener(listener);
        findViewById(R.id.btnTick).setOnClickListener(listener);
    }
}
