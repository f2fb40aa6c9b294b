/*
 * Stand-in for Google Play services (com.google.android.gms), a program on the phone that is not
 * here. Only the members the app calls; location requests are handed on to the platform
 * LocationManager.
 */
package com.google.android.gms.common;

/** Why a connection failed. */
public class ConnectionResult {
}
