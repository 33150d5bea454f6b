/*
 * Flips alarm slot 3, whose state the Maghrib icon shows, on each click. It reads the slot's
 * state, passes the opposite to setAlarmEnabled, and sets the icon to match.
 */
package app.fragments;

import android.view.View;

import com.norletor.prayerstime.R;

public class MaghribAlarmToggleListener implements View.OnClickListener {
    public final PrayerTimeFragment alarmList;

    public MaghribAlarmToggleListener(PrayerTimeFragment alarmList) {
        this.alarmList = alarmList;
    }

    @Override
    public void onClick(View view) {

        if (alarmList.isAlarmSet(3)) {
            // stop the alarm
            PrayerTimeFragment.setAlarmEnabled(alarmList,3, false);
            alarmList.maghribImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
        } else {
            // start the alarm
            PrayerTimeFragment.setAlarmEnabled(alarmList,3, true);
            alarmList.maghribImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
        }
        // This runs after either branch, so every click reaches the ad check.
        alarmList.showAdIfDue();
    }
}
