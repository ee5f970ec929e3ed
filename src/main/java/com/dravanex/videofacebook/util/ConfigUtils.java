package com.dravanex.videofacebook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences: the download folder, and whether ads were
 * removed (a purchase; the app itself never sets it).
 */
public class ConfigUtils {

    private static final String PREFERENCES = "config";
    private static final String REMOVE_ADS = "remove_ads";
    private static final String FOLDER = "folder";
    private SharedPreferences preferences;

    private ConfigUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConfigUtils getInstance(Context context) {
        return new ConfigUtils(context);
    }

    public boolean isRemoveAds() {
        return preferences.getBoolean(REMOVE_ADS, false);
    }

    /**
     * Empty until Utils.checkFolder sets it.
     */
    public String getFolder() {
        return preferences.getString(FOLDER, "");
    }

    public void setFolder(String folder) {
        preferences.edit().putString(FOLDER, folder).apply();
    }
}
