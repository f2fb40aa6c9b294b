package com.weltatia.ks.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

/**
 * GPS values for a running program (P_Speed, P_Latitude, P_Longitude) from the fused location
 * provider of a connected client. Every value is 0 until the first fix.
 */
public class LocationProviderApi implements LocationListener {
    private final GoogleApiClient apiClient;
    private Location lastLocation;
    private boolean requesting;

    public LocationProviderApi(Context context, GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Asks for a fix every second. Does nothing while the client is not connected; a missing
     * location permission is logged and leaves the values at their last fix.
     */
    public void requestLocationUpdates() {
        if (!apiClient.isConnected()) {
            Logger.warn("LocationProviderApi", "GoogleApiClient is not connected");
            return;
        }
        // A fix every 1000 ms at high accuracy.
        LocationRequest request = LocationRequest.create()
                .setInterval(1000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            Location last = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // The last known location only seeds the values before the first update and never
            // replaces a newer fix.
            if (last != null && lastLocation == null) {
                lastLocation = last;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
            // Only set once registered, so stopLocationUpdates removes nothing that was never
            // added.
            requesting = true;
        } catch (SecurityException e) {
            Logger.error("LocationProviderApi", Utils.getStackTraceString(e));
        }
    }

    /**
     * Safe to call at any time, also when updates were never started.
     */
    public void stopLocationUpdates() {
        // Removal needs a connected client; the flag is cleared either way.
        if (requesting && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        requesting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("LocationProviderApi", "onLocationChanged: " + location);
        lastLocation = location;
    }

    /** Speed in km/h. */
    public double getSpeed() {
        // Location gives meters per second; 10 m/s is 36 km/h.
        return lastLocation == null ? 0 : Utils.calculateSpeed(lastLocation.getSpeed());
    }

    /**
     * Before the first fix, 0 cannot be told apart from a real coordinate of 0.
     */
    public double getLatitude() {
        return lastLocation == null ? 0 : lastLocation.getLatitude();
    }

    public double getLongitude() {
        return lastLocation == null ? 0 : lastLocation.getLongitude();
    }
}
