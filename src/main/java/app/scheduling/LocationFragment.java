/*
 * Obtains one device location through Google Play services and hands it to the host activity
 * through LocationCallback, from a retained fragment with no view. requestLocationPermission
 * starts the flow. Once ACCESS_FINE_LOCATION is granted, deliverLocation builds and connects
 * apiClient, and onConnected runs checkLocationSettings. A passing settings check, or a confirmed
 * settings dialog, leads to requestLocation, which uses a cached or last known fix or waits for a
 * single update. The static lastLocation and permissionDenied are shared by every instance and
 * outlive a recreated fragment.
 */
package app.scheduling;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class LocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the settings dialog, matched in onActivityResult; 103 is matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 101;
    private static final int REQUEST_LOCATION_PERMISSION = 103;

    /**
     * Once set, requestLocationPermission stops prompting for the rest of the process, since this
     * class never sets it back to false.
     */
    public static boolean permissionDenied = false;
    /**
     * requestLocation asks the provider only while this is null, so once a fix is stored, later
     * requests reuse it.
     */
    public static Location lastLocation;

    public GoogleApiClient apiClient;
    public LocationCallback callback;
    public LocationRequest locationRequest;
    public interface LocationCallback {

        public void onLocationCancelled();

        public void onLocationReceived(Location location);
    }

    @Override
    public void onConnectionSuspended(int connectionState) {}

    @Override
    public void onConnected(Bundle connectionHint) {
        checkLocationSettings();
    }

    /**
     * A failed connection is ignored: the flow ends without calling either LocationCallback
     * method.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the outcome of the settings dialog started in checkLocationSettings. Any result
        // other than RESULT_OK reports onLocationCancelled.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocation();
            } else {
                if (this.callback != null) {
                    this.callback.onLocationCancelled();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement LocationCallback, otherwise attaching throws; the cast below
        // relies on this check.
        if (!(activity instanceof LocationFragment.LocationCallback)) {
            throw new IllegalArgumentException("activity must extend BaseActivity and " +
                    "implement LocationHelper.LocationCallback");
        }
        callback = (LocationFragment.LocationCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps apiClient and locationRequest across configuration changes. Only
        // callback is dropped, in onDetach, and it is set again in onAttach with the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // A retained fragment is destroyed only when its activity finishes for good.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive while the fragment is detached are dropped, because every use of
        // callback first checks it for null.
        callback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An interrupted request has empty results and is no answer: a later resume asks again.
            if (grantResults.length == 0) {
                return;
            }
            // On a grant, requestLocationPermission runs again, now finds the permission and moves
            // on to deliverLocation. On a denial, the static flag stops further prompts.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                Log.i("BaseActivity", "LOCATION permission was NOT granted.");
                permissionDenied = true;
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void requestLocationPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            deliverLocation();
        } else {
            if (permissionDenied == false) {
                // Below API 23 there is no runtime request, so a missing permission there ends the
                // flow with no callback.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(
                            new String[]{ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                }
            }
        }
    }

    /**
     * Asks the settings API whether the device settings satisfy the single request from
     * createLocationRequest. The answer arrives asynchronously in onResult.
     */
    public final void checkLocationSettings() {
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();

        LocationRequest request = createLocationRequest();
        if (request != null) {
            locationRequests.add(request);
        }

        LocationServices.SettingsApi.checkLocationSettings(apiClient, new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build()).setResultCallback(new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;
                Status status = locationSettingsResult.getStatus();

                // Any code other than SUCCESS or RESOLUTION_REQUIRED ends the flow, and neither callback fires.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        requestLocation();
                        break;
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Activity activity = getActivity();
                            if (status.getResolution() != null) {
                                // Shows the system settings dialog through the host activity with
                                // request code 101; its outcome is handled in onActivityResult.
                                activity.startIntentSenderForResult(status.getResolution().getIntentSender(), REQUEST_LOCATION_SETTINGS, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore as this should only be to prompt for settings change.
                        }

                        break;
                    default:
                        // Do nothing
                }
            }
        });
    }

    /**
     * Reached after apiClient has connected, either from a successful settings check or from a
     * confirmed settings dialog.
     */
    public final void requestLocation() {
        if (lastLocation == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        if (lastLocation == null) {
            LocationRequest request = createLocationRequest();
            // A one-shot listener: together with setNumUpdates(1) and the removal below, it
            // handles a single update and then stops.
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationFragment.lastLocation = location;
                    if (callback != null) {
                        callback.onLocationReceived(location);
                    }

                    deliverLocation();

                    // Stop listening after the first update.
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
            };
            // requestLocationUpdates delivers to the calling thread's Looper, so this check throws
            // a NullPointerException on a thread without a Looper instead of failing inside the
            // API.
            Preconditions.checkNotNull(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, listener);
        } else {
            deliverLocation();
        }
    }

    /**
     * Built once and cached in locationRequest, so the settings check and the update request share
     * the same object: a 5 second interval and a single update.
     */
    public final LocationRequest createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(5000L);
            // Fastest interval of one second.
            locationRequest.setFastestInterval(1000L);
            locationRequest.setNumUpdates(1);
            // Balanced power accuracy.
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        return locationRequest;
    }

    /**
     * On the first call, builds and connects apiClient, and the flow continues in onConnected, which checks
     * settings. On later calls, it checks settings again when connected with no fix, or reports
     * the cached fix.
     */
    public final void deliverLocation() {
        if (apiClient == null) {
            synchronized (LocationFragment.this) {
                // The application's context: the client outlives a recreated activity.
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity().getApplicationContext());
                builder.addApi(LocationServices.API);
                // Registers this fragment, so onConnected continues the flow and
                // onConnectionFailed receives any failure.
                builder.addConnectionCallbacks(LocationFragment.this);
                builder.addOnConnectionFailedListener(LocationFragment.this);
                apiClient = builder.build();
                apiClient.connect();
            }
        } else {
            if (lastLocation == null) {
                // While the client is not yet connected, this does nothing, and the settings check
                // starts from onConnected instead.
                if (apiClient.isConnected()) {
                    checkLocationSettings();
                }
            } else {
                Log.d("SalaatTimesActivity",
                        lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                // The cached fix is reported at once, without another settings check.
                if (callback != null) {
                    callback.onLocationReceived(lastLocation);
                }
            }
        }
    }
}
