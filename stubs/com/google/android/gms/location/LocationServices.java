/*
 * Stand-in for Google Play services (com.google.android.gms), a program on the phone that is not
 * here. Only the members the app calls; location requests are handed on to the platform
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused location provider, handed on to the platform LocationManager: GPS for high accuracy,
 * else the network provider, whichever is there. Updates arrive on the main thread and end when
 * removed or when the client disconnects. Without location permission the platform's
 * SecurityException passes through, as with Play services.
 */
public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();
        private final Map<LocationListener, Runnable> removers = new HashMap<>();

        private LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = manager(client);
            Location best = null;
            // Takes the newest fix among the enabled platform providers, where Play services
            // returns its own fused last location; with no enabled provider, or none holding a
            // fix, the result is null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            removeLocationUpdates(client, listener);
            LocationManager manager = manager(client);
            List<String> providers = manager.getProviders(true);
            String provider = LocationManager.GPS_PROVIDER;
            // Only one platform provider serves the request: GPS only for PRIORITY_HIGH_ACCURACY
            // when it is enabled, else network when it is enabled, else GPS even if disabled,
            // whereas the real fused provider mixes its sources.
            if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY
                    || !providers.contains(provider)) {
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                }
            }
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The fastest interval is passed on as the platform's minimum time, and the requested
            // interval is not used at all, unlike Play services, which aims at the set interval
            // and uses the fastest interval only as a cap on the rate.
            manager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                    platformListener, Looper.getMainLooper());
            registered.put(listener, platformListener);
            Runnable remover = new Runnable() {
                @Override
                public void run() {
                    android.location.LocationListener l = registered.remove(listener);
                    removers.remove(listener);
                    if (l != null) {
                        manager(client).removeUpdates(l);
                    }
                }
            };
            removers.put(listener, remover);
            client.onDisconnect(remover);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Runnable remover = removers.get(listener);
            if (remover != null) {
                client.forgetOnDisconnect(remover);
                remover.run();
            }
        }
    };
}
