/*
 * Handles a tap on the alarm card: saves the fragment's location under the fragment's alarm slot
 * in AlarmPreferences, then opens ActivitySetAlarm for a result with request code 105.
 */
package app.fragments;

import android.content.Intent;
import android.view.View;

import app.slider.AlarmPreferences;

import com.norletor.prayerstime.activities.ActivitySetAlarm;

public class AlarmSetClickListener implements View.OnClickListener {
    public final PrayerTimeFragment fragment;
    /**
     * Sent as the "alarm_index" extra; it starts at 0, so PrayerTimeFragment copies its own slot
     * in after construction.
     */
    public int alarmIndex;

    public AlarmSetClickListener(PrayerTimeFragment fragment) {
        this.fragment = fragment;
        alarmIndex = 0;
    }

    @Override
    public void onClick(View view) {
        AlarmPreferences prefs = AlarmPreferences.getInstance(fragment.getActivity());
        prefs.setLatitude(fragment.alarmIndex, fragment.location.getLatitude());
        prefs.setLongitude(fragment.alarmIndex, fragment.location.getLongitude());

        Intent intent = new Intent(fragment.getActivity(), ActivitySetAlarm.class);
        intent.putExtra("alarm_index", alarmIndex);
        fragment.startActivityForResult(intent, 105);
    }
}
