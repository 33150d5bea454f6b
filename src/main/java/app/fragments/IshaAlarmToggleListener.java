/*
 * Flips the stored Isha alarm flag (prayer index 4) for the fragment's slot, switches the icon to
 * match the new state, and counts the tap toward the fragment's interstitial ad.
 */
package app.fragments;

import android.view.View;
import android.widget.ImageView;

import com.norletor.prayerstime.R;

public class IshaAlarmToggleListener implements View.OnClickListener {
    public final PrayerTimeFragment fragment;

    public IshaAlarmToggleListener(PrayerTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Reads fragment.prefs, which onCreateView sets before it attaches this listener.
        if (fragment.isAlarmSet(4)) {
            PrayerTimeFragment.setAlarmEnabled(fragment, 4, false);
            fragment.ishaImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
        } else {
            PrayerTimeFragment.setAlarmEnabled(fragment, 4, true);
            fragment.ishaImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
        }
        fragment.showAdIfDue();
    }
}
