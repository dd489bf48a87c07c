/*
 * Holds the parsed ad settings: log switches, a version, a refresh interval, and two maps keyed by
 * name, one of ad positions and one of app display positions, with a lookup and fresh list copies
 * of their values and keys.
 */
package main.com.advertisement.uniad.core.config;

import java.util.ArrayList;
import java.util.HashMap;

public class AdConfig {
	public String logUrl;
	public boolean logClick=false;
	public boolean logShow=false;
	public boolean logNoAd=false;
	public int version;
	/**
	 * 30*60*1000 ms is 1,800,000 ms, that is 30 minutes.
	 */
	public long updateInterval=30*60*1000;
	
	public HashMap<String, AdPosition> adPositionMap=new HashMap<String, AdPosition>(0);

	public HashMap<String, AppPosition> appPositionMap=new HashMap<String, AppPosition>(0);

	public AdConfig() {
	}


	public AppPosition getDisplayConfig(String displayName) {
		if (appPositionMap == null) {
			return null;
		}
		return appPositionMap.get(displayName);
	}
	
	public ArrayList<AdPosition> getConfiguredAdPositions() {
		return new ArrayList<AdPosition>(adPositionMap.values());
	}
	
	public ArrayList<String> getConfiguredDisplayNames() {
		return new ArrayList<String>(appPositionMap.keySet());
	}


}
