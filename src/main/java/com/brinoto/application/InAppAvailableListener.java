/*
 * Copies the availability flag from an in-app notification check response into
 * BrinoToApplication.isInAppAvailable.
 */
package com.brinoto.application;

import com.android.volley.Response;
import com.brinoto.models.InAppNotificationCheckModel;

class InAppAvailableListener implements Response.Listener {
    final BrinoToApplication application;

    @Override
    public void onResponse(Object obj) {
        // A null response leaves the flag unchanged; a non-null one must be an
        // InAppNotificationCheckModel, or the cast throws.
        if (obj != null) {
            BrinoToApplication.isInAppAvailable = ((InAppNotificationCheckModel) obj).isAvailable();
        }
    }

    InAppAvailableListener(BrinoToApplication brinoToApplication) {
        this.application = brinoToApplication;
    }
}
