package com.brinoto.application;

import com.google.android.gms.tasks.c_2;
import com.google.android.gms.tasks.g;
import com.google.firebase.remoteconfig.f_2;
import com.brinoto.constants.Constants;
import com.brinoto.managers.DeviceResourceManager;

class RemoteConfigFetchListener implements c_2<Void> {
    final BrinoToApplication application;
    final f_2 firebaseRemoteConfig;

    RemoteConfigFetchListener(BrinoToApplication brinoToApplication, f_2 remoteConfig) {
        this.application = brinoToApplication;
        this.firebaseRemoteConfig = remoteConfig;
    }

    public void onComplete(g<Void> task) {
        // When task.e() is false, neither the constants nor the preferences are touched.
        if (task.e()) {
            this.firebaseRemoteConfig.c();
            // The ad flags are read only when "status" is true; otherwise the previous values stay
            // in effect.
            if (this.firebaseRemoteConfig.a("status")) {
                Constants.IS_AD_ENABLED = this.firebaseRemoteConfig.a("is_ad_enabled");
                Constants.IS_ADCOUNTY_ENABLED = this.firebaseRemoteConfig.a("is_adcounty_enabled");
                // Mirrors both flags to preferences so their values persist beyond this process.
                DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_IS_AD_ENABLED", Constants.IS_AD_ENABLED);
                DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_IS_ADCOUNTY_ENABLED", Constants.IS_ADCOUNTY_ENABLED);
            }
        }
    }
}
