/*
 * Stand-in for the Facebook SDK's AccessToken (see FacebookSdk): a token string, the user id it
 * belongs to, with the current token saved in the app's preferences. Its tokens do not expire.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String accountName;

    public AccessToken(String token, String userId, String accountName) {
        this.token = token;
        this.userId = userId;
        this.accountName = accountName;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes the token current and saves it; null logs out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.token)
                    .putString("userId", accessToken.userId)
                    .putString("accountName", accessToken.accountName);
        }
        editor.commit();
    }

    static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        currentAccessToken = token == null ? null : new AccessToken(token, prefs.getString("userId", ""),
                prefs.getString("accountName", ""));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getAccountName() {
        return accountName;
    }

    /**
     * Always false here; the SDK's AccessToken compares its expiry date with the current time.
     */
    public boolean isExpired() {
        return false;
    }
}
