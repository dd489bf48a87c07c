package main.com.advertisement.uniad.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * A multi-item position gated by occasion, total count, minimum interval, end time and a
 * per-window count. Display history is stored in SharedPreferences under tag.
 */
public class ControlledAppPosition extends MultiItemAppPosition {

	public ControlledAppPosition(ArrayList<AdPositionItem> displayConfigItemList) {
		super("controlled", displayConfigItemList);
	}


	/**
	 * Every ControlledConfig should have different tags. 
	 * EverytimeDisplayConfig should provide last display info (with this tag)
	 * when application try to get an ad to display ({@link #computeNextAdItem(String, Context)} 
	 */
	public String tag;

	/**
	 * Under what circumstances should an ad be shown. One of the 
	 * values in {@link AdvertisementConstants.ControlledConfig}. 
	 */
	public String occasion="all";

	/**
	 * In milliseconds, ad can be displayed at earliest (minInterval) milliseconds after 
	 * it's last display. -1 means no limit.
	 */
	public long minInterval = -1;

	/**
	 * In milliseconds, the length of the time window.
	 */
	public long timeWindowLength=-1;
	
	/**
	 * the max display times in timeWindowLength milliseconds
	 * if -1, means no limit
	 */
	public int timeWindowDisplayCount=-1;

	/**
	 * if this ad can be dismissed.
	 */
	public boolean dismissible=false;

	/**
	 * in milliseconds, If the current system time is larger than end_time, it will not display again
	 * if -1, means no end time limit
	 */
	public long endTime=-1;

	/**
	 * If displayed count is bigger or equal than maxDisplayCount, 
	 * it will not display again.
	 * if -1, means no limit
	 */
	public int maxDisplayCount=-1;


	@Override
	public String toString() {
		return "[ControlledConfig: tag=" + tag
				+ ", occasion=" + occasion
				+ ", minInterval=" + minInterval
				+ ", timeWindowLength=" + timeWindowLength
				+ ", timeWindowDisplayCount="
				+ timeWindowDisplayCount
				+ ", dismissible=" + dismissible
				+ ", endTime="
				+ AdvertisementConstants.TIME_FORMAT.format(new Date(endTime))
				+ ", maxDisplayCount=" + maxDisplayCount + "]";
	}


	/**
	 * One file with fixed keys keeps the history of only one tag. Alternating between configs with
	 * different tags resets the counters on every switch.
	 */
	private static final String SHARED_PREFERENCE_FILE_NAME="controlled_ad_display_info";
	private LastDisplayInfo mLastDisplayInfo;


	/**
	 * Compute, read next ad should be displayed. this method will also read old display 
	 * info from {@link SharedPreferences}, calculate if should display and what to display,
	 * then saved this current display info to {@link SharedPreferences}.
	 *
	 * @param occasion
	 * @param context
	 * @return next ad to be displayed under the occasion and config
	 */
	public AdPosition computeNextAdItem(String occasion, Context context) {
		// Loaded once per instance and then cached. Later changes to the file made elsewhere are
		// not re-read.
		if (mLastDisplayInfo == null) {
			SharedPreferences preference = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			mLastDisplayInfo = new LastDisplayInfo();
			mLastDisplayInfo.loadFromPreference(preference);
		}

		long currentTime = System.currentTimeMillis();
		// tag must be non-null. A different stored tag means the history belongs to another
		// config, so it is reset in memory and persisted on the next recorded display.
		if (!this.tag.equals(mLastDisplayInfo.tag)) {
			// a new config specified, reset info data
			mLastDisplayInfo.initTo(this, currentTime);
		}

		// Rolls an expired window forward. Example: start 1000 and length 600000 gives a new
		// window with count 0 from time 601001 on.
		if (this.timeWindowLength>0
				&& mLastDisplayInfo.currentTimeWindowStart>0
				&& mLastDisplayInfo.currentTimeWindowStart + this.timeWindowLength < currentTime) {
			// last set time window, outdated, need to update to current time
			mLastDisplayInfo.setTimeWindowToNow(currentTime);
		}

		if (!computeShouldShow(occasion, this, mLastDisplayInfo, currentTime)) {
			return null;
		}
		int index;
		ArrayList<AdPositionItem> list= this.displayConfigItemList;
		// The list must be non-empty. The first item's ratio decides the mode for all items: 0 or
		// more means weighted random, negative means round-robin.
		AdPositionItem item0=list.get(0);
		if (item0.displayRatio >= 0) {
			// by ratio
			index = computeNextConfigItemIndexByRatio(list);
			if (index < 0) {
				// all ratios are zero, nothing to display
				return null;
			}
		}
		else {
			// in sequence
			index = (mLastDisplayInfo.lastDisplayedAdIndex + 1) % list.size();
		}
		// update last display info with current config tag
		mLastDisplayInfo.updateDisplayInfo(index, 
				currentTime, 
				context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				);
		return list.get(index).adPositionConfig;
	}



	// compute shouldShow is separate out for potential unit test
	private boolean computeShouldShow(String occasion,
			ControlledAppPosition currentConfig,
			LastDisplayInfo lastDisplayInfo,
			long currentTime) {

		// Only reached when the stored tag matches but was saved while the window length was not
		// positive.
		if(currentConfig.timeWindowLength>0&&lastDisplayInfo.currentTimeWindowStart<0){
			throw new RuntimeException("Config specified a last time window, but last display info does not specify a last time window start value. If this is the initial display, should set last display info time window start to current system time");
		}

		if (!AdvertisementConstants.ControlledConfig.DISPLAY_ALL.equals(currentConfig.occasion)
				&& !currentConfig.occasion.equals(occasion)) {
			Log.d("adman", "Occasion different, will not display, current is " + occasion + ", configured is " + currentConfig.occasion);
			return false;
		}
		// Only positive limits apply. 0 and -1 both mean unlimited.
		if (currentConfig.maxDisplayCount>0 && lastDisplayInfo.displayedCount >= currentConfig.maxDisplayCount) {
			Log.d("adman", "Max display counted reached, will not display, maxDisplayCount " + currentConfig.maxDisplayCount + ", already displayed count " + lastDisplayInfo.displayedCount);
			return false;
		}
		if (currentConfig.minInterval > 0) {
			// abs treats a last display time in the future, after a clock change, as recent too.
			// With -1 (never shown) the gap is huge and the check passes.
			long interval = Math.abs(currentTime - lastDisplayInfo.lastDisplayTime);
			if (interval < currentConfig.minInterval) {
				Log.d("adman", "Min interval has not passed, will not display, min interval is " + currentConfig.minInterval + ", last display time " + AdvertisementConstants.TIME_FORMAT.format(new Date(lastDisplayInfo.lastDisplayTime))
						 + ", now is " + AdvertisementConstants.TIME_FORMAT.format(new Date(currentTime)));
				return false;
			}
		}
		// An end time equal to the current time still allows display.
		if (currentConfig.endTime > 0 && currentTime > currentConfig.endTime) {
			Log.d("adman", "End time reached, will not display, till time " + AdvertisementConstants.TIME_FORMAT.format(new Date(currentConfig.endTime))
					+ ", now " + AdvertisementConstants.TIME_FORMAT.format(new Date(currentTime)));
			return false;
		}
		if (currentConfig.timeWindowLength>0) {
			// check if current time window has reached max diplayed count
			long timeWindowEnd = lastDisplayInfo.currentTimeWindowStart + currentConfig.timeWindowLength;
			// Refuses only inside the window once its count reaches the limit. Example: length
			// 3600000 and count 2 refuse a third request within that hour.
			if (currentTime < timeWindowEnd
					&& currentConfig.timeWindowDisplayCount >= 0
					&& lastDisplayInfo.currentTimeWindowDisplayedCount >= currentConfig.timeWindowDisplayCount) {
				Log.d("adman", "Time window is from "+AdvertisementConstants.TIME_FORMAT.format(new Date(lastDisplayInfo.currentTimeWindowStart)) + " to "+AdvertisementConstants.TIME_FORMAT.format(new Date(timeWindowEnd)) + ", max displayed count in this time window is "+currentConfig.timeWindowDisplayCount+", already displayed "+lastDisplayInfo.currentTimeWindowDisplayedCount);
				return false;
			}
		}
		return true;
	}

	
}
