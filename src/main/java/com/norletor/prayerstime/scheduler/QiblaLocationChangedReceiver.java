/*
 * Reads a new location from a broadcast's "location" extra and stores its latitude and longitude
 * at index 0 of AlarmPreferences. When the alarm at that index is set, it cancels the prayer alarm
 * and sets it again through the PrayerAlarmReceiver built in its constructor. A broadcast without
 * the extra, or with a null location, changes nothing.
 */
package com.norletor.prayerstime.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import app.slider.AlarmPreferences;

import java.util.Objects;

public class QiblaLocationChangedReceiver extends BroadcastReceiver {

    public PrayerAlarmReceiver prayerAlarmReceiver;

    public QiblaLocationChangedReceiver() {
        prayerAlarmReceiver = new PrayerAlarmReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("location")) {
            Location location = (Location) Objects.requireNonNull(intent.getExtras()).get("location");

            if (location != null) {
                AlarmPreferences.getInstance(context).setLatitude(0, location.getLatitude());
                AlarmPreferences.getInstance(context).setLongitude(0, location.getLongitude());

                // reschedule the prayer alarms for the new position
                if (AlarmPreferences.getInstance(context).isAlarmSet(0)) {
                    prayerAlarmReceiver.cancelAlarm(context);
                    prayerAlarmReceiver.setAlarm(context);
                }
            }
        }
    }

}
