/*
 * Overlays a numeric percentage label on a CircularProgressBar inside a FrameLayout, with both
 * children centred in the same frame. Max and progress calls go straight to the circular bar. The
 * label is rewritten only when that bar reports a change through the listener this view registers
 * on it during init.
 */
package com.brinoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinoto.R;

public class BrinotoProgressBar extends FrameLayout implements CircularProgressBar.OnProgressChangeListener {
    private CircularProgressBar mCircularProgressBar;
    private TextView mRateText;
    private boolean mDisableText = false;

    public BrinotoProgressBar(Context context) {
        super(context);
        init(context);
    }

    public BrinotoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCircularProgressBar = new CircularProgressBar(getContext());
        addView(mCircularProgressBar);
        // One LayoutParams instance is shared by both children, so both get wrap-content size and
        // centre gravity.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mCircularProgressBar.setLayoutParams(params);

        mRateText = new TextView(getContext());
        addView(mRateText);
        mRateText.setLayoutParams(params);
        mRateText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The field is still false when init runs, so the label always starts visible; only
        // setmDisableText can hide it.
        mRateText.setVisibility(mDisableText ? GONE : VISIBLE);
        // This generic colour is replaced at the end of init by the theme colour, through
        // setTextColor.
        mRateText.setTextColor(ContextCompat.getColor(context, R.color.generic_text_color));
        mRateText.setTextSize(12.0f);
        mCircularProgressBar.setOnProgressChangeListener(this);
        mCircularProgressBar.setPrimaryColor(ContextCompat.getColor(context, R.color.brinoto_theme_color));
        mRateText.setText(String.valueOf(0));
        setTextColor(ContextCompat.getColor(context, R.color.brinoto_theme_color));
    }

    public CircularProgressBar getCircularProgressBar() {
        return mCircularProgressBar;
    }

    public boolean ismDisableText() {
        return mDisableText;
    }

    @Override
    public void onChange(int duration, int max, float value) {
        // value is read as a fraction: 0.456 becomes 45.6, which is truncated to 45, so the label
        // never shows decimals.
        mRateText.setText(String.valueOf((int) (value * 100)));
    }

    public void setMax(int max) {
        mCircularProgressBar.setMax(max);

    }

    public void setProgress(int progress) {
        mCircularProgressBar.setProgress(progress);

    }

    public void setTextColor(int primaryColor) {
        mRateText.setTextColor(primaryColor);

    }

    public void setTextSize(float textSize) {
        mRateText.setTextSize(textSize);
    }

    public void setmDisableText(boolean mDisableText) {
        this.mDisableText = mDisableText;
        if (mRateText != null) {
            // GONE rather than INVISIBLE, so a disabled label takes no space in the frame.
            mRateText.setVisibility(mDisableText ? GONE : VISIBLE);
        }
    }
}
