package main.com.advertisement.uniad.core.config;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdvertisementConstants  {
	
	public static final int CONFIG_FILE_FORMAT_VERSION = 1;
	
	/**
	 * 60000 ms is one minute.
	 */
	public static final long SPLASH_DISPLAY_INTERVAL = 60000;
	
	public static final boolean USE_TEST_REMOTE_CONFIG = false;
	
	public static String FORCE_PACKAGE_NAME = null;
	
    /**
     * Used to format dates in the "yyyy-MM-dd HH:mm:ss" format.
     */
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	
	/**
     * Builds the URL of the remote config file.
     *
     * @param ossUrl Base URL the config file lives under.
     * @param clientId Client id used as the config file name prefix.
     * @param isTest Whether to use the test config file.
     * @return Full URL of the config file.
     */
	public static String getRemoteConfigUrl(String ossUrl,String clientId,boolean isTest) {
		String configFileName=getConfigFileName(clientId,isTest);
		// Avoids a double slash when the base already ends in '/'. An empty ossUrl throws here.
		if(ossUrl.charAt(ossUrl.length()-1)=='/'){
			return ossUrl+configFileName;
		}
		else{
			return ossUrl+"/"+configFileName;
		}

    }
	
	public static String getConfigFileName(String clientId, boolean isTest){
		// Example: clientId "abc" gives "abc.v1.json", or "abc.v1.test.json" for test. Changing
		// CONFIG_FILE_FORMAT_VERSION changes which file is fetched.
		return clientId+".v"+CONFIG_FILE_FORMAT_VERSION+(isTest? ".test.json":".json");
	}
	
	/**
	 * Banner aspect ratio of 600:90 used when none is configured.
	 */
	public static final Size DEFAULT_RATIO_BANNER=new Size(600,90);


	public static final class DisplayType {
		public static final String POSITION="position";
		public static final String RATIO="ratio";
		public static final String ROTATING="rotating";
		public static final String LIST="list";
		public static final String SINGLE="single";
		public static final String KEY="key";
		public static final String CONTROLLED="controlled";
		public static final String REFER_DIPSPLAY_CONFIG="refer-app-position";
		public static final String REFER_AD_POSITION="refer-ad-position";
	}
	
	/**
	 * "all" matches every requested occasion in ControlledAppPosition.computeShouldShow. Any other
	 * value must equal the requested occasion exactly.
	 */
	public static final class ControlledConfig {
		/**
		 * Possible values of occasion property in ControlledAppPosition
		 */
		public static final String DISPLAY_ANY_PAGE="any-page";
		public static final String DISPLAY_PROCESS_START="process-start";
		public static final String DISPLAY_APP_START="app-start";
		public static final String DISPLAY_ALL="all";
	}
	
	public static final class OpenWith {
		public static final String SYSTEM_BROWSER="system-browser";
		public static final String EMBED_BROWSER="embed-browser";
	}
	
	public static final class Type {
		public static final String IMAGE="image";
		public static final String BANNER="banner";
		public static final String TEXT="text";
		public static final String SPLASH="splash";
		public static final String INTERSTITIAL="interstitial";
		public static final String FEED="feed";
		/**
		 * The same string as AppAdPositionName.REWARDVIDEO.
		 */
		public static final String REWARD_VIDEO="rewardvideo";
		public static final String FULLSCREEN_VIDEO="fullscreenvideo";
		public static final String CUSTOM_SIZE="custom-size";
	}

	public static final class Platform {
		public static final String MIVONOR="mivonor";
		public static final String KUAISHOU="kuaishou";
		public static final String TENGXUN="tengxun";
		public static final String TOUTIAO="toutiao";
	}

}
