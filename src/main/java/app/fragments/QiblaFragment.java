/*
 * Shows a compass built from the device's coordinates, along with a horizontal strip of four
 * compass images. newInstance passes a location in the arguments; onCreateView builds the strip, a
 * Geocoder and a Google Play services location client; onResume connects that client and onPause
 * disconnects it. When the client connects, onConnected either draws a CompassView from the last
 * known location or requests updates, and onLocationChanged then draws it from the first fix that
 * arrives. The static latitude and longitude hold the newest coordinates, and the rotation sensor
 * is registered in onResume when a location is known and released in onPause.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scheduling.CompassView;
import app.scheduling.SlideHost;
import app.slider.SlideAdapter;
import app.slider.SlideItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norletor.prayerstime.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class QiblaFragment extends Fragment implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, SlideHost {
    /**
     * Obtained in onAttach, before onResume and onPause use it.
     */
    public SensorManager sensorManager;
    /**
     * Created in initCompassAndMap and used from the background thread started in onConnected.
     */
    public Geocoder geocoder;
    /**
     * Static, so the latest coordinates are shared by all instances; onConnected and
     * onLocationChanged write them and the geocoder thread reads them.
     */
    public static double  latitude, longitude;

    /**
     * Built in initCompassAndMap; onResume connects it and onPause removes updates and disconnects
     * it.
     */
    public GoogleApiClient locationClient;
    /** Asks for updates when the client connects with no known location. */
    public LocationRequest locationRequest;
    /**
     * First taken from the arguments, then replaced in onConnected by the fused last location,
     * which can be null.
     */
    public Location lastLocation;
    /**
     * Keeps onResume from registering the sensor twice and tells onPause whether there is anything
     * to unregister.
     */
    public boolean sensorListening = false;
    public ImageView needles,compassImage;
    /**
     * Sixteen entries, a 4x4 matrix, one of the two sizes getRotationMatrixFromVector accepts.
     */
    public float[] rotationMatrix = new float[16];
    /**
     * Filled by getOrientation with azimuth, pitch and roll in radians.
     */
    public float[] orientationAngles = new float[3];
    public View rootView;

    public QiblaFragment() {
    }

    /**
     * The location may be null; onCreate reads it back from the same "last_location" key.
     */
    public static QiblaFragment newInstance(Location lastLocation) {
        Log.e("Loc_","OnInstance ");
        QiblaFragment fragment = new QiblaFragment();
        Bundle bundle =new Bundle();
        bundle.putParcelable("last_location", lastLocation);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed before onResume registers the sensor listener.
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lastLocation = getArguments().getParcelable("last_location");
            Log.e("Loc_","OnCreate "+ getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qibla, container, false);
        // A NullPointerException during setup is printed and the inflated view is still returned.
        try {
            initCompassAndMap();
        } catch (NullPointerException x){
            x.printStackTrace();
        }
        Log.e("Loc_","on View Created");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only what onResume registered, then clears the flag so the next resume
        // registers again.
        if (this.sensorListening) {
            this.sensorManager.unregisterListener(this);
            this.sensorListening = false;
        }
        // The compass listens on its own; onConnected builds a new one after resume.
        if (CompassView.active != null) {
            CompassView.active.stop();
        }
        // Updates are removed while the client is still connected, since the removal call needs a
        // connected client.
        if (this.locationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.locationClient, this);
            this.locationClient.disconnect();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 104 is handled. On a grant (PERMISSION_GRANTED), it returns
        // only if checkSelfPermission grants the storage permission; otherwise it throws.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    throw new IllegalStateException("WRITE_EXTERNAL_STORAGE permission should be granted before this method is called.");
                }
                return;
            }
            Log.i("BaseActivity", "LOCATION permission was NOT granted.");
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting is asynchronous; onConnected or onConnectionFailed follows.
        this.locationClient.connect();
        // A location that arrives after this point does not register the sensor until the next
        // resume.
        if (lastLocation != null && !sensorListening) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_UI);

            sensorListening = true;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    // Called once the location client has connected
    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation returns null when the fused provider has no recent fix, which leads to
        // the update branch below.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        // With no location available, updates are requested, and a dialog appears only when both
        // the GPS and network providers are off.
        if (lastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
            boolean network_enabled = false;
            boolean gps_enabled = false;

            // requireNonNull throws if the fragment is no longer attached to an activity.
            LocationManager lm = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);

            // A failing provider check leaves its flag false, so that provider counts as disabled.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
            }

            // With either provider on, no dialog appears and the fix is awaited through
            // onLocationChanged.
            if (!gps_enabled && !network_enabled) {
                // notify user
                AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
                dialog.setTitle("GPS is settings");
                dialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                dialog.setPositiveButton("Settings", new LocationSettingsListener(QiblaFragment.this));
                dialog.setNegativeButton("Cancel", new DialogCancelListener(QiblaFragment.this));
                dialog.show();
            }
        } else {
            // The static fields are written before the geocoder thread starts and reads them.
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            Log.e("Loc_","on Connected  Longi  "+ (longitude));
            needles = rootView.findViewById(R.id.needles);
            compassImage = rootView.findViewById(R.id.imageCompass);
            // Resets the compass to the first strip image, c1.
            compassImage.setImageResource(R.drawable.c1);
            // Longitude is passed before latitude, the same order onLocationChanged uses.
            if (getActivity()!=null)
                new CompassView(getActivity(),compassImage, needles, null, longitude,latitude, 0.0).onCreate();

            // The lookup may wait on the network, so it runs off the main thread. A geocoder
            // IOException is logged and addresses stays null, so the address step is skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses=null;
                    try {
                        // Asks for at most one address.
                        addresses = geocoder.getFromLocation(
                                latitude,
                                longitude,
                                1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        address.getLocality();
                    }
                }
            }).start();

        }
    }

    // Called when the location client connection is suspended
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Needs rootView, so it must run after inflation. The fragment is added as connection callback and
     * failed listener before build() builds the client that onResume and onPause call.
     */
    public final void initCompassAndMap() {
        // Four slides with ids "1" to "4" over drawables c1 to c4; the adapter gets this fragment
        // as its SlideHost.
        ArrayList<SlideItem> images = new ArrayList<>();
        images.add(new SlideItem("1",R.drawable.c1));
        images.add(new SlideItem("2",R.drawable.c2));
        images.add(new SlideItem("3",R.drawable.c3));
        images.add(new SlideItem("4",R.drawable.c4));

        RecyclerView recyclerView = rootView.findViewById(R.id.img_recycler);
        LinearLayoutManager horizontalLayoutManager  = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setHasFixedSize(true);
        SlideAdapter slideAdapter = new SlideAdapter(getContext(),images,this);
        recyclerView.setAdapter(slideAdapter);

        // Built here, before onConnected starts the lookup thread that uses it.
        this.geocoder = new Geocoder(getActivity(), Locale.getDefault());
        needles = rootView.findViewById(R.id.needles);
        compassImage = rootView.findViewById(R.id.imageCompass);
        Context mContext = Objects.requireNonNull(getContext());
        GoogleApiClient.Builder apiClient = new GoogleApiClient.Builder(mContext);
        apiClient.addConnectionCallbacks(this);
        apiClient.addOnConnectionFailedListener(this);
        apiClient.addApi(LocationServices.API);
        this.locationClient = apiClient.build();
        // Prefers an update every 10000 ms and accepts them no faster than every 1000 ms.
        this.locationRequest = new LocationRequest().setInterval(10000L).setFastestInterval(1000L);
    }

    // Called when connecting the location client failed
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only when hasResolution() is true is the resolution intent launched, with request code
        // 9000; otherwise getErrorCode() is logged.
        if (connectionResult.hasResolution()) {
            try {
                // The resolution is started from the host activity, so its result with request
                // code 9000 goes to that activity.
                Activity activity = getActivity();
                if (connectionResult.hasResolution()) {
                    activity.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 9000, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Without a resolution the client stays unconnected and only the error code is
            // reported.
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }


    // Called with each location update
    @Override
    public void onLocationChanged(Location location) {
        Log.e("Loc_","on Location  Changed  "+ location);
        // Updates the static coordinates. The first fix, when none was known at connection, also
        // becomes lastLocation and draws the compass; later fixes leave both as they are.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The getActivity check keeps a detached fragment from building a compass; the coordinates
        // above are still updated.
        if (lastLocation == null && getActivity() != null) {
            lastLocation = location;
            // Uses the image views looked up in initCompassAndMap, since the no-location branch of
            // onConnected does not look them up.
            new CompassView(getActivity(), compassImage, needles, null, longitude, latitude, 0.0).onCreate();
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events are dropped until a location is known.
        if (lastLocation == null)
            return;
            // Compute the device orientation from the rotation vector
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
    }
}
