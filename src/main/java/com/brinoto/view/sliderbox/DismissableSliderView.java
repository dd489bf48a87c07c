package com.brinoto.view.sliderbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinoto.R;
import com.brinoto.anim.CustomAnim;
import com.brinoto.fragments.BaseFragment;

/**
 * Frame for an editor tool panel shown in one of the fragment's bottom slider bars: it puts the
 * panel built by its {@link IAddViewListener} into the frame layout's {@code dissmisableSlider}
 * container, beside a close button. Closing tells the listener, then slides the bar away unless
 * the listener has already put another panel in it.
 */
public class DismissableSliderView {

    /**
     * Builds the panel, and is told when the user closes it.
     */
    public interface IAddViewListener {
        View getPopulatedView();

        void onDismiss();
    }

    private static final float CLOSE_SIZE_DP = 36f;
    private static final float ELEVATION_DP = 8f;

    private final Context mContext;
    private final BaseFragment mFragment;
    private final IAddViewListener mListener;
    private final int mLayoutRes;
    private View mRootView;
    private ImageView mCloseButton;
    private boolean mElevated;

    public DismissableSliderView(Context context, BaseFragment fragment, IAddViewListener listener) {
        this(context, fragment, listener, R.layout.filter_dismissable_view);
    }

    /**
     * layoutRes is the frame layout; it holds a RelativeLayout with the id dissmisableSlider.
     */
    public DismissableSliderView(Context context, BaseFragment fragment, IAddViewListener listener, int layoutRes) {
        mContext = context;
        mFragment = fragment;
        mListener = listener;
        mLayoutRes = layoutRes;
    }

    /**
     * Builds the framed panel, or returns null when the listener gives no panel.
     */
    public View getPopulatedView() {
        View content = mListener.getPopulatedView();
        if (content == null) {
            return null;
        }
        mRootView = LayoutInflater.from(mContext).inflate(mLayoutRes, null);
        ViewGroup container = mRootView.findViewById(R.id.dissmisableSlider);
        if (container == null) {
            container = (ViewGroup) mRootView;
        }

        float density = mContext.getResources().getDisplayMetrics().density;
        int closeSize = (int) (CLOSE_SIZE_DP * density);
        mCloseButton = new ImageView(mContext);
        mCloseButton.setId(View.generateViewId());
        mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(mCloseButton, closeParams);

            RelativeLayout.LayoutParams contentParams = content.getLayoutParams() instanceof RelativeLayout.LayoutParams
                    ? (RelativeLayout.LayoutParams) content.getLayoutParams()
                    : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.START_OF, mCloseButton.getId());
            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(content, contentParams);
        } else {
            container.addView(content);
            container.addView(mCloseButton, new ViewGroup.LayoutParams(closeSize, closeSize));
        }
        if (mElevated) {
            applyElevation();
        }
        return mRootView;
    }

    /**
     * Raises the panel above the content under it (a shadow around it); may be called before or
     * after the panel is built.
     */
    public void enableElevatedMode() {
        mElevated = true;
        if (mRootView != null) {
            applyElevation();
        }
    }

    private void applyElevation() {
        float elevation = ELEVATION_DP * mContext.getResources().getDisplayMetrics().density;
        mRootView.setElevation(elevation);
    }

    /**
     * Disables or enables the close button (the panel cannot be closed while playback runs).
     */
    public void disableButtons(boolean disable) {
        if (mCloseButton != null) {
            mCloseButton.setEnabled(!disable);
            mCloseButton.setAlpha(disable ? 0.4f : 1f);
        }
    }

    /**
     * True while the panel is on screen.
     */
    public boolean isVisible() {
        return mRootView != null && mRootView.getParent() != null && mRootView.isShown();
    }

    /**
     * Tells the listener, then hides the bar holding the panel if the panel is still in it.
     */
    private void dismiss() {
        ViewParent slot = mRootView.getParent();
        mListener.onDismiss();
        if (slot == null || mRootView.getParent() != slot) {
            return;
        }
        if (slot == mFragment.getBottomToolbarSlider2()) {
            CustomAnim.hideSlider2(mFragment);
        } else if (slot == mFragment.getBottomToolbarSlider()) {
            CustomAnim.hideSlider(mFragment);
        } else {
            mRootView.setVisibility(View.GONE);
        }
    }
}
