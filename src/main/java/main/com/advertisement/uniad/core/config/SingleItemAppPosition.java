package main.com.advertisement.uniad.core.config;

/**
 * An app position that always shows one ad position ("refer-ad-position" in the config).
 */
public class SingleItemAppPosition extends AppPosition {
    public AdPosition adPositionConfig;

    public SingleItemAppPosition(AdPosition adPositionConfig) {
        super(AdvertisementConstants.DisplayType.SINGLE);
        this.adPositionConfig = adPositionConfig;
    }

    @Override
    public String toString() {
        return "{SingleItemAppPosition: " + adPositionConfig + "}";
    }
}
