package com.mivonor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by file name, with the defaults the callers rely on: "" for strings, false,
 * and 0. Needs Utils.init first.
 */
public class SPUtils {
    /** File used by getInstance() without a name. */
    private static final String DEFAULT_NAME = "spUtils";
    private static final Map<String, SPUtils> sInstances = new HashMap<>();

    private final SharedPreferences mSp;

    private SPUtils(String name) {
        mSp = Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /** One instance per file name. */
    public static synchronized SPUtils getInstance(String name) {
        SPUtils sp = sInstances.get(name);
        if (sp == null) {
            sp = new SPUtils(name);
            sInstances.put(name, sp);
        }
        return sp;
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    /** The stored string, or "" when absent. */
    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public long getLong(String key) {
        return mSp.getLong(key, 0L);
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    /** Removes every key of this file. */
    public void clear() {
        mSp.edit().clear().apply();
    }
}
