/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, storing and
 * reading string, boolean and int values by key. initPreference must run before any other call.
 * Until then every save returns false, every read returns the caller's default, and remove does
 * nothing.
 */
package com.dianping.movieheaven.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Desc : 数据管理工具
 */
public class PreferenceManager {

    private SharedPreferences preferences;
    private static PreferenceManager instance;

    private PreferenceManager() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * Only the first call opens the file, named from the package name plus a fixed suffix. Later
     * calls, even with another Context, keep the file already opened.
     */
    public void initPreference(Context ctx) {
        if (preferences == null) {
            preferences = ctx.getSharedPreferences(ctx.getPackageName() + "_____!@#$", Context.MODE_PRIVATE);
        }
    }

    /**
     * Uses apply, so the removal is written in the background and no result is reported. The save
     * methods use commit instead and return whether the write succeeded.
     */
    public void remove(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public boolean saveString(String key, String value) {
        if (preferences != null) {
            return preferences.edit().putString(key, value).commit();
        }
        return false;
    }

    public boolean saveBoolean(String key, boolean value) {
        if (preferences != null) {
            return preferences.edit().putBoolean(key, value).commit();
        }
        return false;
    }


    public boolean saveInteger(String key, int value) {
        if (preferences != null) {
            return preferences.edit().putInt(key, value).commit();
        }
        return false;
    }


    public boolean getBooleanValue(String key, boolean defaultValue) {
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }


    public String getStringValue(String key, String defaultValue) {
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public int getIntegerValue(String key, int defaultValue) {
        if (preferences != null) {
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

}
