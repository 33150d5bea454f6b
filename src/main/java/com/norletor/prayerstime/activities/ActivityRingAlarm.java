/*
 * Plays a looping alarm sound on the alarm stream for the prayer named in the launching intent,
 * and shows that name until the button or the delayed auto-stop ends it. onCreate reads the sound
 * choice and the ascending flag from the shared alarm preferences, starts the player, and posts
 * the volume ramp and the auto-stop on one main-thread handler. stopRinging clears every callback
 * on that handler before it releases the player, so neither pending task can reach a released
 * player. It also runs from onDestroy, and it can safely run twice because it nulls the player.
 */
package com.norletor.prayerstime.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.slider.AlarmPreferences;
import app.ui.callbacks.RingAlarmRunnable;

import com.norletor.prayerstime.R;

import java.util.Random;

/**
 * Rings for the prayer in the "prayer" extra with the stored sound choice, looping until the
 * action button stops it; RingAlarmRunnable presses the button after AUTO_STOP_MILLIS.
 */
public class ActivityRingAlarm extends AppCompatActivity {
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    public static final long AUTO_STOP_MILLIS = 5 * 60 * 1000;
    public TextView prayerView;
    public Button actionButton;
    public MediaPlayer mediaPlayer;
    public Uri soundUri;
    /**
     * Shared by onCreate and raiseVolume; it starts at 0.1 when ascending and at 1 otherwise.
     */
    public float volume = 1f;
    /**
     * On the main looper, so the ramp and the auto-stop run on the UI thread, and one
     * removeCallbacksAndMessages(null) cancels both.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds 0.1 every 3 s and reposts itself while below 1, so going from 0.1 to full takes about
     * half a minute; Math.min keeps float sums from going past 1.
     */
    public Runnable raiseVolume = new Runnable() {
        @Override
        public void run() {
            volume = Math.min(1f, volume + 0.1f);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
            if (volume < 1f) {
                handler.postDelayed(this, 3000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_alarm);
        prayerView = findViewById(R.id.ring_prayer);
        actionButton = findViewById(R.id.actionButton);
        // Shows empty text when the intent has no "prayer" extra.
        prayerView.setText(getIntent().getStringExtra("prayer"));

        SharedPreferences prefs = AlarmPreferences.getInstance(this).sharedPreferences;
        boolean ascending = prefs.getBoolean("is_ascending_alarm", false);
        soundUri = chooseSound(prefs);
        volume = ascending ? 0.1f : 1f;
        mediaPlayer = new MediaPlayer();
        try {
            // The stream type has to be set before prepare for it to take effect.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource(this, soundUri);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("ActivityRingAlarm", "cannot play " + soundUri, e);
        }
        if (ascending) {
            handler.postDelayed(raiseVolume, 3000);
        }
        prepareAction(this);
        // Posted on the same handler as the ramp, so a button press first cancels it through
        // stopRinging.
        handler.postDelayed(new RingAlarmRunnable(this), AUTO_STOP_MILLIS);
    }

    /** Adhan, else a random ringtone, else the chosen ringtone, else the default alarm sound. */
    public Uri chooseSound(SharedPreferences prefs) {
        if (prefs.getBoolean("use_adhan", false)) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.adhan);
        }
        if (prefs.getBoolean("is_random_alarm", false)) {
            RingtoneManager manager = new RingtoneManager(this);
            manager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = manager.getCursor();
            if (cursor != null && cursor.getCount() > 0) {
                return manager.getRingtoneUri(new Random().nextInt(cursor.getCount()));
            }
        }
        String selected = prefs.getString("ringtone_selected", "");
        return selected.isEmpty() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(selected);
    }

    /**
     * The click stops the sound and all callbacks before finish, so nothing keeps playing after
     * the screen closes.
     */
    public static void prepareAction(final ActivityRingAlarm a) {
        a.actionButton.setOnClickListener(v -> {
            a.stopRinging();
            a.finish();
        });
    }

    /**
     * stop can throw IllegalStateException when the player never got prepared; this is logged and
     * release still runs.
     */
    public void stopRinging() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("ActivityRingAlarm", "stop", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Covers any way of closing, such as back. A call after the button press does nothing,
        // because the player is already null.
        stopRinging();
        super.onDestroy();
    }
}
