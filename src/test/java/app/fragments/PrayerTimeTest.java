/*
 * Robolectric tests cover the prayer-time calculator, the prayer-times screen, and the alarm chain
 * from scheduling to the ring screen, all at fixed coordinates. showPrayerScreen builds
 * MainActivity, sets its location and picks the prayer-times menu item, after which a next-prayer
 * alarm is expected. assertNextPrayer recomputes that alarm the way the receiver does and compares
 * the trigger time and the prayer extra. The shadow AlarmManager fires the alarm, and the ring
 * activity is then built from the captured intent.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import app.slider.*;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.activities.*;
import com.norletor.prayerstime.scheduler.QiblaLocationChangedReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeTest {
    static final double LAT = 21.4225, LON = 39.8262; // Mecca
    /**
     * The seven keys the calculator returns, in display order; in the table, Sunset and Maghrib
     * both expect 7:06 PM.
     */
    static final String[] NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
    /**
     * The five prayers that carry alarm flags, in the receiver's order.
     */
    static final String[] PRAYERS = {"Fajr", "Dhuhr", "Asr", "Maghrib", "Isha"};
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Resets the fragment's static flag so its state does not carry over from one test to the
     * next.
     */
    @Before public void setUp() { PrayerTimeFragment.defaultAlarmsSet = false; }

    @After public void tearDown() { FirebaseApp.clearInstancesForTest(); }

    @Test
    public void meccaTimesMatchPublishedValues() throws Exception {
        // Mecca, 21 June 2024, UTC+3, from NOAA's Solar Calculator equations (gml.noaa.gov/grad/solcalc):
        // sunrise 5:39, noon 12:23, sunset 19:06, sun 18° down (MWL Fajr) 4:14; from that sun position
        // Asr (shadow = length + noon shadow) 15:42 and sun 17° down (MWL Isha) 20:26.
        Calendar day = new GregorianCalendar(TimeZone.getTimeZone("Asia/Riyadh"));
        day.set(2024, Calendar.JUNE, 21);
        Map<String, String> times = PrayerTimesCalculator.getPrayerTimes(day, LAT, LON);
        String[] table = {"4:14 AM", "5:39 AM", "12:23 PM", "3:42 PM", "7:06 PM", "7:06 PM", "8:26 PM"};
        // Both strings parse to a time on the same epoch day, so their difference is only the
        // clock gap.
        SimpleDateFormat hm = new SimpleDateFormat("h:mm a", Locale.US);
        for (int i = 0; i < NAMES.length; i++) {
            long diff = hm.parse(times.get(NAMES[i])).getTime() - hm.parse(table[i]).getTime();
            // Up to 2 minutes (120000 ms) either way is allowed; for example, a computed 4:15 AM
            // against 4:14 AM passes.
            assertTrue(NAMES[i] + " " + times.get(NAMES[i]), Math.abs(diff) <= 120_000);
        }
    }

    @Test
    public void prayerScreenShowsTimesTogglesAlarmsAndOpensSettings() {
        MainActivity main = showPrayerScreen();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.screen_area).getView();
        // The card title shows the default time zone's ID.
        assertEquals(TimeZone.getDefault().getID(), ((TextView) root.findViewById(R.id.card_title)).getText());
        // The expected times come from the same calculator for today, so this checks the display,
        // not the math.
        Map<String, String> times = PrayerTimesCalculator.getPrayerTimes(Calendar.getInstance(), LAT, LON);
        int[] timeIds = {R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.sunset, R.id.maghrib, R.id.isha};
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(times.get(NAMES[i]), ((TextView) root.findViewById(timeIds[i])).getText().toString());
        }
        // MainActivity's first-run defaults turn every prayer on; each tap flips flag and icon.
        SharedPreferences sp = AlarmPreferences.getInstance(app).sharedPreferences;
        int[] iconIds = {R.id.fajr_img, R.id.dhuhr_img, R.id.asr_img, R.id.maghrib_img, R.id.isha_img};
        for (int i = 0; i < PRAYERS.length; i++) {
            ImageView icon = root.findViewById(iconIds[i]);
            String key = "is_" + PRAYERS[i].toLowerCase(Locale.US) + "_alarm_set_for_0";
            // Tap 0 checks the starting on state, tap 1 turns it off and tap 2 turns it back on.
            // The getBoolean default is the opposite of the expected value, so a missing key
            // fails.
            for (int taps = 0; taps < 3; taps++) {
                boolean on = taps != 1;
                if (taps > 0) icon.performClick();
                assertEquals(key, on, sp.getBoolean(key, !on));
                assertEquals(on ? R.drawable.ic_alarm_on_black_24dp : R.drawable.ic_alarm_off_black_24dp,
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        // The alarm button must open ActivitySetAlarm for slot 0.
        root.findViewById(R.id.alarm).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySetAlarm.class.getName(), set.getComponent().getClassName());
        assertEquals(0, set.getIntExtra("alarm_index", -1));
    }

    @Test
    public void firstShowSchedulesNextPrayerWhoseAlarmRingsAdhanUntilAutoStop() {
        showPrayerScreen();
        // Showing the screen stores the activity's latitude in slot 0.
        assertEquals(LAT, AlarmPreferences.getInstance(app).getLatitude(0), 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        String prayer = assertNextPrayer(alarm, PRAYERS);

        Uri adhan = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.adhan);
        // Registers a 60-second media entry for the adhan resource so the shadow player accepts
        // and prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, adhan), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Firing sends the broadcast to the receiver, and idling runs onReceive, which starts the
        // ring activity.
        alarms.fireAlarm(alarm);
        idle();
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityRingAlarm.class.getName(), ring.getComponent().getClassName());
        // The started intent is only recorded, so the activity is built here from that intent.
        ActivityRingAlarm screen = Robolectric.buildActivity(ActivityRingAlarm.class, ring).setup().get();
        assertEquals(prayer, screen.prayerView.getText().toString());
        ShadowMediaPlayer player = shadowOf(screen.mediaPlayer);
        assertEquals(DataSource.toDataSource(app, adhan), player.getDataSource());
        assertTrue(screen.mediaPlayer.isPlaying() && screen.mediaPlayer.isLooping());
        // Advancing the clock by AUTO_STOP_MILLIS runs the posted auto-stop; after it the player
        // must be released (END) and the activity finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityRingAlarm.AUTO_STOP_MILLIS));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmForPrayerTurnedOffRingsNothingAndSetsNextEnabledPrayer() {
        showPrayerScreen();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        String prayer = assertNextPrayer(alarm, PRAYERS);
        // This prayer is turned off after it was scheduled. Clearing earlier launches first means
        // the null check below sees only what the fired alarm starts.
        AlarmPreferences.getInstance(app).setAlarmFlag("is_" + prayer.toLowerCase(Locale.US) + "_alarm_set_for_0", false);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        alarms.fireAlarm(alarm);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> others = new ArrayList<>(Arrays.asList(PRAYERS));
        others.remove(prayer);
        // Nothing rings, yet the receiver must still reschedule, now to the first future prayer
        // among the rest.
        assertNextPrayer(alarms.peekNextScheduledAlarm(), others.toArray(new String[0]));
    }

    @Test
    public void locationBroadcastStoresSlot0AndReschedulesOnlyWhenItsAlarmIsOn() {
        AlarmPreferences prefs = AlarmPreferences.getInstance(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Only Isha's flag is on; the slot-0 flag is still off here.
        prefs.setAlarmFlag("is_isha_alarm_set_for_0", true);
        sendLocation(51.5074, -0.1278);
        assertEquals(51.5074, prefs.getLatitude(0), 0);
        assertEquals(-0.1278, prefs.getLongitude(0), 0);
        // The coordinates are stored, but no alarm is set while the slot-0 flag is off.
        assertNull(alarms.peekNextScheduledAlarm());

        prefs.setAlarmFlag("is_alarm_set_for_0", true);
        sendLocation(LAT, LON);
        // With it on, the next location reschedules, and Isha is the only prayer that can be
        // picked.
        assertNextPrayer(alarms.peekNextScheduledAlarm(), "Isha");
    }

    MainActivity showPrayerScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Set before the menu pick, which reads it.
        main.location = place(LAT, LON);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_slideshow));
        idle();
        return main;
    }

    /** The alarm is at the first of the prayers still ahead at Mecca (today, else tomorrow). */
    static String assertNextPrayer(ShadowAlarmManager.ScheduledAlarm alarm, String... prayers) {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        for (int d = 0; d < 2; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (Map.Entry<String, Long> e : PrayerTimesCalculator.getPrayerMillis(day, LAT, LON).entrySet()) {
                if (Arrays.asList(prayers).contains(e.getKey()) && e.getValue() > now) {
                    assertEquals(e.getValue().longValue(), alarm.getTriggerAtMs());
                    assertEquals(e.getKey(), shadowOf(alarm.operation).getSavedIntent().getStringExtra("prayer"));
                    return e.getKey();
                }
            }
        }
        throw new AssertionError("no prayer ahead");
    }

    void sendLocation(double lat, double lon) {
        // Sent straight to the receiver, with the Location under the same key that passive updates
        // use.
        app.sendBroadcast(new Intent(app, QiblaLocationChangedReceiver.class)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, place(lat, lon)));
        idle();
    }

    static Location place(double lat, double lon) {
        // Only latitude and longitude matter; the provider name is arbitrary.
        Location l = new Location("test");
        l.setLatitude(lat); l.setLongitude(lon);
        return l;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
