/*
 * Opens the alarm settings screen for slot 0 and checks that its checkboxes, prayer toggles and
 * ringtone picker write matching keys to shared preferences. It then checks that the ring screen
 * plays the stored ringtone and stops on its button. A small content provider supplies the
 * ringtone list, and ShadowMediaPlayer is given each ringtone's length so the preview and ring
 * playback can start. The pick and press helpers open the ringtone dialog, select a row and press
 * a button, then drain the looper.
 */
package com.norletor.prayerstime.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.firebase.FirebaseApp;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {
    /**
     * Prayer key names in the same order as prayerViews, so index i of one matches index i of the
     * other.
     */
    static final String[] PRAYERS = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
    final Context app = RuntimeEnvironment.getApplication();

    /** The media store's internal ringtones, listed by title: 2 "Bell", 1 "Chime". */
    public static class Ringtones extends ContentProvider {
        /**
         * Builds a cursor with whatever columns the caller asks for. Each row holds four values,
         * so the caller must request exactly four columns, because MatrixCursor rejects rows of
         * any other length. Any URI other than the internal audio one gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{2, "Bell", "Bell", "bell"});
                c.addRow(new Object[]{1, "Chime", "Chime", "chime"});
            }
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String w, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    @After public void tearDown() { FirebaseApp.clearInstancesForTest(); }

    /**
     * Slot 0 matches every "_for_0" key the tests read.
     */
    ActivitySetAlarm start() {
        return Robolectric.buildActivity(ActivitySetAlarm.class,
                new Intent(app, ActivitySetAlarm.class).putExtra("alarm_index", 0)).setup().get();
    }

    @Test
    public void boxesStoreWhatTheySayAndBackWithNoPrayerClearsMaster() {
        ActivitySetAlarm a = start();
        SharedPreferences sp = a.prefs.sharedPreferences;
        // The master box turns on the slot and each prayer under it.
        a.alarmCheckBox.performClick();
        assertTrue(sp.getBoolean("is_alarm_set_for_0", false));
        for (String p : PRAYERS) assertTrue(p, sp.getBoolean("is_" + p + "_alarm_set_for_0", false));
        a.ascendingCheckBox.performClick();
        assertTrue(sp.getBoolean("is_ascending_alarm", false));
        a.randomCheckBox.performClick();
        assertTrue(sp.getBoolean("is_random_alarm", false));
        // Adhan and random exclude each other: checking one unchecks and clears the other, in both
        // directions.
        a.adhanCheckBox.performClick();
        assertTrue(sp.getBoolean("use_adhan", false));
        assertFalse(a.randomCheckBox.isChecked() || sp.getBoolean("is_random_alarm", true));
        a.randomCheckBox.performClick();
        assertTrue(sp.getBoolean("is_random_alarm", false));
        assertFalse(a.adhanCheckBox.isChecked() || sp.getBoolean("use_adhan", true));

        // Deselects every prayer in turn; with none left, back turns the master flag off before
        // the screen finishes.
        for (int i = 0; i < PRAYERS.length; i++) {
            a.prayerViews[i].performClick();
            assertFalse(a.prayerViews[i].isSelected() || sp.getBoolean("is_" + PRAYERS[i] + "_alarm_set_for_0", true));
        }
        a.onBackPressed();
        assertFalse(a.alarmCheckBox.isChecked() || sp.getBoolean("is_alarm_set_for_0", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ringtoneOkStoresCancelDoesNotAndRingScreenPlaysItUntilStopped() {
        // Registered under the media authority, so queries on media store URIs reach the Ringtones
        // provider.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        // Each ringtone URI gets a 5000 ms length and no preparation delay, which lets
        // ShadowMediaPlayer prepare and play it.
        for (String id : new String[]{"1", "2"}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id)), new ShadowMediaPlayer.MediaInfo(5_000, 0));
        Uri chime = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
        ActivitySetAlarm a = start();
        SharedPreferences sp = a.prefs.sharedPreferences;
        // Row 0 followed by Cancel stores nothing.
        press(pick(a, 0), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(sp.contains("ringtone_selected") || sp.contains("ringtone_selected_name"));

        // Row 1 is Chime, id 1. Selecting it starts a preview, and OK stores its URI and shows its
        // title.
        AlertDialog dialog = pick(a, 1);
        assertTrue(a.mediaPlayer.isPlaying()); // preview
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(chime.toString(), sp.getString("ringtone_selected", null));
        assertEquals("Ringtone: Chime", a.ringtoneView.getText().toString());

        // Neither adhan nor random is set: the ring screen plays the stored ringtone.
        ActivityRingAlarm ring = Robolectric.buildActivity(ActivityRingAlarm.class).setup().get();
        ShadowMediaPlayer player = shadowOf(ring.mediaPlayer);
        assertEquals(DataSource.toDataSource(app, chime), player.getDataSource());
        assertTrue(ring.mediaPlayer.isPlaying());
        // The stop button ends playback and releases the player, which ShadowMediaPlayer reports
        // as END.
        ring.actionButton.performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(ring.isFinishing());
    }

    /**
     * Tapping the ringtone label opens the picker; the latest dialog is taken and the given row is
     * clicked.
     */
    static AlertDialog pick(ActivitySetAlarm a, int item) {
        a.ringtoneView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    /**
     * Idles after the click so work posted by the button's handler has run.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
