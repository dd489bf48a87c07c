/*
 * load and show are linked only by the "mivonor-image" marker string: load hands it to the load
 * listener, and show refuses anything else. show then replaces the container's content with a
 * full-size image whose clicks go to the shared click handler manager. The show and error
 * callbacks come from the image loader's listener.
 */
package main.com.advertisement.uniad.mivonor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.utils.AndroidUtil;
import main.com.advertisement.utils.SimpleImageLoaderListener;

/**
 * Self-served image ad. load() only hands back a fixed marker item, and show() draws the image
 * configured in the MivonorAdPosition.
 */
public class MivonorImageAdHandler extends AbstractAdHandler {

	public MivonorImageAdHandler(AdPosition adPositionConfig, AdContext adContext) {
		super(adPositionConfig, adContext);
	}

	@Override
	public void load(final String appPositionName, int loadCount, IAdLoadListener loadListener, final IAdListener adListener) {
		// Any loadCount other than 1 throws RuntimeException instead of returning fewer items.
		if(loadCount != 1) {
			throw new RuntimeException("MivonorImageAd can only load one ad each time");
		}

		// With a null loadListener the call does nothing, and adListener is not used during
		// loading.
		if(loadListener != null) {
			ArrayList<Object> result = new ArrayList<Object>(1);
			result.add("mivonor-image");
			loadListener.onAdLoad(result, mAdPositionConfig, this);
		}
	}

	@Override
	public void show(final String appPositionName, Object adItem, final ViewGroup container, final IAdListener adListener) {
		// adItem must be the marker String from load. Any other String throws RuntimeException,
		// and a non-String throws ClassCastException.
		String name = (String) adItem;
		if(!name.equals("mivonor-image")) {
			throw new RuntimeException("Wrong name passed to Mivonor ImageAdHandler " + name);
		}

		// Assumes this handler was built with a MivonorAdPosition. Any other config type throws
		// ClassCastException.
		final MivonorAdPosition adPositionConfig = (MivonorAdPosition) mAdPositionConfig;

		final ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A click goes first to the shared click handler with the hosting activity, and only then
		// is adListener told, with this image view.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdManager.getInstance().getClickHandlerManager().handleMivonorAdItemClick(adPositionConfig, mAdContext.activity);
				if(adListener != null) {
					adListener.onAdClick(appPositionName, adPositionConfig, imageView);
				}
			}
		});
		// Earlier content is removed so the image fills the whole container.
		container.removeAllViews();
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// onAdShow is reported only from the loader's success callback. A failed image reports
		// error code "1" instead.
		AndroidUtil.displayImageToImageView(adPositionConfig.imageUrl, imageView, null, container.getContext(), new SimpleImageLoaderListener() {
			@Override
			public void onSuccess(String imageUrl, ImageView view, Object tag) {
				if(adListener != null) {
					adListener.onAdShow(appPositionName, adPositionConfig, view);
				}
			}

			@Override
			public void onFailure(String imageUrl, ImageView view, Object tag, String code, String msg) {
				if(adListener != null) {
					adListener.onAdError(appPositionName, "1", "Failed loading image", mAdPositionConfig);
				}
			}
		});

	}
}
