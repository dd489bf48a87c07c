/*
 * Backs SplitManager's checks. isSplitRequired reads the bundle's required-splits flag from the
 * manifest meta-data. disableComponents and enableComponents walk every activity, service,
 * provider and receiver of the app's own package and set each one's enabled state. SplitManager
 * disables before ending the process when splits are missing, and enables otherwise, which
 * reverses an earlier disable.
 */
package com.brinoto.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads whether the app bundle declares required splits, and switches the app's own components
 * off or on (an install missing required splits must not start).
 */
public class SplitUtils {
    /**
     * The flag reads as false when the meta-data or the flag is absent, so such an install is not
     * treated as needing splits.
     */
    private static final String META_SPLITS_REQUIRED = "com.android.vending.splits.required";

    private final Context mContext;
    private final PackageManager mPackageManager;

    public SplitUtils(Context context, PackageManager packageManager) {
        mContext = context;
        mPackageManager = packageManager;
    }

    /**
     * True when the manifest says the app cannot run without its splits.
     */
    boolean isSplitRequired() {
        try {
            ApplicationInfo info = mPackageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && metaData.getBoolean(META_SPLITS_REQUIRED, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void disableComponents() {
        setComponentsState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    void enableComponents() {
        // DEFAULT rather than ENABLED returns each component to what its manifest declares, so a
        // component disabled in the manifest stays disabled.
        setComponentsState(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    private void setComponentsState(int state) {
        for (ComponentInfo component : getComponents()) {
            // DONT_KILL_APP keeps the process alive while the states change; SplitManager ends the
            // process itself afterwards.
            mPackageManager.setComponentEnabledSetting(
                    new ComponentName(component.packageName, component.name), state,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private List<ComponentInfo> getComponents() {
        try {
            // MATCH_DISABLED_COMPONENTS keeps components that an earlier run already disabled in
            // the list, so they can be enabled again.
            PackageInfo info = mPackageManager.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                            | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                            | PackageManager.MATCH_DISABLED_COMPONENTS);
            List<ComponentInfo> components = new ArrayList<>();
            addAll(components, info.activities);
            addAll(components, info.services);
            addAll(components, info.providers);
            addAll(components, info.receivers);
            return components;
        } catch (PackageManager.NameNotFoundException e) {
            return Collections.emptyList();
        }
    }

    /**
     * PackageInfo leaves an array null when the package has no components of that kind.
     */
    private static void addAll(List<ComponentInfo> list, ComponentInfo[] components) {
        if (components != null) {
            Collections.addAll(list, components);
        }
    }
}
