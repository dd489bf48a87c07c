/*
 * Clickable text span that paints its text in a given color resource without an underline and
 * fills the background with a ripple color while marked pressed.
 */
package com.brinoto.managers;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

import com.brinoto.R;

public abstract class BrinotoClickableSpan extends ClickableSpan {

    private boolean mIsPressed;
    private int textColor;
    private Context mContext;

    public BrinotoClickableSpan(Context context, int textColor) {
        this.mContext = context;
        this.textColor = textColor;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // textColor is a color resource id, resolved through ContextCompat on every draw.
        ds.setColor(ContextCompat.getColor(mContext, textColor));
        ds.setUnderlineText(false);
        // Background color 0 is transparent, and setPressed shows only at the next redraw.
        ds.bgColor = mIsPressed ? ContextCompat.getColor(mContext, R.color.ripple_animation_color) : 0;
    }

}
