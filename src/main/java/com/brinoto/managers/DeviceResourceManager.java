package com.brinoto.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (catalog caches, fetch times, flags), in one private preferences
 * file. Works with any Context, so it can run before the application instance is set.
 */
public class DeviceResourceManager {
    private static final String PREFERENCES_NAME = "brinoto_device_resources";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void writeToPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void writeToPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void writeToPreferences(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns the stored text, or null when the key was never written.
     */
    public static String getStringPreferences(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getIntPreferences(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPreferences(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
}
