package com.brinoto.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.util.FontUtils;

/**
 * Title bar of a page: a back button, which works like the system back key of the hosting
 * activity, and the title.
 */
public class ActionBarGeneric extends LinearLayout {

    public ActionBarGeneric(Context context, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.actionbar_back_title, this, true);
        TextView titleView = findViewById(R.id.actionbarTitle);
        titleView.setText(title);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
        findViewById(R.id.actionbarBack).setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        });
    }
}
