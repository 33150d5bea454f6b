/*
 * Flips alarm slot 2, whose state the Asr icon shows, on each click. It reads the slot's state,
 * passes the opposite to setAlarmEnabled, and sets the icon to match.
 */
package app.fragments;

import android.view.View;

import com.norletor.prayerstime.R;

public class AsrAlarmToggleListener implements View.OnClickListener {
    public final PrayerTimeFragment alarmList;

    public AsrAlarmToggleListener(PrayerTimeFragment alarmList) {
        this.alarmList = alarmList;
    }

    @Override
    public void onClick(View view) {

        if (alarmList.isAlarmSet(2)) {
            // stop the alarm
            PrayerTimeFragment.setAlarmEnabled(alarmList,2, false);
            alarmList.asrImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
        } else {
            // start the alarm
            PrayerTimeFragment.setAlarmEnabled(alarmList,2, true);
            alarmList.asrImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
        }
        // This runs after either branch, so every click reaches the ad check.
        alarmList.showAdIfDue();
    }
}
