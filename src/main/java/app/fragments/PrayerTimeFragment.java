/*
 * Shows one slot's prayer times and an on/off alarm icon for each of five prayers. onCreate reads
 * the slot index and location from the arguments; onCreateView, only when a location is present,
 * computes the times, fills the text views, sets each icon from its stored flag and attaches the
 * click listeners. Flags are stored in AlarmPreferences under keys that alarmKey builds from a
 * prayer index 0 to 4 (Fajr, Dhuhr, Asr, Maghrib, Isha) and the slot. The listener classes read
 * and write this fragment's public fields, and the static defaultAlarmsSet limits alarm
 * rescheduling to one run per process.
 */
package app.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.core.ApplicationHolder;
import app.slider.AlarmPreferences;
import app.slider.PrayerTimesCalculator;

import com.norletor.prayerstime.R;
import com.norletor.prayerstime.clasess.AppController;
import com.norletor.prayerstime.scheduler.PrayerAlarmReceiver;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.TimeZone;

public class PrayerTimeFragment extends Fragment {
    /**
     * Tapping it opens the alarm setup screen through AlarmSetClickListener.
     */
    public CardView alarmCard;
    /**
     * Holds the Fajr to Isha views at indexes 0 to 4, the same order alarmKey uses; sunrise and
     * sunset are not kept here.
     */
    public TextView[] timeViews;
    /**
     * Assigned only in onCreateView when a location exists; isAlarmSet, alarmKey and
     * setAlarmEnabled dereference it, so they must not run before that.
     */
    public AlarmPreferences prefs;
    /**
     * Slot number put into every alarm key and passed to the calculator; it stays 0 when the
     * fragment has no arguments.
     */
    public int alarmIndex;
    public ImageView fajrImage, dhuhrImage, asrImage, maghribImage, ishaImage;
    public View rootView;
    /**
     * When null, onCreateView returns the bare layout and attaches no listeners.
     */
    public Location location;

    /**
     * Static, so it is shared by every instance in the process; once true, no later fragment
     * repeats the rescheduling block.
     */
    public static boolean defaultAlarmsSet = false;


    public PrayerTimeFragment() {
        alarmIndex = 0;
        timeViews = new TextView[5];
    }


    /**
     * Every call adds one to the shared AppController.adCount; on reaching 3 the count resets to
     * 0, the interstitial is shown only if one is loaded, and a new one is requested either way.
     * Example: calls 1 and 2 just count, call 3 shows the ad and starts again from 0.
     */
    public void showAdIfDue(){
        AppController controller = (AppController) ApplicationHolder.getApplication();
        AppController.adCount++;
        if (AppController.adCount >= 3){
            AppController.adCount = 0;
            if (AppController.interstitialAd != null && AppController.interstitialAd.isAdLoaded()) {
                AppController.interstitialAd.show();
            }
            controller.loadInterstitialAd();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the slot stays 0 and location stays null.
        if (getArguments() != null) {
            alarmIndex = getArguments().getInt("alarm_index");
            location = getArguments().getParcelable("last_location");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView	= inflater.inflate(R.layout.fragment_prayer_time, container, false);

        if (location!=null) {


            // The map is looked up below by each view's tag, so its keys must match the tags set
            // in the layout.
            LinkedHashMap<String, String> times = PrayerTimesCalculator.getPrayerTimes(getActivity(), alarmIndex, location.getLatitude(), location.getLongitude(), -1);
            TextView header = rootView.findViewById(R.id.card_title);
            header.setText(TimeZone.getDefault().getID());

            TextView fajr = rootView.findViewById(R.id.fajr);
            TextView dhuhr = rootView.findViewById(R.id.dhuhr);
            TextView asr = rootView.findViewById(R.id.asr);
            TextView maghrib = rootView.findViewById(R.id.maghrib);
            TextView isha = rootView.findViewById(R.id.isha);
            TextView sunrise = rootView.findViewById(R.id.sunrise);
            TextView sunset = rootView.findViewById(R.id.sunset);
            alarmCard = rootView.findViewById(R.id.alarm);

            timeViews[0] = fajr;
            timeViews[1] = dhuhr;
            timeViews[2] = asr;
            timeViews[3] = maghrib;
            timeViews[4] = isha;
            fajrImage = rootView.findViewById(R.id.fajr_img);
            dhuhrImage = rootView.findViewById(R.id.dhuhr_img);
            asrImage = rootView.findViewById(R.id.asr_img);
            maghribImage = rootView.findViewById(R.id.maghrib_img);
            ishaImage = rootView.findViewById(R.id.isha_img);
            // Must be set before the isAlarmSet calls below, which read it.
            prefs = AlarmPreferences.getInstance(getActivity());
            Log.e("Check_",""+isAlarmSet(0));
            // Only the Fajr branch does this: an unset Fajr alarm also counts one toward the
            // interstitial ad.
            if (isAlarmSet(0))
                fajrImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            else{
                fajrImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
                showAdIfDue();
            }
            if (isAlarmSet(1))
                dhuhrImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            else
                dhuhrImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);

            if (isAlarmSet(2))
                asrImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            else
                asrImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
            if (isAlarmSet(3))
                maghribImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            else
                maghribImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);
            if (isAlarmSet(4))
                ishaImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            else
                ishaImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);

            // Each listener keeps this fragment and later reads prefs and its image field from it.
            fajrImage.setOnClickListener(new FajrAlarmToggleListener(this));
            dhuhrImage.setOnClickListener(new DhuhrAlarmToggleListener(this));
            asrImage.setOnClickListener(new AsrAlarmToggleListener(this));
            maghribImage.setOnClickListener(new MaghribAlarmToggleListener(this));
            ishaImage.setOnClickListener(new IshaAlarmToggleListener(this));

            // A tag with no matching key gets null from the map.
            fajr.setText(times.get(String.valueOf(fajr.getTag())));
            dhuhr.setText(times.get(String.valueOf(dhuhr.getTag())));
            asr.setText(times.get(String.valueOf(asr.getTag())));
            maghrib.setText(times.get(String.valueOf(maghrib.getTag())));
            isha.setText(times.get(String.valueOf(isha.getTag())));
            sunrise.setText(times.get(String.valueOf(sunrise.getTag())));
            sunset.setText(times.get(String.valueOf(sunset.getTag())));

            AlarmSetClickListener alarmSetClickListener = new AlarmSetClickListener(this);
            // The listener sends its own field as the extra, so it must be copied from this
            // fragment here.
            alarmSetClickListener.alarmIndex = alarmIndex;
            alarmCard.setOnClickListener(alarmSetClickListener);
            // Runs only if it has not run yet in this process and the "has_default_set" flag is
            // already stored. It saves this slot's coordinates, cancels all scheduled alarms, and
            // reschedules only if isAlarmSet is true for this slot.
            if (!defaultAlarmsSet && AlarmPreferences.getInstance(getActivity()).sharedPreferences.getBoolean("has_default_set", false)) {
                AlarmPreferences.getInstance(getActivity()).setLatitude(alarmIndex, location.getLatitude());
                AlarmPreferences.getInstance(getActivity()).setLongitude(alarmIndex, location.getLongitude());

                AlarmPreferences prefs = AlarmPreferences.getInstance(getActivity());

                PrayerAlarmReceiver prayerAlarmScheduler = new PrayerAlarmReceiver();

                boolean alarmSet = prefs.isAlarmSet(alarmIndex);

                prayerAlarmScheduler.cancelAlarm(getActivity());
                if (alarmSet)
                    prayerAlarmScheduler.setAlarm(Objects.requireNonNull(getActivity()));

                // Set even when the slot's flag is off, so the block runs once per process
                // whatever the outcome.
                defaultAlarmsSet = true;
            }
        }

        return rootView;
    }


    /**
     * Returns false both for an index outside 0 to 4, where alarmKey gives null, and for a key
     * that was never stored.
     */
    public boolean isAlarmSet(int prayer) {
        String key = alarmKey(prayer);
        boolean set = false;
        if (key != null) {
            set = this.prefs.sharedPreferences.getBoolean(key, false);
        }
        return set;
    }

    /**
     * The result of ActivitySetAlarm, started with request code 105, is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Picks the key template for the prayer index and fills it with this fragment's alarmIndex
     * through prefs.formatKey; for example index 2 in slot 1 uses the Asr template with 1.
     */
    public String alarmKey(int prayer) {
        if (prayer == 0) {
            return this.prefs.formatKey("is_fajr_alarm_set_for_%d", this.alarmIndex);
        }
        if (prayer == 1) {
            return this.prefs.formatKey("is_dhuhr_alarm_set_for_%d", this.alarmIndex);
        }
        if (prayer == 2) {
            return this.prefs.formatKey("is_asr_alarm_set_for_%d", this.alarmIndex);
        }
        if (prayer == 3) {
            return this.prefs.formatKey("is_maghrib_alarm_set_for_%d", this.alarmIndex);
        }
        // Any other index, negatives included, yields null, which both callers treat as no key.
        if (prayer != 4) {
            return null;
        }
        return this.prefs.formatKey("is_isha_alarm_set_for_%d", this.alarmIndex);
    }

    /**
     * Static and given the fragment explicitly; an index without a key writes nothing. edit() runs
     * before the editor's putBoolean, and save() runs after it.
     */
    public static void setAlarmEnabled(PrayerTimeFragment prayerTimeFragment, int prayer, boolean enabled) {
        String alarmKey = prayerTimeFragment.alarmKey(prayer);
        if (alarmKey != null) {
            AlarmPreferences alarmPreferences = prayerTimeFragment.prefs;
            alarmPreferences.edit();
            alarmPreferences.editor.putBoolean(alarmKey, enabled);
            alarmPreferences.save();
        }
    }
}
