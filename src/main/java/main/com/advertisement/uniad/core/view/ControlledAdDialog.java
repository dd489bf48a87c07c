/*
 * Popup ad dialog for one position config: show builds the layout and appears only when the config
 * has an image, reporting the show to the listener first. The image is clickable only when a
 * target URL exists; a click reports to the listener, hands the config and holding activity to the
 * AdManager click handler, and dismisses, while the close button just dismisses.
 */
package main.com.advertisement.uniad.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import main.com.advertisement.R;
import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.utils.AndroidUtil;

/**
 * 弹框广告
 */
public class ControlledAdDialog extends Dialog implements View.OnClickListener {
    private MivonorAdPosition mMivonorAdPositionConfig;
    private IAdListener mAdListener;
    private String mAppPositionName;
    /**
     * Kept for the click handler, which is given the activity rather than the dialog context.
     */
    private Activity mHoldingActivity;


    public ControlledAdDialog(String appPositionName,
                              MivonorAdPosition adPositionConfig,
                              IAdListener adListener,
                              Activity holdingActivity) {
        super(holdingActivity, R.style.AdPopupDialog);
        mAppPositionName = appPositionName;
        mMivonorAdPositionConfig = adPositionConfig;
        mAdListener = adListener;
        mHoldingActivity = holdingActivity;
    }

    @Override
    public void show() {
        // Neither back nor outside touches close the dialog, so it closes only through its close
        // button or an image click.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.setContentView(R.layout.ad_popup_dialog);
        boolean hasTarget = !TextUtils.isEmpty(mMivonorAdPositionConfig.targetUrl);
        // 没有图片时不展示弹框
        if (!TextUtils.isEmpty(mMivonorAdPositionConfig.imageUrl)) {
            ImageView imageView = findViewById(R.id.image);
            AndroidUtil.displayImageToImageView(mMivonorAdPositionConfig.imageUrl, imageView, null, this.getContext(), null);

            imageView.setVisibility(View.VISIBLE);
            if (hasTarget) {
                imageView.setOnClickListener(this);
            }

            findViewById(R.id.close).setOnClickListener(this);

            // Reported before the dialog becomes visible.
            mAdListener.onAdShow(mAppPositionName, mMivonorAdPositionConfig, imageView);
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.close) {
            this.dismiss();
        } else if (viewId == R.id.image) {
            // The clicked image view is passed to the listener as the view.
            mAdListener.onAdClick(mAppPositionName, mMivonorAdPositionConfig, v);

            AdManager.getInstance().getClickHandlerManager().handleMivonorAdItemClick(mMivonorAdPositionConfig, mHoldingActivity);

            this.dismiss();
        }
    }
}
