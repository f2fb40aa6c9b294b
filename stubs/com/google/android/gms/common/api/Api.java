/*
 * Stand-in for Google Play services (com.google.android.gms), a program on the phone that is not
 * here. Only the members the app calls; location requests are handed on to the platform
 * LocationManager.
 */
package com.google.android.gms.common.api;

/** Names a Play services API that a client is built for. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
