package com.brinoto.view.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Horizontal row of the editor's control buttons (the {@code controlButtons} bar of the motion
 * filter menu). LinearLayout's default orientation, horizontal, is kept.
 */
public class UiControlButtons extends LinearLayout {

    public UiControlButtons(Context context) {
        this(context, null);
    }

    public UiControlButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code it centres its buttons; from XML the layout's own gravity stands.
        if (attrs == null) {
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
