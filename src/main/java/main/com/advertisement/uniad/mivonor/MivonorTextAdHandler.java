/*
 * Renders a text ad from an inflated template. load returns the "mivonor-text" marker, and show
 * fills the TextView with the configured text and optional colors. show then adds the view to the
 * container and reports onAdShow at once.
 */
package main.com.advertisement.uniad.mivonor;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import main.com.advertisement.R;
import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.IAdListener;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.utils.AndroidUtil;

public class MivonorTextAdHandler extends AbstractAdHandler {

	public MivonorTextAdHandler(AdPosition adPositionConfig, AdContext adContext) {
		super(adPositionConfig, adContext);
	}

	@Override
	public void load(final String appPositionName, int loadCount, IAdLoadListener loadListener, final IAdListener adListener) {
		// Only one ad per load is supported, and any other count throws.
		if(loadCount != 1) {
			throw new RuntimeException("Mivonor TextAd can only load one ad each time");
		}

		if(loadListener != null) {
			ArrayList<Object> result = new ArrayList<Object>(1);
			result.add("mivonor-text");
			loadListener.onAdLoad(result, mAdPositionConfig, this);
		}
	}

	@Override
	public void show(final String appPositionName, Object adItem, ViewGroup container, final IAdListener adShowListener) {
		// adItem is not checked; the view is built only from the MivonorAdPosition config. Any
		// other config type throws ClassCastException.
		LayoutInflater inflater = LayoutInflater.from(mAdContext.activity);
		// Passing container as the parent with attachToRoot false lets the template's layout
		// attributes resolve without adding the view yet.
		final TextView view = (TextView) inflater.inflate(R.layout.ad_mivonor_text_template, container, false);
		final MivonorAdPosition mivonorAdPositionConfig = (MivonorAdPosition) mAdPositionConfig;
		view.setText(mivonorAdPositionConfig.text);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdManager.getInstance().getClickHandlerManager().handleMivonorAdItemClick(mivonorAdPositionConfig, mAdContext.activity);
				if(adShowListener != null) {
					adShowListener.onAdClick(appPositionName, mAdPositionConfig, v);
				}
			}
		});

		// Colors are optional. A present value must be in a form Color.parseColor accepts, such as
		// "#FF0000", or IllegalArgumentException is thrown before the view is added.
		if(!TextUtils.isEmpty(mivonorAdPositionConfig.textColor)) {
			view.setTextColor(Color.parseColor(mivonorAdPositionConfig.textColor));
		}
		if(!TextUtils.isEmpty(mivonorAdPositionConfig.backgroundColor)) {
			view.setBackgroundColor(Color.parseColor(mivonorAdPositionConfig.backgroundColor));
		}
		AndroidUtil.cleanupViews(container, view);
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.requestFocus();
		
		// Unlike the image ad, the show callback fires synchronously, right after the view is
		// added.
		if(adShowListener != null) {
			adShowListener.onAdShow(appPositionName, mAdPositionConfig, view);
		}
	}
}
