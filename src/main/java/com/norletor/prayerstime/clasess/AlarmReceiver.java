/*
 * Switches the phone's ringer when an alarm broadcast arrives. An intent whose "ID" extra reads
 * 1212 sets vibrate mode, and one reading 1122 sets normal mode. Each of the two IDs keeps its own
 * rolling counter in the "prayertime" shared preferences, and any other ID does nothing.
 */
package com.norletor.prayerstime.clasess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import java.util.Objects;

public class AlarmReceiver extends BroadcastReceiver {
     public AudioManager audioManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Log.e("receiver","receiver call");
            // The ID arrives as a string extra. A non-numeric value is caught below, while a
            // missing one makes requireNonNull throw NullPointerException.
            int alarmId = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("ID")));
            if (alarmId == 1212) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                SharedPreferences sharedPreferences = context.getSharedPreferences("prayertime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The counter starts from 1 when unset. The increment and the reset below make the
                // stored value run 2, 3, 4, then 1, because 4 becomes 5 and is reset at once.
                int counter = sharedPreferences.getInt("counter", 1);
                editor.putInt("counter", ++counter);
                editor.commit();
                if (sharedPreferences.getInt("counter", 1) >= 5) {
                    editor.putInt("counter", 1);
                    editor.commit();
                }
            }

            else if (alarmId == 1122) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("prayertime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // Follows the same 2, 3, 4, 1 cycle as "counter", but under a separate key for ID
                // 1122.
                int myCounter = sharedPreferences.getInt("counter2", 1);
                editor.putInt("counter2", ++myCounter);
                editor.commit();
                if (sharedPreferences.getInt("counter2", 1) >= 5) {
                    editor.putInt("counter2", 1);
                    editor.commit();
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


}
