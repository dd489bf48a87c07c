/*
 * Wraps an optional listener. Show, click and error events are first turned into log request URLs
 * under the base set by bindUrl, then forwarded. Dismiss, reward and close are only forwarded, and
 * only when the wrapped listener implements the matching interface.
 */
package main.com.advertisement.uniad.core;

import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.com.advertisement.uniad.core.config.AdPosition;

public class AdLogger implements IAdListener, IFullScreenAdListener,
		IRewardAdListener, ISplashAdListener {
	private String urlClick, urlShow, urlNoAd;
	/**
	 * Stays false until bindUrl runs, and until then the three log methods build no URLs.
	 */
	private boolean mHasUrl = false;
	private IAdListener adListener;

	public AdLogger() {
	}

	public AdLogger(IAdListener listener) {
		adListener = listener;
	}

	/**
	 * Adds a trailing slash when missing, so the base "logs" gives "logs/click?", "logs/show?" and
	 * "logs/noad?". A null url throws NullPointerException.
	 */
	public void bindUrl(String url) {
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		urlClick = url + "click?";
		urlShow = url + "show?";
		urlNoAd = url + "noad?";
		mHasUrl = true;
	}

	public void logClick(String appPositionName, AdPosition adPositionConfig) {
		if (!mHasUrl) {
			return;
		}
		makeRequest(urlClick
				+ generateCommonLogUrl(appPositionName, adPositionConfig));
	}

	/**
	 * Always writes to logcat, but builds a request only once a URL is bound. code and msg are
	 * appended after the common parameters.
	 */
	public void logNoAdd(String appPositionName, String code, String msg,
			AdPosition adPositionConfig) {
		Log.e("AdLogger", "logNoAdd: " + appPositionName + ", code= " + code
				+ ", msg= " + msg);

		if (!mHasUrl) {
			return;
		}
		makeRequest(urlNoAd
				+ generateCommonLogUrl(appPositionName, adPositionConfig)
				+ "&code=" + makeValidUrl(code) + "&msg=" + makeValidUrl(msg));
	}

	public void logShow(String appPositionName, AdPosition adPositionConfig) {
		Log.e("AdLogger", "logShow: " + appPositionName);

		if (!mHasUrl) {
			return;
		}
		makeRequest(urlShow
				+ generateCommonLogUrl(appPositionName, adPositionConfig));
	}

	private static void makeRequest(String url) {
	}

	/**
	 * Every value goes through makeValidUrl, so a null id gives an empty parameter such as "aid=".
	 * adPositionConfig itself must not be null.
	 */
	private static String generateCommonLogUrl(String appPositionName,
			AdPosition adPositionConfig) {
		return "position=" + makeValidUrl(appPositionName) + "&platform="
				+ makeValidUrl(adPositionConfig.platform) + "&type="
				+ makeValidUrl(adPositionConfig.type) + "&name="
				+ makeValidUrl(adPositionConfig.name) + "&aid="
				+ makeValidUrl(adPositionConfig.appId) + "&pid="
				+ makeValidUrl(adPositionConfig.positionId);
	}

	/**
	 * Null or empty input gives "". Otherwise the value is URL-encoded as UTF-8, so "a b&c"
	 * becomes "a+b%26c". If the encoding is unavailable, the raw value is returned.
	 */
	private static String makeValidUrl(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Each event is logged before the wrapped listener is told of it.
	 */
	@Override
	public void onAdShow(String appPositionName, AdPosition adPositionConfig,
			View adView) {
		logShow(appPositionName, adPositionConfig);
		if (adListener != null) {
			adListener.onAdShow(appPositionName, adPositionConfig, adView);
		}
	}

	@Override
	public void onAdClick(String appPositionName, AdPosition adPositionConfig,
			View adView) {
		logClick(appPositionName, adPositionConfig);
		if (adListener != null) {
			adListener.onAdClick(appPositionName, adPositionConfig, adView);
		}
	}

	@Override
	public void onAdError(String appPositionName, String code, String msg,
			AdPosition adPositionConfig) {
		logNoAdd(appPositionName, code, msg, adPositionConfig);
		if (adListener != null) {
			adListener.onAdError(appPositionName, code, msg, adPositionConfig);
		}
	}

	@Override
	public void onAdDismiss(String appPositionName) {
		if (adListener != null && adListener instanceof ISplashAdListener) {
			((ISplashAdListener) adListener).onAdDismiss(appPositionName);
		}
	}

	@Override
	public void onAdReward(String appPositionName, boolean verify, int amount,
			String name, Object customData) {
		if (adListener != null && adListener instanceof IRewardAdListener) {
			((IRewardAdListener) adListener).onAdReward(appPositionName,
					verify, amount, name, customData);
		}
	}

	@Override
	public void onAdClose(String appPositionName) {
		if (adListener != null && adListener instanceof IFullScreenAdListener) {
			((IFullScreenAdListener) adListener).onAdClose(appPositionName);
		}
	}
}
