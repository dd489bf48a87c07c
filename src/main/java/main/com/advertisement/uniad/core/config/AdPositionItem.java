package main.com.advertisement.uniad.core.config;

@SuppressWarnings("serial")
public class AdPositionItem {
	/**
	 * if display type is position , value is display position ( start with 1)
	 */
	public int displayPosition;
	
	/**
	 * the ad position this item refers to
	 */
	public AdPosition adPositionConfig;

	public boolean enabled;
	
	/**
	 * Weight for ratio selection. In ControlledAppPosition a negative ratio on the first item
	 * switches the whole list to sequential order.
	 */
	public int displayRatio;
	
	public String displayKey;
	
	/**
	 * The field enabled is not set here, so it stays false.
	 */
	public AdPositionItem(AdPosition adPositionConfig, String displayKey,
			int displayRatio, int displayPosition) {
		super();
		this.adPositionConfig = adPositionConfig;
		this.displayPosition = displayPosition;
		this.displayKey = displayKey;
		this.displayRatio = displayRatio;
	}
	
}
