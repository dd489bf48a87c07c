/*
 * Base for ad handlers: keeps the ad position config and ad context passed at construction so that
 * subclass load and show code can read them.
 */
package main.com.advertisement.uniad.core;

import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;

public abstract class AbstractAdHandler implements IAdHandler {
	protected AdPosition mAdPositionConfig;
	protected AdContext mAdContext;

	public AbstractAdHandler(AdPosition adPositionConfig, AdContext adContext) {
		mAdPositionConfig = adPositionConfig;
		mAdContext = adContext;
	}

	public AdPosition getAdPositionConfig() {
		return mAdPositionConfig;
	}
}
