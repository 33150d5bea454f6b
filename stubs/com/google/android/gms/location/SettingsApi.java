// Stand-in for Play services location (com.google.android.gms.location). The real fused provider
// lives in the Play services app, which no host here has, so this answers from the platform
// LocationManager instead. The real play-services-base client (GoogleApiClient, Status, ...) is kept.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class SettingsApi {

    /**
     * SUCCESS when the gps or network provider is on; else RESOLUTION_REQUIRED, resolved by the
     * system's location settings screen.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        List<String> enabled = FusedLocationProviderApi.manager(client).getProviders(true);
        Status status;
        if (enabled.contains(LocationManager.GPS_PROVIDER) || enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            status = new Status(CommonStatusCodes.SUCCESS);
        } else {
            PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings);
        }
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status), client);
    }
}
