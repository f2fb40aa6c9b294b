/*
 * Stand-in for Google Play services (com.google.android.gms), a program on the phone that is not
 * here. Only the members the app calls; location requests are handed on to the platform
 * LocationManager.
 */
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
