package com.brinoto.actionbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.util.FontUtils;

/**
 * Title bar of the photo picker home. Its button (btnSettings, handled by the listener) opens the
 * settings on a first launch; on a later launch the picker was opened from the editor, and the
 * button closes it, so it shows a close icon.
 */
public class ActionBarHome extends LinearLayout {

    public ActionBarHome(Context context, View.OnClickListener listener, boolean isFirstLaunch) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.actionbar_home, this, true);
        TextView titleView = findViewById(R.id.actionbarTitle);
        titleView.setText(R.string.app_name);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
        ImageView settings = findViewById(R.id.btnSettings);
        if (!isFirstLaunch) {
            settings.setImageResource(R.drawable.abc_ic_clear_material);
        }
        settings.setOnClickListener(listener);
    }
}
