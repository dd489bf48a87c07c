package main.com.advertisement.uniad.core.config;

@SuppressWarnings("serial")
public class MivonorAdPosition extends AdPosition {
	
	public String imageUrl;
	public String text;
	public String targetUrl;
	public String openWith;
	public String backgroundColor;
	public String textColor;

	/**
	 * The platform is "mivonor" and positionId is null. The ad content comes from the fields
	 * above, which are set afterwards.
	 */
	public MivonorAdPosition(String name, String type, String appId, String description) {
		super(name, "mivonor", type, appId, null, description);
	}
	
}
