/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login): Facebook login is a sign-in
 * service that is not rebuilt here, so this package holds only the members the app calls. It keeps
 * the current access token in the app's preferences and never talks to Facebook.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Remembers the application context and loads the saved access token. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.load(applicationContext);
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
