/*
 * Schedules one daily repeating start alarm and one daily repeating end alarm for the five
 * prayers, and both broadcast to AlarmReceiver. Each set method reads a position counter from
 * PrayerPrefs (1 Fajr through 5 Isha) and moves it forward past prayers that have no stored time.
 * When the counter is at 5 or above with no Isha time, it wraps to the earliest prayer that has
 * one. The method then parses the chosen "hour:minute:ampm" string and schedules the alarm only if
 * that prayer's checkbox is on. The start path uses getCounter/setCounter and the end path uses
 * getCounter2/setCounter2, so the two counters move independently.
 */
package app.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norletor.prayerstime.clasess.AlarmReceiver;

import java.util.Calendar;

import app.prefs.PrayerPrefs;

public class AlarmScheduler {

    /**
     * Serves both as the PendingIntent request code and as the "ID" extra, so cancelAlarm can
     * rebuild a matching PendingIntent. The end alarm uses a different code, so a start alarm and
     * an end alarm never replace each other.
     */
    private static final int startAlarmStartID = 1212;
    private static final int endAlarmStartID = 1122;

    /**
     * Counter values for each prayer. The stored counter is compared with these to choose which
     * checkbox gates scheduling.
     */
    private static final int fajrPos = 1;
    private static final int duhPos = 2;
    private static final int asrPos = 3;
    private static final int maghribPos = 4;
    private static final int ishaPos = 5;

    /**
     * Preferences are read through this stored context, while alarms are registered through the
     * context passed to each set method.
     */
    public Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Picks the end time for the prayer at counter2 and schedules it. A counter below 1 matches no
     * branch, so time stays "" and nothing is scheduled.
     */
    public void setAlarmForEndTime(Context context) {
        Log.e("prayer_time", "Alarm_class ===   setAlarmForEndTime() ");
        String time = "";
        PrayerPrefs pref = new PrayerPrefs(this.context);
        Log.e("counter2 ki value", pref.getCounter2() + "");
        // The checks fall through in order, so a missing time bumps the counter and the next check
        // sees the new value: counter 2 with no Dhuhr time becomes 3, and if an Asr end time
        // exists, that time is taken.
        if (pref.getCounter2() == 1) {
            if (pref.getFajrEndTime() != null) {
                time = pref.getFajrEndTime();
            } else {
                pref.setCounter2(pref.getCounter2() + 1);
            }
        }
        if (pref.getCounter2() == 2) {
            if (pref.getDhuhrEndTime() != null) {
                time = pref.getDhuhrEndTime();
            } else {
                pref.setCounter2(pref.getCounter2() + 1);
            }
        }
        if (pref.getCounter2() == 3) {
            if (pref.getAsrEndTime() != null) {
                time = pref.getAsrEndTime();
            } else {
                pref.setCounter2(pref.getCounter2() + 1);
            }
        }
        if (pref.getCounter2() == 4) {
            if (pref.getMaghribEndTime() != null) {
                time = pref.getMaghribEndTime();
            } else {
                pref.setCounter2(pref.getCounter2() + 1);
            }
        }
        // At 5 or above with no Isha time, the counter wraps back. The checks run from Maghrib
        // down to Fajr, so the earliest prayer that has a time wins. If no prayer has a time, time
        // stays "", nothing is scheduled and the counter is left unchanged.
        if (pref.getCounter2() >= 5) {
            if (pref.getIshaEndTime() != null) {
                time = pref.getIshaEndTime();
            } else {
                if (pref.getMaghribEndTime() != null) {
                    pref.setCounter2(4);
                    time = pref.getMaghribEndTime();
                }
                if (pref.getAsrEndTime() != null) {
                    pref.setCounter2(3);
                    time = pref.getAsrEndTime();
                }
                if (pref.getDhuhrEndTime() != null) {
                    pref.setCounter2(2);
                    time = pref.getDhuhrEndTime();
                }
                if (pref.getFajrEndTime() != null) {
                    pref.setCounter2(1);
                    time = pref.getFajrEndTime();
                }
            }
        }
        Log.e("prayer_time", "pref.get time 2 : " + time + "  ctr:" + pref.getCounter2());
        // Empty means no prayer had a stored time. A non-empty string with fewer than three parts,
        // or with non-numeric parts, throws from the array indexing or from parseInt.
        if (!time.isEmpty()) {
            // The stored format is "hour:minute:ampm", where ampm is Calendar.AM (0) or PM (1).
            // For example, "5:30:1" means 5:30 PM. HOUR is the 12-hour field (0 to 11), so a
            // stored 12 (noon, "12:30:1") is set as 0.
            String[] array = time.split(":");
            int hour = Integer.parseInt(array[0].trim());
            int min = Integer.parseInt(array[1].trim());
            int amPm = Integer.parseInt(array[2].trim());
            // Starts from the current moment, so only hour, minute, second and AM/PM are replaced;
            // the date and the milliseconds stay as they are now.
            Calendar calSet = Calendar.getInstance();
            calSet.set(Calendar.HOUR, hour % 12);
            calSet.set(Calendar.MINUTE, min);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.AM_PM, amPm);
            Log.e("Time: ", calSet.getTimeInMillis() + "");
            // A time that has already passed today moves to the same clock time tomorrow. At 6 PM,
            // "5:30:1" gives today 5:30 PM, which is past, so the first trigger is tomorrow at
            // 5:30 PM.
            if (System.currentTimeMillis() > calSet.getTimeInMillis()) {
                calSet.setTimeInMillis(calSet.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
            }

            // The counter holds a single value, so at most one of these five checks schedules. If
            // the matching checkbox is off, nothing is scheduled and the counter stays where the
            // selection left it.
            if (pref.getFajrCheckBox() && pref.getCounter2() == fajrPos) {
                scheduleEndAlarm(context, calSet);
            }
            if (pref.getDhuhrCheckBox() && pref.getCounter2() == duhPos) {
                scheduleEndAlarm(context, calSet);
            }
            if (pref.getAsrCheckBox() && pref.getCounter2() == asrPos) {
                scheduleEndAlarm(context, calSet);
            }
            if (pref.getMaghribCheckBox() && pref.getCounter2() == maghribPos) {
                scheduleEndAlarm(context, calSet);
            }
            if (pref.getIshaCheckBox() && pref.getCounter2() == ishaPos) {
                scheduleEndAlarm(context, calSet);
            }

        }
    }


    /**
     * Uses the same selection and scheduling as setAlarmForEndTime, but with start times and
     * getCounter/setCounter.
     */
    public void setAlarmForStartTime(Context context) {
        String time = "";
        PrayerPrefs pref = new PrayerPrefs(this.context);

        Log.e("prayer_time", "Alarm_class === Preference Counter  " + pref.getCounter());
        if (pref.getCounter() == 1) {
            if (pref.getFajrStartTime() != null) {
                time = pref.getFajrStartTime();
            } else {
                pref.setCounter(pref.getCounter() + 1);
            }
        }
        if (pref.getCounter() == 2) {
            if (pref.getDhuhrStartTime() != null) {
                time = pref.getDhuhrStartTime();
            } else {
                pref.setCounter(pref.getCounter() + 1);
            }
        }
        if (pref.getCounter() == 3) {
            if (pref.getAsrStartTime() != null) {
                time = pref.getAsrStartTime();
            } else {
                pref.setCounter(pref.getCounter() + 1);
            }
        }
        if (pref.getCounter() == 4) {
            if (pref.getMaghribStartTime() != null) {
                time = pref.getMaghribStartTime();
            } else {
                pref.setCounter(pref.getCounter() + 1);
            }
        }
        if (pref.getCounter() >= 5) {
            Log.e("prayer_time", "Preference Counter is >5  == " + pref.getCounter());
            if (pref.getIshaStartTime() != null) {
                time = pref.getIshaStartTime();
            } else {
                if (pref.getMaghribStartTime() != null) {
                    pref.setCounter(4);
                    time = pref.getMaghribStartTime();
                }
                if (pref.getAsrStartTime() != null) {
                    pref.setCounter(3);
                    time = pref.getAsrStartTime();
                }
                if (pref.getDhuhrStartTime() != null) {
                    pref.setCounter(2);
                    time = pref.getDhuhrStartTime();
                }
                if (pref.getFajrStartTime() != null) {
                    pref.setCounter(1);
                    time = pref.getFajrStartTime();
                }
            }
        }
        if (!time.isEmpty()) {
            String[] array = time.split(":");
            int hour = Integer.parseInt(array[0].trim());
            int min = Integer.parseInt(array[1].trim());
            int amPm = Integer.parseInt(array[2].trim());
            Calendar calSet = Calendar.getInstance();
            calSet.set(Calendar.HOUR, hour % 12);
            calSet.set(Calendar.MINUTE, min);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.AM_PM, amPm);
            Log.e("prayer_time", "Alarm_class = Set Start Time  " + pref.getCounter());

            if (System.currentTimeMillis() > calSet.getTimeInMillis()) {
                calSet.setTimeInMillis(calSet.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
            }
            Log.e("prayer_time", "" + hour + ":" + min + " counter:::" + pref.getCounter());

            if (pref.getFajrCheckBox() && pref.getCounter() == fajrPos) {
                scheduleStartAlarm(context, calSet);
            }
            if (pref.getDhuhrCheckBox() && pref.getCounter() == duhPos) {

                scheduleStartAlarm(context, calSet);
            }
            if (pref.getAsrCheckBox() && pref.getCounter() == asrPos) {
                scheduleStartAlarm(context, calSet);
            }
            if (pref.getMaghribCheckBox() && pref.getCounter() == maghribPos) {
                scheduleStartAlarm(context, calSet);
            }
            if (pref.getIshaCheckBox() && pref.getCounter() == ishaPos) {
                scheduleStartAlarm(context, calSet);
            }

        }
    }
    /**
     * Registers a daily repeating RTC_WAKEUP alarm at the calendar's time. Each call builds an
     * equal PendingIntent (same receiver and request code), so AlarmManager replaces any earlier
     * start alarm instead of adding another, and only one start alarm is pending.
     * FLAG_UPDATE_CURRENT writes this call's extras into the existing PendingIntent.
     */
    public static void scheduleStartAlarm(Context context, Calendar calendar) {
        Log.e("prayer_time", "Alarm_class ===   setAlarmEveryDay() ");
        Intent alertIntent = new Intent(context, AlarmReceiver.class);
        alertIntent.putExtra("ID", String.valueOf(startAlarmStartID));
        PendingIntent pendingIntent;
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getBroadcast(context, startAlarmStartID, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

   /**
    * Works like scheduleStartAlarm but with the end request code, so each call replaces the one
    * pending end alarm and leaves the start alarm alone.
    */
   public static void scheduleEndAlarm(Context context, Calendar calendar) {
        Intent alertIntent = new Intent(context, AlarmReceiver.class);
        alertIntent.putExtra("ID", String.valueOf(endAlarmStartID));
        PendingIntent pendingIntent;
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getBroadcast(context, endAlarmStartID, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
   }

    /**
     * Cancels only the start alarm. It rebuilds an intent that matches the one from
     * scheduleStartAlarm (same receiver and request code; extras play no part in the match),
     * removes the alarm from AlarmManager and cancels the PendingIntent itself. The end alarm
     * stays scheduled.
     */
    public   static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", String.valueOf(startAlarmStartID));

        PendingIntent sender = PendingIntent.getBroadcast(context, startAlarmStartID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }


}
