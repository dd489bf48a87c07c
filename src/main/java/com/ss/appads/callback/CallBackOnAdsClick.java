package com.ss.appads.callback;

import com.ss.appads.model.CampaignModel;

/**
 * Told when the user taps a house ad's install button.
 */
public interface CallBackOnAdsClick {
    /** Opens the campaign's tracking link. */
    void goToTrackingLink(CampaignModel campaignModel);
}
