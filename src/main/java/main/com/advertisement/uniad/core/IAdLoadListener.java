package main.com.advertisement.uniad.core;

import java.util.Collection;

import main.com.advertisement.uniad.core.config.AdPosition;

/**
 * Result of IAdHandler.load.
 */
public interface IAdLoadListener {
    /** ads holds the loaded ad objects (SDK objects or marker strings) for adHandler.show. */
    void onAdLoad(Collection<?> ads, AdPosition adPosition, IAdHandler adHandler);

    void onAdLoadError(String errorCode, String errorMsg, AdPosition adPosition);
}
