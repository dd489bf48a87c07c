package main.com.advertisement.uniad.core.config;

@SuppressWarnings("serial")
public class AdPosition {
	public String name;
	public String type;
	public String platform; //平台
	public Size aspectRatio;
	
	//display config
	public Size loadingSize;
	
	//ad account
	public String appId;//account id
	
	//display config
	public String positionId;//position id
	
	//meta data
	public String description;//description

	/**
	 * Arguments run name, platform, type. aspectRatio and loadingSize are left null and must be
	 * set separately.
	 */
	public AdPosition(String name, String platform, String type,
			String appId, String positionId, String description) {
		super();
		this.name = name;
		this.type = type;
		this.platform = platform;
		this.appId = appId;
		this.positionId = positionId;
		this.description=description;
	}
}
