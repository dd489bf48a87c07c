package com.brinoto.view.sliderbox;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.view.customviews.LockedSeekBar;

/**
 * Slider panel for a brush setting: a row with cancel, the title and done, over a seek bar from 1
 * to the given max. Nothing in it is locked. Cancel and done go to the change listener; the seek
 * bar's drags and release go to the seek bar listeners.
 */
public class GenericSliderBox {

    private final Context mContext;
    private String mTitle;
    private int mProgress;
    private LockedSeekBar.OnSeekbarChangeListener mChangeListener;
    private LockedSeekBar.OnSeekbarFinalValueListener mFinalValueListener;
    private Interfaces.OnChangeListener mButtonListener;

    /**
     * The fragment is the page that shows the panel; the view is built from the context.
     */
    public GenericSliderBox(Context context, Fragment fragment) {
        mContext = context;
    }

    public void setParametersForBrushSlider(String title, int progress,
                                            LockedSeekBar.OnSeekbarChangeListener changeListener,
                                            LockedSeekBar.OnSeekbarFinalValueListener finalValueListener,
                                            Interfaces.OnChangeListener buttonListener) {
        mTitle = title;
        mProgress = progress;
        mChangeListener = changeListener;
        mFinalValueListener = finalValueListener;
        mButtonListener = buttonListener;
    }

    /**
     * Builds the panel, its seek bar spanning 1..max with the thumb at the given progress.
     */
    public View getSliderForBrush(int max) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);

        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = makeButton(R.string.sliderbox_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onCrossPressed();
                }
            }
        });
        TextView title = new TextView(mContext);
        title.setText(mTitle);
        title.setGravity(Gravity.CENTER);
        TextView done = makeButton(R.string.sliderbox_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onTickPressed();
                }
            }
        });
        header.addView(cancel);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(done);
        layout.addView(header);

        LockedSeekBar seekBar = new LockedSeekBar(mContext);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setMinValue(1)
                .setMaxValue(max)
                .setMinStartValue(mProgress)
                .setThresholdLockedPercentage(0f)
                .setOnSeekbarChangeListener(mChangeListener)
                .setOnSeekbarFinalValueListener(mFinalValueListener)
                .apply();
        layout.addView(seekBar);
        return layout;
    }

    private TextView makeButton(int textRes) {
        TextView button = new TextView(mContext);
        button.setText(textRes);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}
