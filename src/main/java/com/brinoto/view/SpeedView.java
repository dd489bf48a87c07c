package com.brinoto.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinoto.R;
import com.brinoto.login.LoginManager;
import com.brinoto.view.customviews.LockedSeekBar;

/**
 * Speed picker of the editor: a titled seek bar over speeds 1..8. Speeds above 4 are for pro
 * users only; for anyone else the bar is locked at 4, and pushing against the lock reports
 * {@link OnSeekBarChangedListener#onProgressThresholdCrossed()} so the owner can offer the
 * upgrade.
 */
public class SpeedView {

    /**
     * Told the speed picked on release, and when a user who is not pro asked for more than 4.
     */
    public interface OnSeekBarChangedListener {
        void onProgressChanged(int progress);

        void onProgressThresholdCrossed();
    }

    static final int MIN_SPEED = 1;
    static final int MAX_SPEED = 8;
    static final int MAX_FREE_SPEED = 4;

    private final Context mContext;
    private OnSeekBarChangedListener mListener;

    /**
     * The fragment is the page that shows the picker; the view is built from the context.
     */
    public SpeedView(Context context, Fragment fragment) {
        mContext = context;
    }

    public void setOnSeekBarChangedListener(OnSeekBarChangedListener listener) {
        mListener = listener;
    }

    /**
     * Builds the picker with the thumb on the given speed (held at 4 for a user who is not pro).
     */
    public View getPopulatedView(int speed) {
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);

        TextView title = new TextView(mContext);
        title.setText(R.string.speed);
        layout.addView(title);

        final LockedSeekBar seekBar = new LockedSeekBar(mContext);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setIsProUser(LoginManager.getInstance().isPro());
        seekBar.setMinValue(MIN_SPEED)
                .setMaxValue(MAX_SPEED)
                .setMinStartValue(speed)
                .setThresholdLockedPercentage((float) (MAX_FREE_SPEED - MIN_SPEED) / (MAX_SPEED - MIN_SPEED))
                .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(LockedSeekBar seekbar, Number value) {
                        if (mListener == null) {
                            return;
                        }
                        mListener.onProgressChanged(value.intValue());
                        if (seekbar.isLockReached()) {
                            mListener.onProgressThresholdCrossed();
                        }
                    }
                })
                .apply();
        layout.addView(seekBar);
        return layout;
    }
}
