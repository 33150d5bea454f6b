/*
 * Drives the main activity under Robolectric, with shadowed location and sensor services, to check
 * that a location fix reaches both the activity and the Qibla compass. The fix can arrive live or
 * come from the last known position. setUp clears the app's static caches and installs a rotation
 * vector sensor. start then grants location permission, sets the providers and a cached fix, and
 * builds the activity, so it must run after setUp and before any assertion. Location arrives
 * through a worker thread, so assertions wait in idleUntil, which runs the main looper until a
 * condition holds.
 */
package app.fragments;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.scheduling.CompassView;
import app.scheduling.LocationFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.function.BooleanSupplier;

/** Location through LocationFragment, and the Qibla screen's compass, faces, GPS dialog and sensor. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    /**
     * Shadow of the application's location manager, used to switch providers, seed or push fixes
     * and count pending requests.
     */
    private ShadowLocationManager locations;
    private ShadowSensorManager sensors;
    /**
     * Rotation vector sensor that the Qibla screen and the compass listen to; tests feed heading
     * events through it.
     */
    private Sensor rotation;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Process-wide caches of the app: a fresh process has none.
        LocationFragment.lastLocation = null;
        LocationFragment.permissionDenied = false;
        CompassView.active = null;
        Context app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The listener assertions check this exact sensor object, so it is created and registered
        // before any activity is built.
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Grants ACCESS_FINE_LOCATION before the activity is built, so the permission is already held
     * when the app checks it. providersOn switches GPS and network together, and a null lastKnown
     * leaves no cached fix to read.
     */
    private void start(boolean providersOn, Location lastKnown) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(GPS_PROVIDER, providersOn);
        locations.setProviderEnabled(NETWORK_PROVIDER, providersOn);
        locations.setLastKnownLocation(GPS_PROVIDER, lastKnown);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Play services' client connects from a worker thread, which then posts to the main looper. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep between rounds, about 5 s of wall time. Each
        // round runs the main looper's queued work so posts from the worker thread get handled.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private ImageView view(int id) {
        return main.findViewById(id);
    }

    @Test
    public void fixReachesActivityAndDrawsCompass_homeShowsNewYorkQibla_sensorOnlyWhileResumed() throws Exception {
        start(true, null);
        // both LocationFragment and the Qibla screen, which connected with no known location, ask
        idleUntil(() -> locations.getLegacyLocationRequests(GPS_PROVIDER).size() == 2);
        // Pushes the New York fix to every registered request; the needle is then expected at a
        // Qibla bearing of about 58 degrees, within 1.
        locations.simulateLocation(fix(40.7128, -74.0060));
        idleUntil(() -> main.location != null && CompassView.active != null);
        assertEquals(40.7128, main.location.getLatitude(), 1e-6);
        assertEquals(58, view(R.id.needles).getRotation(), 1);

        // Keeps the first compass so the wait below can tell when navigating home has built a new
        // one.
        CompassView first = CompassView.active;
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        idleUntil(() -> CompassView.active != null && CompassView.active != first);
        QiblaFragment qibla = (QiblaFragment) main.getSupportFragmentManager().findFragmentById(R.id.screen_area);
        assertEquals(58, view(R.id.needles).getRotation(), 1);
        assertTrue(sensors.hasListener(qibla, rotation));

        // Pausing must unregister every listener, the fragment's and the compass's. Resuming
        // registers the fragment again at once, while the compass rejoins only after the location
        // client reconnects.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertTrue(sensors.hasListener(qibla, rotation));
        idleUntil(() -> sensors.hasListener(CompassView.active, rotation)); // compass rebuilt on reconnection
    }

    @Test
    public void lastKnownFixReachesActivity_londonNeedleFollowsHeading() throws Exception {
        start(true, fix(51.5074, -0.1278));
        idleUntil(() -> CompassView.active != null && main.location != null);
        assertEquals(51.5074, main.location.getLatitude(), 1e-6); // the last known fix, through LocationFragment
        assertEquals(119, view(R.id.needles).getRotation(), 1);

        // Turned 90 degrees clockwise from north: the rotation vector of -90 degrees about z.
        float s = (float) Math.sin(Math.toRadians(-45)), c = (float) Math.cos(Math.toRadians(-45));
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[]{0, 0, s, c}).build());
        assertEquals(CompassView.qiblaBearing(51.5074, -0.1278) - 90, view(R.id.needles).getRotation(), 0.5);
        assertEquals(-90, view(R.id.imageCompass).getRotation(), 0.5);
    }

    @Test
    public void tapOnEachFaceSetsIt() throws Exception {
        start(true, fix(51.5074, -0.1278));
        RecyclerView slider = main.findViewById(R.id.img_recycler);
        // Waits for all four faces to be laid out, since view holders exist only for attached
        // children.
        idleUntil(() -> slider.getChildCount() == 4);
        int[] faces = {R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4};
        for (int position : new int[]{3, 1, 2, 0}) { // c1 last: it is also the face the compass starts with
            // Clicking c1 first would pass even if clicks did nothing, because that face is
            // already showing.
            slider.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv).performClick();
            assertEquals(faces[position], shadowOf(view(R.id.imageCompass).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void interruptedPermissionRequestLeavesItToBeAskedAgain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Empty permission and result arrays are what the platform delivers when the request is
        // interrupted; the denied flag must stay false so a later start asks again.
        controller.get().locationFragment.onRequestPermissionsResult(103, new String[0], new int[0]);
        assertFalse(LocationFragment.permissionDenied);
    }

    @Test
    public void noFixWithProvidersOffShowsGpsDialogToSettings() throws Exception {
        start(false, null);
        // With both providers off and no cached fix, the Qibla screen is expected to raise its GPS
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is settings", shadowOf(dialog).getTitle());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops what LocationFragment's own settings prompt started.
        }
        // Once the queue is drained, the next started activity can only come from this button;
        // idling lets a posted start run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
