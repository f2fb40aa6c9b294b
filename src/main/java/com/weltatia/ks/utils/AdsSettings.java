/*
 * Reads and writes long and string values in the private "ADS_SP" preferences file, and each write
 * is committed synchronously before the method returns.
 */
package com.weltatia.ks.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsSettings {

    private static final String FILE_NAME = "ADS_SP";

    /**
     * Returns -1 when the key has never been stored, so a stored -1 cannot be told apart from a
     * missing entry.
     */
    public static long getAdsLong(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, 0).getLong(key, -1);
    }

    public static String getAdsString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, 0).getString(key, defaultValue);
    }

    public static void putAdsLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putAdsString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
