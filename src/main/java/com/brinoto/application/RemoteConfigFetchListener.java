/*
 * Handles the end of a remote config fetch: on success it activates the fetched values and, if the
 * status flag is on, copies the two ad switches into Constants and saves them to preferences.
 */
package com.brinoto.application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brinoto.constants.Constants;
import com.brinoto.managers.DeviceResourceManager;

class RemoteConfigFetchListener implements OnCompleteListener<Void> {
    final BrinoToApplication application;
    final FirebaseRemoteConfig firebaseRemoteConfig;

    RemoteConfigFetchListener(BrinoToApplication brinoToApplication, FirebaseRemoteConfig remoteConfig) {
        this.application = brinoToApplication;
        this.firebaseRemoteConfig = remoteConfig;
    }

    public void onComplete(Task<Void> task) {
        // When task.isSuccessful() is false, neither the constants nor the preferences are touched.
        if (task.isSuccessful()) {
            // Activation is asynchronous, so the values are read only in its completion callback,
            // which does not check whether activation succeeded.
            this.firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                public void onComplete(Task<Boolean> activateTask) {
                    // getBoolean returns false for a missing key, so without a status value
                    // nothing changes.
                    if (RemoteConfigFetchListener.this.firebaseRemoteConfig.getBoolean("status")) {
                        Constants.IS_AD_ENABLED = RemoteConfigFetchListener.this.firebaseRemoteConfig.getBoolean("is_ad_enabled");
                        Constants.IS_ADCOUNTY_ENABLED = RemoteConfigFetchListener.this.firebaseRemoteConfig.getBoolean("is_adcounty_enabled");
                        // Uses the static instance rather than the stored application to persist
                        // both flags under PREFF keys.
                        DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_IS_AD_ENABLED", Constants.IS_AD_ENABLED);
                        DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_IS_ADCOUNTY_ENABLED", Constants.IS_ADCOUNTY_ENABLED);
                    }
                }
            });
        }
    }
}
