package app.scheduling;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Turns the compass face to north and the needle to the Qibla from the given place, following the
 * rotation vector sensor until the needle view leaves the window or the Qibla screen pauses.
 */
public class CompassView implements SensorEventListener, View.OnAttachStateChangeListener {

    public static final double KAABA_LATITUDE = 21.4225;
    public static final double KAABA_LONGITUDE = 39.8262;

    /** The newest compass; a new one stops the one before, so only one listens. */
    public static CompassView active;

    public Activity activity;
    public ImageView compassImage, needle;
    public TextView headingLabel;
    public double longitude, latitude;
    /** Device heading in degrees from north, and the Qibla's great-circle initial bearing. */
    public double heading, qiblaBearing;
    public SensorManager sensorManager;
    public float[] rotationMatrix = new float[9];
    public float[] orientationAngles = new float[3];

    public CompassView(Activity activity, ImageView compassImage, ImageView needle, TextView headingLabel,
                       double longitude, double latitude, double head) {
        this.activity = activity;
        this.compassImage = compassImage;
        this.needle = needle;
        this.headingLabel = headingLabel;
        this.longitude = longitude;
        this.latitude = latitude;
        this.heading = head;
        this.qiblaBearing = qiblaBearing(latitude, longitude);
    }

    /** Initial bearing, 0 to 360 degrees clockwise from north, of the great circle to the Kaaba. */
    public static double qiblaBearing(double latitude, double longitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(KAABA_LATITUDE);
        double dLon = Math.toRadians(KAABA_LONGITUDE - longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public void onCreate() {
        if (active != null) {
            active.stop();
        }
        active = this;
        compassImage.setVisibility(View.VISIBLE);
        needle.setVisibility(View.VISIBLE);
        update();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        needle.addOnAttachStateChangeListener(this);
    }

    public void update() {
        compassImage.setRotation((float) -heading);
        needle.setRotation((float) (qiblaBearing - heading));
        if (headingLabel != null) {
            headingLabel.setText(Math.round(heading) + "°");
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        needle.removeOnAttachStateChangeListener(this);
        if (active == this) {
            active = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        heading = (Math.toDegrees(orientationAngles[0]) + 360) % 360;
        update();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    // The screen is gone: stop listening to the sensor.
    @Override
    public void onViewDetachedFromWindow(View v) {
        stop();
    }
}
