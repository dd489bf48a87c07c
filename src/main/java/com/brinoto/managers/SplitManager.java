package com.brinoto.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.missingsplits.MissingSplitsManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Detects an install from an app bundle that lacks its required splits (e.g. a side-loaded base
 * APK) and then stops the app instead of letting it crash later. The answer is computed once and
 * shared through the given reference.
 */
public class SplitManager implements MissingSplitsManager {
    private static final String CONFIG_SPLIT_PREFIX = "config.";

    private final Context mContext;
    private final Runtime mRuntime;
    private final SplitUtils mSplitUtils;
    private final AtomicReference<Boolean> mMissingSplits;

    public SplitManager(Context context, Runtime runtime, SplitUtils splitUtils,
                        AtomicReference<Boolean> missingSplits) {
        mContext = context;
        mRuntime = runtime;
        mSplitUtils = splitUtils;
        mMissingSplits = missingSplits;
    }

    /**
     * True when splits are required but no feature split is installed.
     */
    @Override
    public boolean isMissingRequiredSplits() {
        Boolean known = mMissingSplits.get();
        if (known == null) {
            mMissingSplits.compareAndSet(null, mSplitUtils.isSplitRequired() && !hasFeatureSplits());
            known = mMissingSplits.get();
        }
        return known;
    }

    /**
     * With required splits missing, closes the app's tasks, disables its components and ends the
     * process; returns true then. Otherwise makes sure the components are enabled and returns
     * false.
     */
    @Override
    public boolean disableAppIfMissingRequiredSplits() {
        if (!isMissingRequiredSplits()) {
            mSplitUtils.enableComponents();
            return false;
        }
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        mSplitUtils.disableComponents();
        mRuntime.exit(0);
        return true;
    }

    private boolean hasFeatureSplits() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), 0);
            if (info.splitNames == null) {
                return false;
            }
            for (String name : info.splitNames) {
                if (!name.startsWith(CONFIG_SPLIT_PREFIX)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always found.
        }
        return false;
    }
}
