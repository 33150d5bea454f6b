// Stand-in for Play services location (com.google.android.gms.location). The real fused provider
// lives in the Play services app, which no host here has, so this answers from the platform
// LocationManager instead. The real play-services-base client (GoogleApiClient, Status, ...) is kept.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;

public class FusedLocationProviderApi {

    public final HashMap<LocationListener, Relay> relays = new HashMap<>();

    /** The newest last known fix of the gps, network and passive providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best;
    }

    /** Listens on the enabled gps and network providers (else passive) on the calling looper. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Relay relay = new Relay(manager, listener, request.numUpdates);
        relays.put(listener, relay);
        List<String> enabled = manager.getProviders(true);
        boolean any = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (enabled.contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.myLooper());
                any = true;
            }
        }
        if (!any) {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.interval, 0f, relay,
                    Looper.myLooper());
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            relay.manager.removeUpdates(relay);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    public static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Hands platform fixes to the app's listener, and stops after the request's number of updates. */
    public class Relay implements android.location.LocationListener {
        public final LocationManager manager;
        public final LocationListener listener;
        public int updatesLeft;

        public Relay(LocationManager manager, LocationListener listener, int updatesLeft) {
            this.manager = manager;
            this.listener = listener;
            this.updatesLeft = updatesLeft;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (relays.get(listener) != this) {
                return;
            }
            if (--updatesLeft <= 0) {
                relays.remove(listener);
                manager.removeUpdates(this);
            }
            listener.onLocationChanged(location);
        }

        // Abstract before API 29, so implemented here.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    }
}
