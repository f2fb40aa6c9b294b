/*
 * Stand-in for Google Play services' ApiException, part of the Google sign-in stand-in (see
 * auth/api/signin/GoogleSignIn).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
