/*
 * Builds an AdConfig from one JSON document in a fixed order. Type and platform templates are
 * first indexed by name. Each ad position is then merged with its templates and built. App
 * positions are built last and look up those ad positions by name. An entry is skipped when
 * enabled is false, or when it is marked isvip and the static VIP fields allow removal. Most bad
 * entries are recorded in an error list instead of thrown, and printError writes that list to the
 * log.
 */
package main.com.advertisement.uniad.core;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import main.com.advertisement.uniad.core.config.AdConfig;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AdPositionItem;
import main.com.advertisement.uniad.core.config.AdvertisementConstants;
import main.com.advertisement.uniad.core.config.AppPosition;
import main.com.advertisement.uniad.core.config.MivonorAdPosition;
import main.com.advertisement.uniad.core.config.ControlledAppPosition;
import main.com.advertisement.uniad.core.config.MultiItemAppPosition;
import main.com.advertisement.uniad.core.config.RotatingItemAppPosition;
import main.com.advertisement.uniad.core.config.SingleItemAppPosition;
import main.com.advertisement.uniad.core.config.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {
	private static final String Tag = "adconfigparser";

	private JSONObject mRootJson;
	/**
	 * Holds messages for entries dropped as invalid. Both the instance methods and the static
	 * item-list parser add to it, and only printError reads it.
	 */
	private ArrayList<String> mErrorList;
	// VIP user related fields.
	public static boolean canRemove;
	/**
	 * Both VIP fields are static, so they are shared by every parser and must be set before parse.
	 * canSkipAd compares expireTime with the current time in seconds, not milliseconds.
	 */
	public static long expireTime;

	public AdConfigParser(JSONObject jsonObject) {
		mRootJson = jsonObject;
		mErrorList = new ArrayList<String>();
	}

	/**
	 * Format versions above 1 return null instead of throwing. A missing format-version, log-url,
	 * update-interval, type, platform, ad-position or app-position key throws JSONException to the
	 * caller.
	 */
	public AdConfig parse() throws JSONException {
		JSONObject root = mRootJson;
		int formatVer = root.getInt("format-version");
		if (formatVer > 1) {
			Log.e(Tag,
					"Ad Config file format version greater than local version, can not support. Supported version is 1, target file format version is: "
							+ formatVer);
			return null;
		}
		AdConfig config = new AdConfig();
		config.version = formatVer;
		// The log setting is matched by substring: "click,show" turns on logClick and logShow and
		// leaves logNoAd off, and a missing key turns all three off.
		String logKinds = root.optString("log", "");
		config.logClick = logKinds.contains("click");
		config.logNoAd = logKinds.contains("noad");
		config.logShow = logKinds.contains("show");
		config.logUrl = root.getString("log-url");
		config.updateInterval = root.getLong("update-interval");

		// Ad positions must exist before app positions are parsed, because app positions resolve
		// their references against this map.
		config.adPositionMap = parseAppPositionItemList(
				root.getJSONArray("ad-position"),
				parseTypeOrPlatformArrayToMap(root.getJSONArray("type")),
				parseTypeOrPlatformArrayToMap(root.getJSONArray("platform")));

		config.appPositionMap = parseAppPositionList(
				root.getJSONArray("app-position"), config.adPositionMap);

		return config;
	}

	/**
	 * Each entry has its own try block, so an entry that is malformed or names an unknown type or
	 * platform is recorded in mErrorList while the rest still load. A later entry with the same
	 * name replaces an earlier one.
	 */
	private HashMap<String, AdPosition> parseAppPositionItemList(
			JSONArray jsonarray, HashMap<String, JSONObject> typeMap,
			HashMap<String, JSONObject> platformMap) {
		HashMap<String, AdPosition> result = new HashMap<String, AdPosition>();
		// These keys stay per-entry and are never copied from a template.
		HashSet<String> ignoredSet = new HashSet<String>(4);
		ignoredSet.add("name");
		ignoredSet.add("description");
		ignoredSet.add("enabled");
		ignoredSet.add("isvip");

		for (int i = 0, n = jsonarray.length(); i < n; ++i) {
			JSONObject curItem = null;
			try {
				curItem = jsonarray.getJSONObject(i);
				if (!curItem.optBoolean("enabled", true)) {
					Log.d(Tag,
							"Ad position disabled, pass: "
									+ curItem.optString("name"));
					continue;
				}

				if (canSkipAd(curItem.optBoolean("isvip", false))) {
					Log.d(Tag,
							"Ad position vip skipped, pass: "
									+ curItem.optString("name"));
					continue;
				}

				String category = curItem.getString("type");
				String platform = curItem.getString("platform");
				JSONObject categoryJson = typeMap.get(category);
				JSONObject platformJson = platformMap.get(platform);
				if (categoryJson == null) {
					mErrorList.add("Configuration error, no such ad type:"
							+ category);
				} else if (platformJson == null) {
					mErrorList
							.add("Configuration error, no such ad platform: "
									+ platform);
				} else {
					// Template values overwrite the entry's own keys, and the platform template is
					// copied last, so for a key present in all three places the platform value
					// wins. curItem is changed in place.
					copyJsonProperty(categoryJson, curItem, ignoredSet);
					copyJsonProperty(platformJson, curItem, ignoredSet);
					AdPosition adPosition = parseAdPosition(curItem);
					result.put(adPosition.name, adPosition);
				}
			} catch (Exception exception) {
				mErrorList.add("Failed parsing ad position: " + curItem
						+ ", error is:" + exception.toString());
				exception.printStackTrace();
			}
		}

		return result;
	}

	private static void copyJsonProperty(JSONObject source, JSONObject target,
			HashSet<String> ignoredSet) throws JSONException {
		Iterator<String> iter = source.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			if (ignoredSet.contains(key)) {
				continue;
			}

			target.put(key, source.get(key));
		}
	}

	/**
	 * name, type and platform are required, and a missing one throws into the caller's per-entry
	 * catch. app-id, position-id and description become null when absent.
	 */
	private AdPosition parseAdPosition(JSONObject jsonItem)
			throws JSONException {
		String platform = jsonItem.getString("platform");
		String type = jsonItem.getString("type");
		String name = jsonItem.getString("name");
		String appId = jsonItem.optString("app-id", null);
		String positionId = jsonItem.optString("position-id", null);
		String description = jsonItem.optString("description", null);

		AdPosition adPosition = null;
		// Mivonor positions carry their own content fields; their position-id is never read.
		if ("mivonor".equals(platform)) {
			adPosition = parseMivonorAdPosition(jsonItem, name, type, appId,
					description);
		} else {
			adPosition = new AdPosition(name, platform, type, appId,
					positionId, description);
		}

		// Each size stays null when its key is absent.
		adPosition.loadingSize = parseSize(jsonItem.optJSONArray("loading-size"));
		adPosition.aspectRatio = parseSize(jsonItem
				.optJSONArray("aspect-ratio"));

		return adPosition;
	}

	private MivonorAdPosition parseMivonorAdPosition(JSONObject jsonItem,
			String name, String type, String appId, String description)
			throws JSONException {
		MivonorAdPosition result = new MivonorAdPosition(name, type, appId,
				description);
		result.targetUrl = jsonItem.optString("target-url", null);
		result.openWith = jsonItem.optString("open-with", null);
		result.imageUrl = jsonItem.optString("image-url", null);
		result.textColor = jsonItem.optString("text-color", null);
		result.backgroundColor = jsonItem.optString("background-color", null);
		result.description = jsonItem.optString("description", null);
		result.text = jsonItem.optString("text", null);

		return result;
	}

	/**
	 * refer-ad-position wraps one ad position. ratio, position, key and list build a multi-item
	 * position whose feed-distance defaults to 9. rotating takes an interval that defaults to
	 * 5000. controlled adds scheduling limits. refer-app-position entries are only recorded as
	 * aliases here and resolved after the loop.
	 */
	private HashMap<String, AppPosition> parseAppPositionList(
			JSONArray jsonarray,
			HashMap<String, AdPosition> adPositionConfigMap) {
		HashMap<String, AppPosition> result = new HashMap<String, AppPosition>();
		HashMap<String, String> referReplacementMap = new HashMap<String, String>();
		for (int i = 0, n = jsonarray.length(); i < n; ++i) {
			JSONObject jsonItem = null;
			AppPosition curItem = null;
			// Only multi-item positions receive the app position's aspect ratio.
			MultiItemAppPosition multiItem = null;
			try {
				jsonItem = jsonarray.getJSONObject(i);
				if (!jsonItem.optBoolean("enabled", true)) {
					Log.d(Tag,
							"App position disabled, pass: "
									+ jsonItem.optString("name"));
					continue;
				}
				if (canSkipAd(jsonItem.optBoolean("isvip", false))) {
					Log.d(Tag,
							"App position vip skipped, pass: "
									+ jsonItem.optString("name"));
					continue;
				}

				String displayType = jsonItem.getString("display-type");
				String displayName = jsonItem.getString("name");
				if ("refer-ad-position".equals(displayType)) {
					String referName = jsonItem.getString("refer-to");
					AdPosition adPosition = adPositionConfigMap.get(referName);
					if (adPosition != null) {
						curItem = new SingleItemAppPosition(adPosition);
					} else {
						mErrorList.add("No Ad Position with name: "
								+ referName);
					}
				} else if ("refer-app-position".equals(displayType)) {
					referReplacementMap.put(displayName,
							jsonItem.getString("refer-to"));
					continue;
				} else if ("ratio".equals(displayType)
						|| "position".equals(displayType)
						|| "key".equals(displayType)
						|| "list".equals(displayType)) {
					// This resolves to the static item-list overload, because its second argument
					// maps to AdPosition. That overload throws on a malformed item, so one bad
					// item drops the whole app position through the catch below.
					curItem = multiItem = new MultiItemAppPosition(
							displayType,
							parseAppPositionItemList(
									jsonItem.getJSONArray("items"),
									adPositionConfigMap, mErrorList));
					multiItem.feedDistance = jsonItem
							.optInt("feed-distance", 9);
				} else if ("rotating".equals(displayType)) {
					curItem = multiItem = new RotatingItemAppPosition(
							parseAppPositionItemList(
									jsonItem.getJSONArray("items"),
									adPositionConfigMap, mErrorList),
							jsonItem.optInt("interval", 5000));
				} else if ("controlled".equals(displayType)) {
					curItem = multiItem = parseControlledAdDisplay(
							new ControlledAppPosition(parseAppPositionItemList(
									jsonItem.getJSONArray("items"),
									adPositionConfigMap, mErrorList)),
							jsonItem);
				} else {
					mErrorList.add("Unsupported display type in app-position "
							+ displayType);
				}

				// This covers rotating and controlled as well, since those branches also assign
				// multiItem.
				if (multiItem != null) {
					multiItem.aspectRatio = parseSize(jsonItem
							.optJSONArray("aspect-ratio"));
				}
				// curItem stays null for an unknown display type or a missing refer-to target, and
				// such entries are left out.
				if (curItem != null) {
					result.put(displayName, curItem);
				} else {
					Log.e(Tag, "Failed parsing display config: " + displayName);
				}

			} catch (Exception e) {
				mErrorList.add("Failed parsing app position: " + jsonItem
						+ ", error is:" + e.toString());
				e.printStackTrace();
			}
		}

		// Aliases are looked up in result, which holds the directly built app positions plus any
		// aliases resolved earlier in this loop. If A refers to B and B was built, A maps to the
		// same AppPosition object as B.
		Iterator<String> iter = referReplacementMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			String toReplace = referReplacementMap.get(name);
			AppPosition value = result.get(toReplace);
			if (value != null) {
				result.put(name, value);
			} else {
				mErrorList.add("No App Position with referred name: "
						+ toReplace);
				Log.e(Tag, "Failed parsing display config: " + name
						+ ". No App Position with referred name: " + toReplace);
			}
		}

		return result;
	}

	/**
	 * tag and occasion are required. min-interval and dismissible keep the object's own defaults
	 * when absent, and max-count defaults to -1. A time-window object must have both length and
	 * count.
	 */
	private ControlledAppPosition parseControlledAdDisplay(
			ControlledAppPosition adDisplay, JSONObject jsonDisplay)
			throws JSONException, ParseException {

		adDisplay.tag = jsonDisplay.getString("tag");
		adDisplay.occasion = jsonDisplay.getString("occasion");
		adDisplay.minInterval = jsonDisplay.optLong("min-interval",
				adDisplay.minInterval);
		adDisplay.dismissible = jsonDisplay.optBoolean("dismissible",
				adDisplay.dismissible);

		String timeStr = jsonDisplay.optString("end-time", null);
		// end-time is parsed with TIME_FORMAT into epoch milliseconds. An unparsable string throws
		// ParseException, and the caller then drops the whole app position.
		if (!TextUtils.isEmpty(timeStr)) {
			adDisplay.endTime = AdvertisementConstants.TIME_FORMAT
					.parse(timeStr).getTime();
		}
		adDisplay.maxDisplayCount = jsonDisplay.optInt("max-count", -1);
		JSONObject timeWindow = jsonDisplay.optJSONObject("time-window");
		if (timeWindow != null) {
			adDisplay.timeWindowLength = timeWindow.getLong("length");
			adDisplay.timeWindowDisplayCount = timeWindow.getInt("count");
		}

		return adDisplay;
	}

	public void printError() {
		if (mErrorList.size() == 0) {
			return;
		}
		Log.e(Tag, "#### Advertisement config parse error ####");
		for (String error : mErrorList) {
			Log.e(Tag, error);
		}
		Log.e(Tag, "#### End Advertisement config parse error ####");
	}

	/**
	 * Resolves items in array order. display-key, display-ratio and display-position are optional
	 * and default to null, -1 and -1. An unknown ad-position name is reported and skipped, while a
	 * missing ad-position key throws out of the method.
	 */
	private static ArrayList<AdPositionItem> parseAppPositionItemList(
			JSONArray jsonarray, HashMap<String, AdPosition> adPositionMap,
			ArrayList<String> errorList) throws JSONException {
		ArrayList<AdPositionItem> result = new ArrayList<AdPositionItem>(
				jsonarray.length());
		for (int i = 0; i < jsonarray.length(); ++i) {
			JSONObject item = jsonarray.getJSONObject(i);
			if (!item.optBoolean("enabled", true)) {
				Log.d(Tag,
						"Item disabled, pass: "
								+ item.optString("ad-position"));
				continue;
			}
			if (canSkipAd(item.optBoolean("isvip", false))) {
				Log.d(Tag,
						"Item vip skipped, pass: "
								+ item.optString("ad-position"));
				continue;
			}

			String key = item.optString("display-key", null);
			int ratio = item.optInt("display-ratio", -1);
			int position = item.optInt("display-position", -1);
			String toReplace = item.getString("ad-position");

			AdPosition adPosition = adPositionMap.get(toReplace);
			if (adPosition != null) {
				result.add(new AdPositionItem(adPosition, key, ratio, position));
			} else {
				errorList.add("Invalid ad position: " + toReplace
						+ ", have you configured this ad position?");
			}
		}
		return result;
	}

	/**
	 * Returns true only for an isvip entry when canRemove is set and expireTime has not passed.
	 * For example, expireTime 1000 against a clock of 999 seconds skips the entry, but against
	 * 1001 it does not.
	 */
	private static boolean canSkipAd(boolean isVipDevice) {
		return isVipDevice
				&& canRemove
				&& expireTime >= (System.currentTimeMillis() / 1000L);
	}

	/**
	 * Reads the first two integers of the array, so [16, 9] gives new Size(16, 9). A null array
	 * gives null, and an array with fewer than two elements throws.
	 */
	private static Size parseSize(JSONArray jsonSize) throws JSONException {
		if (jsonSize != null) {
			return new Size(jsonSize.getInt(0), jsonSize.getInt(1));
		}

		return null;
	}

	/**
	 * Templates are keyed by their required name, and a later duplicate replaces an earlier one. A
	 * disabled or VIP-skipped template is left out, so ad positions naming it fail with a
	 * configuration error.
	 */
	private static HashMap<String, JSONObject> parseTypeOrPlatformArrayToMap(
			JSONArray jsonarray) throws JSONException {
		HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
		JSONObject curItem = null;
		for (int i = 0, n = jsonarray.length(); i < n; ++i) {
			curItem = jsonarray.getJSONObject(i);
			if (!curItem.optBoolean("enabled", true)) {
				Log.d(Tag,
						"Type or platform disabled, pass: "
								+ curItem.optString("name"));
				continue;
			}
			if (canSkipAd(curItem.optBoolean("isvip", false))) {
				Log.d(Tag,
						"Type or platform isvip disabled, pass: "
								+ curItem.optString("name"));
				continue;
			}

			result.put(curItem.getString("name"), curItem);
		}

		return result;
	}
}
