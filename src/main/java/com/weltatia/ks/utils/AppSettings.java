/*
 * Wraps the private "LOGIC_SP" preferences file with plain getters and setters for booleans, ints,
 * longs and strings. It also has encrypted variants that turn the value into text, pass it through
 * Encryptor's default encryption and store the Base64 result as a string. A key written through an
 * encrypted setter has to be read back through the matching encrypted getter, because the platform
 * throws ClassCastException when a key that holds a string is read as a boolean, int or long.
 * Every setter commits synchronously.
 */
package com.weltatia.ks.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private static final String FILE_NAME = "LOGIC_SP";

    public static Boolean getLogicBoolean(Context context, String key, Boolean defaultValue) {
        return context.getSharedPreferences(FILE_NAME, 0).getBoolean(key, defaultValue);
    }

    /**
     * Falls back to defaultValue both when the key is absent and when decryption fails. Any
     * decrypted text other than "true", in any letter case, becomes false.
     */
    public static Boolean getEncryptedBoolean(Context context, String key, Boolean defaultValue) {
        String tmp = context.getSharedPreferences(FILE_NAME, 0).getString(key, null);
        if(tmp == null)
            return defaultValue;

        tmp = Encryptor.decryptDefault(tmp);
        if(tmp == null)
            return defaultValue;

        return Boolean.valueOf(tmp);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the decrypted text is not a whole number,
     * for example for a key that was written by putEncryptedString.
     */
    public static int getEncryptedInt(Context context, String key, int defaultValue) {
        String tmp = context.getSharedPreferences(FILE_NAME, 0).getString(key, null);
        if(tmp == null)
            return defaultValue;

        tmp = Encryptor.decryptDefault(tmp);
        if(tmp == null)
            return 0;

        return Integer.valueOf(tmp);
    }

    /**
     * An empty stored string is treated like a missing key, which matches putEncryptedString
     * storing empty values without encrypting them.
     */
    public static String getEncryptedString(Context context, String key, String defaultValue) {
        String tmp = context.getSharedPreferences(FILE_NAME, 0).getString(key, null);
        if(tmp == null || tmp.isEmpty())
            return defaultValue;

        tmp = Encryptor.decryptDefault(tmp);
        if(tmp == null)
            return defaultValue;

        return tmp;
    }

    public static int getLogicInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(FILE_NAME, 0).getInt(key, defaultValue);
    }

    public static long getLogicLong(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, 0).getLong(key, -1);
    }

    public static String getLogicString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, 0).getString(key, defaultValue);
    }

    public static void putLogicBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * value.toString() gives "true" or "false", and that is the text getEncryptedBoolean maps
     * back. A null value throws NullPointerException here.
     */
    public static void putEncryptedBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putString(key, Encryptor.encryptDefault(value.toString()));
        editor.commit();
    }

    public static void putEncryptedInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putString(key, Encryptor.encryptDefault(value+""));
        editor.commit();
    }

    /**
     * Null and empty strings are written as they are, not encrypted, so getEncryptedString returns
     * its default for both.
     */
    public static void putEncryptedString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        if(value == null || value.isEmpty())
            editor.putString(key, value);
        else
            editor.putString(key, Encryptor.encryptDefault(value));
        editor.commit();
    }

    public static void putLogicInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLogicLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putLogicString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, 0).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getLogicIntOrZero(Context context, String key) {
        return getLogicInt(context, key, 0);
    }
}
