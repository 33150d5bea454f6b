/*
 * Schedules and handles exact wake-up alarms for the five daily prayers at the location stored in
 * slot 0 of the alarm preferences. setAlarm computes today's and tomorrow's prayer times and sets
 * a single alarm for the first one still ahead whose own flag is on; that alarm's intent carries
 * the prayer name. It also registers for passive location updates. onReceive rings only when both
 * the slot-0 flag and the prayer's flag are on, then calls setAlarm again, so the chain goes on
 * after a skipped prayer. cancelAlarm removes the alarm and the location registration through
 * PendingIntents that match the ones it set.
 */
package com.norletor.prayerstime.scheduler;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.slider.AlarmPreferences;
import app.slider.PrayerTimesCalculator;

import com.norletor.prayerstime.activities.ActivityRingAlarm;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one exact alarm for the next enabled prayer of slot 0. When it fires, the ring screen
 * opens for that prayer if its alarm is still on, and the following alarm is set.
 */
public class PrayerAlarmReceiver extends BroadcastReceiver {
    /**
     * setAlarm takes the first future match in this order, so the chronological listing makes that
     * match the earliest prayer.
     */
    public static final String[] PRAYERS = {"Fajr", "Dhuhr", "Asr", "Maghrib", "Isha"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String prayer = intent.getStringExtra("prayer");
        AlarmPreferences prefs = AlarmPreferences.getInstance(context);
        if (prefs.isAlarmSet(0) && isPrayerAlarmSet(prefs, prayer)) {
            Intent ring = new Intent(context, ActivityRingAlarm.class);
            ring.putExtra("prayer", prayer);
            ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ring);
        }
        // Runs whether or not the screen opened, so a prayer turned off still leaves the next
        // enabled one scheduled.
        setAlarm(context);
    }

    /** Sets the alarm for the next enabled prayer today, or tomorrow if today's have passed. */
    public void setAlarm(Context context) {
        // Location updates are registered again each time an alarm is set.
        requestLocationUpdates(context);
        AlarmPreferences prefs = AlarmPreferences.getInstance(context);
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        // Two passes, today and then the day after. Example: after Isha, all of today's times have
        // passed, so tomorrow's Fajr is chosen if its flag is on. When no flag is on, no new alarm
        // is set.
        for (int d = 0; d < 2; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            Map<String, Long> times = PrayerTimesCalculator.getPrayerMillis(day, prefs.getLatitude(0), prefs.getLongitude(0));
            for (String prayer : PRAYERS) {
                // The null check skips any prayer the map lacks.
                Long at = times.get(prayer);
                if (at != null && at > now && isPrayerAlarmSet(prefs, prayer)) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP fires at wall-clock time even while the device sleeps. Because
                    // the PendingIntent matches the earlier one, this alarm replaces that one, so
                    // only one stays pending.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, alarmIntent(context, prayer));
                    return;
                }
            }
        }
    }

    /** The prayer's own flag in slot 0, "is_<prayer>_alarm_set_for_0". */
    static boolean isPrayerAlarmSet(AlarmPreferences prefs, String prayer) {
        // Locale.US keeps the lowercase key the same in locales such as Turkish, where "I" would
        // lower to a dotless i. A missing key reads as off.
        return prefs.sharedPreferences.getBoolean(prefs.formatKey("is_" + prayer.toLowerCase(Locale.US) + "_alarm_set_for_%d", 0), false);
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The null-extra intent still matches the scheduled alarm, so this cancels whichever
        // prayer is pending.
        alarmManager.cancel(alarmIntent(context, null));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationIntent(context));
    }

    /** Extras don't take part in PendingIntent matching, so one request code covers every prayer. */
    public static PendingIntent alarmIntent(Context context, String prayer) {
        Intent intent = new Intent(context, PrayerAlarmReceiver.class);
        intent.putExtra("prayer", prayer);
        // FLAG_UPDATE_CURRENT rewrites the stored extra, so the broadcast carries the prayer name
        // most recently set.
        return PendingIntent.getBroadcast(context, 2020, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * One definition serves both the request and removeUpdates, so the two match.
     */
    public static PendingIntent locationIntent(Context context) {
        Intent intent = new Intent(context, QiblaLocationChangedReceiver.class);
        return PendingIntent.getBroadcast(context, 2021, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Passive updates reach QiblaLocationChangedReceiver under LocationManager.KEY_LOCATION_CHANGED. */
    public void requestLocationUpdates(Context context) {
        // Without fine-location permission no updates are requested, and the stored slot-0
        // coordinates stay as they are.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The passive provider only gets fixes that other requests produce. The hints here are
            // a 15-minute (900000 ms) minimum interval and a 1000 m minimum distance.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 15 * 60 * 1000, 1000, locationIntent(context));
        } catch (SecurityException e) {
            Log.e("PrayerAlarmReceiver", "location updates not allowed", e);
        }
    }
}
