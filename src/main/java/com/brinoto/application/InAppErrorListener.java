/*
 * Treats any failed in-app notification check as in-app content being unavailable.
 */
package com.brinoto.application;

import com.android.volley.VolleyError;
import com.android.volley.Response;

class InAppErrorListener implements Response.ErrorListener {
    final BrinoToApplication application;

    InAppErrorListener(BrinoToApplication brinoToApplication) {
        this.application = brinoToApplication;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Cleared for every error, whatever its type.
        BrinoToApplication.isInAppAvailable = false;
    }
}
