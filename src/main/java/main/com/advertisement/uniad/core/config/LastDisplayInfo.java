/*
 * Keeps the display history of one controlled config tag and stores it in SharedPreferences under
 * fixed keys. A fresh object is filled with loadFromPreference, reset with initTo when the config
 * tag changes, moved on with setTimeWindowToNow when a time window ends, and advanced with
 * updateDisplayInfo each time an ad is shown. Values of -1 mean unset.
 */
package main.com.advertisement.uniad.core.config;

import android.content.SharedPreferences;

class LastDisplayInfo {

	
	public String tag=null;
	public long lastDisplayTime=-1;
	public int lastDisplayedAdIndex=-1;
	public int displayedCount=0;
	public long currentTimeWindowStart=-1;
	public int currentTimeWindowDisplayedCount=0;

	@Override
	public String toString() {
		return "[LastDisplayInfo: tag=" + tag
				+ ", lastDisplayTime=" + lastDisplayTime
				+ ", lastDisplayedAdIndex=" + lastDisplayedAdIndex
				+ ", displayedCount=" + displayedCount
				+ ", currentTimeWindowStart="
				+ currentTimeWindowStart
				+ ", currentTimeWindowDisplayedCount="
				+ currentTimeWindowDisplayedCount
				+ "]";
	}

	/**
	 * Writes every field under its own key, and commit() writes them out synchronously before it
	 * returns.
	 */
	private void saveToPreference(SharedPreferences.Editor edit) {
		edit.putString("_3091_tag",tag);
		edit.putLong("_3091_last_display_time",lastDisplayTime);
		edit.putInt("_3091_last_display_tag_index",lastDisplayedAdIndex);
		edit.putInt("_3091_displayed_count",displayedCount);
		edit.putLong("_3091_current_time_window_start",currentTimeWindowStart);
		edit.putInt("_3091_current_time_window_displayed_count",
				currentTimeWindowDisplayedCount);
		edit.commit();
	}

	/**
	 * Each default is the field's current value, so a missing key keeps the fresh-object value:
	 * null tag, -1 times and index, 0 counts.
	 */
	public void loadFromPreference(SharedPreferences preferences) {
		this.tag=preferences.getString("_3091_tag",this.tag);
		this.lastDisplayTime=preferences.getLong("_3091_last_display_time",lastDisplayTime);
		this.lastDisplayedAdIndex=preferences.getInt("_3091_last_display_tag_index",lastDisplayedAdIndex);
		this.displayedCount=preferences.getInt("_3091_displayed_count",displayedCount);
		this.currentTimeWindowStart=preferences.getLong("_3091_current_time_window_start",currentTimeWindowStart);
		this.currentTimeWindowDisplayedCount=preferences.getInt("_3091_current_time_window_displayed_count",
				currentTimeWindowDisplayedCount);
		
	}
	
	/**
	 * A new tag clears all counters. A time window starts at the given time only when the config
	 * sets timeWindowLength above 0.
	 */
	public void initTo(ControlledAppPosition config, long time) {
		this.tag = config.tag;
		if (config.timeWindowLength > 0) {
			setTimeWindowToNow(time);
		}
		else {
			this.currentTimeWindowStart = -1;//indicate no time window set
			this.currentTimeWindowDisplayedCount=0;
		}

		this.lastDisplayTime=-1;
		this.lastDisplayedAdIndex=-1;
		this.displayedCount = 0;
	}

	public void setTimeWindowToNow(long currentTimeMillis) {
		this.currentTimeWindowStart = currentTimeMillis;
		//reset current time window displayed count
		this.currentTimeWindowDisplayedCount = 0;
	}


	public void updateDisplayInfo(int displayIndex,long displayTime,SharedPreferences.Editor edit) {
		
		this.lastDisplayedAdIndex=displayIndex;
		this.lastDisplayTime=displayTime;
		this.displayedCount++;
		// A start above 0 means a window is running; with -1 from initTo, only the total count
		// grows. Example: with a window that started at 5000 and a count of 2, the count becomes
		// 3.
		if (this.currentTimeWindowStart > 0) { // apply time window logic
			this.currentTimeWindowDisplayedCount++;
		}
		saveToPreference(edit);
	}
}
