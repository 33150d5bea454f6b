/*
 * Robolectric tests open the auto-silent screen through MainActivity's navigation, fill its times
 * through the real TimePickerDialog, and check PrayerPrefs, the shown text and the shadow
 * AlarmManager. Alarms are found by their "ID" extra: "1212" is the start alarm, which sets
 * vibrate, and "1122" is the end alarm, which restores normal ringing. Each repeats daily. Other
 * tests call AlarmScheduler, the static applyPastTime and AlarmReceiver directly to check how the
 * prayer counters move. tearDown clears Firebase instances between tests.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import app.prefs.PrayerPrefs;
import app.scheduling.AlarmScheduler;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.activities.MainActivity;
import com.norletor.prayerstime.clasess.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** Auto-silent (J11): picked times, the prayer boxes, the start/end alarms and the ringer switch. */
@RunWith(RobolectricTestRunner.class)
public class AutoSilentTest {
    // Minutes 30 past the current one: on any hour such a time is at least ~30 min from now, so
    // "already past or not" never changes between the app's check and the test's.
    private static final int M = (Calendar.getInstance().get(Calendar.MINUTE) + 30) % 60;
    /**
     * The assertions read the values the screen stored through this PrayerPrefs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrayerPrefs prefs = new PrayerPrefs(app);
    /**
     * Built once per test and reused by openScreen, so a second openScreen swaps in a new fragment
     * on the same activity.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void boxStaysOffWithoutBothTimes() {
        AutoSilentFragment screen = openScreen();
        // Only the start is picked and the end stays unset, so the box click below must be refused
        // with a toast and no alarm.
        pick(screen.fajrStartTv, 0, M);
        screen.fajrCheckbox.performClick();
        assertFalse(screen.fajrCheckbox.isChecked());
        assertFalse(prefs.getFajrCheckBox());
        assertEquals("Select Proper Time", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Midnight start and noon end: the two hours a 12-hour clock writes as 12. */
    @Test
    public void pickedTimesAreStoredShownScheduledAndComeBack() {
        AutoSilentFragment screen = openScreen();
        pick(screen.fajrStartTv, 0, M);
        pick(screen.fajrEndTv, 12, M);
        // Stored as "h:m:x" with a 12-hour hour (0 becomes 12) and no zero padding; x is 0 for the
        // midnight start and 1 for the noon end. Example with M = 5: "12:5:0" and "12:5:1".
        assertEquals("12:" + M + ":0", prefs.getFajrStartTime());
        assertEquals("12:" + M + ":1", prefs.getFajrEndTime());
        // The shown text uses the same unpadded minute.
        assertEquals("12:" + M + " am", screen.fajrStartTv.getText().toString());
        assertEquals("12:" + M + " pm", screen.fajrEndTv.getText().toString());

        screen.fajrCheckbox.performClick();
        assertTrue(screen.fajrCheckbox.isChecked());
        assertTrue(prefs.getFajrCheckBox());
        // Each alarm is at that clock time today if it is still ahead, else tomorrow, as at()
        // computes.
        assertAlarm("1212", at(0, M));
        assertAlarm("1122", at(12, M));

        // Reopening builds a new fragment, which must restore the box and both times from storage.
        AutoSilentFragment again = openScreen();
        assertTrue(again != screen && again.fajrCheckbox.isChecked());
        // Only the hour, the minute and one non-digit are matched, so the restored AM/PM text may
        // differ in form.
        assertTrue(again.fajrStartTv.getText().toString().matches("12:" + M + "\\D.*"));
        assertTrue(again.fajrEndTv.getText().toString().matches("12:" + M + "\\D.*"));
    }

    @Test
    public void schedulerSkipsPrayersWithoutTimesAndWrapsToEarliest() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.setAlarmForStartTime(app); // no prayer has a time yet: nothing to schedule
        scheduler.setAlarmForEndTime(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Only Dhuhr (1:M PM, so 13:M) and Maghrib (6:M PM, so 18:M) get times and ticks; each
        // uses the same string for start and end.
        prefs.editor.putString("dhuhrsthr", "1:" + M + ":1").putString("dhuhrendhr", "1:" + M + ":1")
                .putString("maghribsthr", "6:" + M + ":1").putString("maghribendhr", "6:" + M + ":1")
                .putBoolean("dhrcheckbox", true).putBoolean("mghrbcheckbox", true).commit();
        prefs.setCounter(3);  // Asr: no time, so Maghrib
        prefs.setCounter2(5); // Isha: no time, so back to the earliest, Dhuhr
        scheduler.setAlarmForStartTime(app);
        scheduler.setAlarmForEndTime(app);
        // The counters move to the prayers that got scheduled: the start counter to Maghrib (4) at
        // 18:M, and the end counter wraps to Dhuhr (2) at 13:M.
        assertEquals(4, prefs.getCounter());
        assertEquals(2, prefs.getCounter2());
        assertAlarm("1212", at(18, M));
        assertAlarm("1122", at(13, M));
    }

    /** Also where the AM/PM markers are not English: Korean writes them 오전 and 오후. */
    @Test
    public void applyPastTimeMovesCountersOnlyForPastTimes() {
        AutoSilentFragment fragment = new AutoSilentFragment();
        fragment.settings = prefs;
        Calendar now = Calendar.getInstance();
        // False only at exactly 00:00, when a midnight time has not passed yet.
        boolean midnightPast = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) > 0;
        Locale device = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.US, Locale.KOREA}) {
                // Both locales must give the same counters, so reading the AM/PM field cannot
                // depend on the default locale's markers.
                Locale.setDefault(locale);
                prefs.setCounter(1);
                // A start at 00:00 has passed, so the start counter is expected to go from 1 to 5.
                // The end at 23:59 is expected to leave counter2 at 1.
                AutoSilentFragment.applyPastTime(fragment, 4, "0:0:0");   // Maghrib start at 00:00
                AutoSilentFragment.applyPastTime(fragment, 9, "11:59:1"); // Maghrib end at 23:59
                assertEquals(midnightPast ? 5 : 1, prefs.getCounter());
                assertEquals(1, prefs.getCounter2());
            }
        } finally {
            // Restores the locale even when an assertion fails, so later tests keep the device
            // default.
            Locale.setDefault(device);
        }
    }

    @Test
    public void receiverSetsRingerAndCyclesCounters() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AlarmReceiver receiver = new AlarmReceiver();
        // Four rounds: the counters step to 2, 3 and 4 and then wrap to 1. Each start alarm sets
        // vibrate and each end alarm restores normal ringing.
        for (int expected : new int[] {2, 3, 4, 1}) {
            receiver.onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("ID", "1212"));
            assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
            assertEquals(expected, prefs.getCounter());
            receiver.onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("ID", "1122"));
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            assertEquals(expected, prefs.getCounter2());
        }
    }

    private AutoSilentFragment openScreen() {
        // The activity is built and set up once; the menu pick then commits a fragment
        // transaction.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_gallery));
        // Fragment commits are asynchronous, so the main looper is idled before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AutoSilentFragment) main.getSupportFragmentManager().findFragmentById(R.id.screen_area);
    }

    /** Taps the field, sets the picker it opens and presses OK. */
    private static void pick(TextView field, int hourOfDay, int minute) {
        // The click must open a picker, which is taken as the latest dialog shown.
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker must use the app's TimePickerTheme, read through its ContextThemeWrapper.
        assertEquals(R.style.TimePickerTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        // updateTime takes a 24-hour hour. The positive button then fires the app's time-set
        // listener, and idling runs what that listener posts.
        dialog.updateTime(hourOfDay, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today at that time, or the next day when already past: stored "h:m:ampm" read as documented. */
    private static long at(int hourOfDay, int minute) {
        // Example: at 14:10, M is 40; 12:40 has passed, so at(12, 40) gives tomorrow's 12:40, and
        // at(0, 40) likewise gives tomorrow's 00:40.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long t = c.getTimeInMillis();
        return System.currentTimeMillis() > t ? t + AlarmManager.INTERVAL_DAY : t;
    }

    private org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void assertAlarm(String id, long expectedAt) {
        // Scans every scheduled alarm for a matching "ID" extra. Its request code must equal the
        // ID read as a number, and it must be a daily repeating RTC_WAKEUP alarm.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("ID"))) {
                assertEquals(Integer.parseInt(id), shadowOf(alarm.operation).getRequestCode());
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                assertEquals(expectedAt / 1000, alarm.getTriggerAtMs() / 1000); // the app keeps now's ms
                return;
            }
        }
        throw new AssertionError("no alarm with ID " + id + " in " + alarms().getScheduledAlarms());
    }
}
