/*
 * Lets the user set a silent period for each of the five daily prayers and switch each one on with
 * a checkbox. It also shows an interstitial ad on every third qualifying event. onCreateView binds
 * the views and builds the preference and alarm helpers. onViewCreated then fills the views from
 * saved values and only after that attaches listeners. Each time label opens a 12-hour time picker
 * and records which slot was tapped in pickerTarget. Each checkbox persists its flag under its own
 * key and, when turned on with both times saved, reschedules the start and end alarms.
 * applyPastTime maps a slot code and a saved time to the start or end counter stored in
 * PrayerPrefs.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.prefs.PrayerPrefs;
import app.scheduling.AlarmScheduler;
import app.core.ApplicationHolder;

import com.norletor.prayerstime.R;
import com.norletor.prayerstime.clasess.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The five prayers follow one order everywhere: Fajr, Dhuhr, Asr, Maghrib, Isha. Slot codes 1–5
 * are their start times and 6–10 their end times.
 */
public class AutoSilentFragment extends Fragment {

    /**
     * Each label shows a saved time and, when tapped, opens the picker for its slot.
     */
    public TextView fajrStartTv, fajrEndTv;
    public TextView dhuhrStartTv, dhuhrEndTv;
    public TextView asrStartTv, asrEndTv;
    public TextView maghribStartTv, maghribEndTv;
    public TextView ishaStartTv, ishaEndTv;

    /**
     * Both are created in bindViews, so they are null until onCreateView has run.
     */
    public PrayerPrefs settings;
    public AlarmScheduler alarmScheduler;

    public CheckBox fajrCheckbox, dhuhrCheckbox, asrCheckbox, maghribCheckbox, ishaCheckbox;

    public String selectedAmPm = "";
    /**
     * Holds 27 until a label is tapped, after which it is 1–5 for a start slot or 6–10 for an end
     * slot. These are the same codes applyPastTime takes as its action.
     */
    public int pickerTarget = 27;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_silent, container, false);
        // bindViews can throw NullPointerException through requireNonNull when there is no
        // activity. It is caught here, so settings and alarmScheduler stay null and the view is
        // still returned.
        try {

            bindViews(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return view;
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Runs outside the try, so tracking happens even if the later setup fails.
        AppController.trackScreen(getActivity(), "Auto Silent Fragment");

        try {

            // The order matters: loadSavedTimes checks boxes before setListeners attaches
            // handlers, so restoring a checked box fires no listener and schedules no alarm.
            loadSavedTimes();
            setListeners();
            // Each view creation counts as one step toward the every-third ad.
            showAdIfDue();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null time means none is saved yet, and the label keeps whatever text the layout gives it.
     * Saved flags only ever set a box to checked here and never clear one.
     */
    public final void loadSavedTimes() {
        if (settings.getFajrStartTime() != null){
            fajrStartTv.setText(settings.getFajrStartTime());
        }
        if (settings.getFajrEndTime() != null){
            fajrEndTv.setText(settings.getFajrEndTime());
        }
        if (settings.getDhuhrStartTime() != null){
            dhuhrStartTv.setText(settings.getDhuhrStartTime());
        }
        if (settings.getAsrStartTime() != null){
            asrStartTv.setText(settings.getAsrStartTime());
        }
        if (settings.getAsrEndTime() != null){
            asrEndTv.setText(settings.getAsrEndTime());
        }
        if (settings.getDhuhrEndTime() != null){
            dhuhrEndTv.setText(settings.getDhuhrEndTime());
        }
        if (settings.getMaghribStartTime() != null){
            maghribStartTv.setText(settings.getMaghribStartTime());
        }
        if (settings.getMaghribEndTime() != null){
            maghribEndTv.setText(settings.getMaghribEndTime());
        }
        if (settings.getIshaStartTime() != null){
            ishaStartTv.setText(settings.getIshaStartTime());
        }
        if (settings.getIshaEndTime() != null){
            ishaEndTv.setText(settings.getIshaEndTime());
        }

        if (settings.getFajrCheckBox()){
            fajrCheckbox.setChecked(true);
        }
        if (settings.getDhuhrCheckBox()){
            dhuhrCheckbox.setChecked(true);
        }
        if (settings.getAsrCheckBox()){
            asrCheckbox.setChecked(true);
        }
        if (settings.getMaghribCheckBox()){
            maghribCheckbox.setChecked(true);
        }
        if (settings.getIshaCheckBox()){
            ishaCheckbox.setChecked(true);
        }
    }


    //method to bind all views
    public final void bindViews(View view) {
        fajrStartTv = view.findViewById(R.id.fajr_st_tv);
        fajrEndTv = view.findViewById(R.id.fajr_end_tv);
        dhuhrStartTv = view.findViewById(R.id.dhuhr_st_tv);
        dhuhrEndTv = view.findViewById(R.id.dhuhr_end_tv);
        asrStartTv = view.findViewById(R.id.asr_st_tv);
        asrEndTv = view.findViewById(R.id.asr_end_tv);
        maghribStartTv = view.findViewById(R.id.maghrib_st_tv);
        maghribEndTv = view.findViewById(R.id.maghrib_end_tv);
        ishaStartTv = view.findViewById(R.id.isha_st_tv);
        ishaEndTv = view.findViewById(R.id.isha_end_tv);

        fajrCheckbox = view.findViewById(R.id.faje_checkbox);
        dhuhrCheckbox = view.findViewById(R.id.dhuhr_checkbox);
        asrCheckbox = view.findViewById(R.id.asr_checkbox);
        maghribCheckbox = view.findViewById(R.id.maghrib_checkbox);
        ishaCheckbox = view.findViewById(R.id.isha_checkbox);
        // Objects.requireNonNull throws if the fragment is not attached to an activity, which is
        // the case the catch in onCreateView absorbs.
        settings = new PrayerPrefs (Objects.requireNonNull(getActivity()));
        alarmScheduler = new AlarmScheduler(getActivity());
    }

    public final void setListeners() {
        // All ten label handlers do only two things: record the slot code and open the shared
        // picker.
        fajrStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 1;
                showTimePicker(AutoSilentFragment.this);

            }
        });
        fajrEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 6;
                showTimePicker(AutoSilentFragment.this);
            }
        });
        dhuhrStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 2;
                showTimePicker(AutoSilentFragment.this);
            }
        });
        dhuhrEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 7;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        asrStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 3;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        asrEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 8;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        maghribStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 4;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        maghribEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 9;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        ishaStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 5;
                showTimePicker (AutoSilentFragment.this);
            }
        });
        ishaEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickerTarget = 10;
                showTimePicker (AutoSilentFragment.this);
            }
        });

        // The four handlers after this one repeat this flow, each with its own prayer's times and
        // preference key.
        fajrCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs before the checked state is examined, so every toggle counts toward the ad,
                // including one made programmatically.
                showAdIfDue();
                if (isChecked) {

                    // A prayer can only be switched on when both its start and end times are
                    // saved.
                    if (settings.getFajrStartTime() != null && settings.getFajrEndTime() != null) {

                        settings.editor.putBoolean("fajrcheckbox", true);
                        settings.editor.commit();
                        // The existing alarm is cancelled first, and then the start and end alarms
                        // are set again from the stored settings.
                        AlarmScheduler.cancelAlarm(getActivity());
                        alarmScheduler.setAlarmForStartTime(getActivity());
                        alarmScheduler.setAlarmForEndTime(getActivity());
                    } else {
                        // Unchecking here fires this listener again with false. That second call
                        // stores false under the key and adds another ad count, so a rejected tap
                        // counts twice.
                        fajrCheckbox.setChecked(false);
                        Toast.makeText(getActivity(), "Select Proper Time", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Switching off only stores the flag and does not cancel any alarm here.
                    settings.editor.putBoolean("fajrcheckbox", false);
                    settings.editor.commit();
                }
            }
        });
        // Same flow as Fajr, under the key "dhrcheckbox".
        dhuhrCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAdIfDue();
                if (isChecked) {

                    if (settings.getDhuhrStartTime() != null && settings.getDhuhrEndTime() != null) {

                        settings.editor.putBoolean("dhrcheckbox", true);
                        settings.editor.commit();
                        AlarmScheduler.cancelAlarm(getActivity());
                        alarmScheduler.setAlarmForStartTime(getActivity());
                        alarmScheduler.setAlarmForEndTime(getActivity());
                    } else {
                        dhuhrCheckbox.setChecked(false);
                        Toast.makeText(getActivity(), "Select Proper Time", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    settings.editor.putBoolean("dhrcheckbox", false);
                    settings.editor.commit();
                }
            }
        });
        // Same flow as Fajr, under the key "asrcheckbox".
        asrCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAdIfDue();
                if (isChecked) {

                    if (settings.getAsrStartTime() != null && settings.getAsrEndTime() != null) {

                        settings.editor.putBoolean("asrcheckbox", true);
                        settings.editor.commit();
                        AlarmScheduler.cancelAlarm(getActivity());
                        alarmScheduler.setAlarmForStartTime(getActivity());
                        alarmScheduler.setAlarmForEndTime(getActivity());
                    } else {
                        asrCheckbox.setChecked(false);
                        Toast.makeText(getActivity(), "Select Proper Time", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    settings.editor.putBoolean("asrcheckbox", false);
                    settings.editor.commit();
                }
            }
        });
        // Same flow as Fajr, under the key "mghrbcheckbox".
        maghribCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAdIfDue();
                if (isChecked) {

                    if (settings.getMaghribStartTime() != null && settings.getMaghribEndTime() != null) {

                        settings.editor.putBoolean("mghrbcheckbox", true);
                        settings.editor.commit();
                        AlarmScheduler.cancelAlarm(getActivity());
                        alarmScheduler.setAlarmForStartTime(getActivity());
                        alarmScheduler.setAlarmForEndTime(getActivity());
                    } else {
                        maghribCheckbox.setChecked(false);
                        Toast.makeText(getActivity(), "Select Proper Time", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    settings.editor.putBoolean("mghrbcheckbox", false);
                    settings.editor.commit();
                }
            }
        });
        // Same flow as Fajr, under the key "ishacheckbox".
        ishaCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAdIfDue();
                if (isChecked) {

                    if (settings.getIshaStartTime() != null && settings.getIshaEndTime() != null) {

                        settings.editor.putBoolean("ishacheckbox", true);
                        settings.editor.commit();
                        AlarmScheduler.cancelAlarm(getActivity());
                        alarmScheduler.setAlarmForStartTime(getActivity());
                        alarmScheduler.setAlarmForEndTime(getActivity());
                    } else {
                        ishaCheckbox.setChecked(false);
                        Toast.makeText(getActivity(), "Select Proper Time", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    settings.editor.putBoolean("ishacheckbox", false);
                    settings.editor.commit();
                }
            }
        });
    }

    // every third call shows the interstitial ad if loaded and requests a new one
    public final void showAdIfDue() {
        // The cast requires the application object to be an AppController.
        AppController controller = (AppController) ApplicationHolder.getApplication();
        // showAdCount is static, so the count is shared by every caller in the process. For
        // example, counts of 1 and 2 do nothing, and the third call resets to 0 and shows the ad.
        AppController.showAdCount++;
        if (AppController.showAdCount >= 3) {
            AppController.showAdCount = 0;
            // The ad is shown only if one has finished loading. A new load is requested on every
            // third call whether or not anything was shown.
            if (AppController.interstitialAd != null && AppController.interstitialAd.isAdLoaded()) {
                AppController.interstitialAd.show();
            }
            controller.loadInterstitialAd();
        }
    }

    // method to show time picker dialog
    public static void showTimePicker(AutoSilentFragment fragment) {
        // The picker opens at the current hour and minute. The same Calendar instance is handed to
        // the listener.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        // The last argument false puts the dialog in 12-hour mode with an AM/PM choice.
        mTimePicker = new TimePickerDialog(fragment.getActivity(), R.style.TimePickerTheme, new TimeSetListener(fragment, mcurrentTime), hour, minute, false);
        mTimePicker.setTitle("Choose Time:");
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(mTimePicker.getWindow()).setBackgroundDrawableResource(R.color.Black);

        mTimePicker.show();
    }

    // advances the stored counters when the given saved time is already past
    public static void applyPastTime(AutoSilentFragment fragment, int action, String time){
        // The time must have the form "hour:minute:flag", where flag 0 means AM and any other
        // number means PM. Fewer than three parts, or a part that is not a number, throws here
        // uncaught. For example, "7:5:1" becomes "7:5:pm".
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = Integer.parseInt(parts[1].trim());
        int amPmFlag = Integer.parseInt(parts[2].trim());
        String amPmText;
        if (amPmFlag == 0){
            amPmText = "am";
        } else {
            amPmText = "pm";
        }

        String timeToSelect = hour + ":" + minute + ":" + amPmText;
        String timeToBeSet = "";
        // English markers, as the strings built here and below are English whatever the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:aa", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
        // "7:5:pm" is reformatted as "7:05 PM". If parsing fails, timeToBeSet stays empty, the
        // parse below throws, and no counter is changed.
        try {
            Date date = sdf.parse(timeToSelect);
            timeToBeSet = sdf2.format(date);
        } catch (ParseException ignored) { }

        // Builds the current time in the same "h:mm aa" form so that the two parsed values can be
        // compared.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat date_format = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
        Date time_to_set_alarm = null;
        try {
            time_to_set_alarm = date_format.parse(timeToBeSet);
            int minutes = cal.get(Calendar.MINUTE);
            // Calendar.HOUR runs from 0 to 11, so at 12:30 PM this builds "0:30 PM".
            int hours = cal.get(Calendar.HOUR);
            int ampm = cal.get(Calendar.AM_PM);
            String amPm = "";
            if (ampm == 0) {
                amPm = "AM";
            } else if (ampm == 1) {
                amPm = "PM";
            }

            String currentTime = hours + ":" + minutes + " " + amPm;

            // Both strings carry no date, so they parse onto the same day and only the time of day
            // is compared. An equal minute does not count as after. For example, with a saved time
            // of 7:05 PM at 8:10 PM and action 1, counter becomes 2.
            if(date_format.parse(currentTime).after(time_to_set_alarm)) {
                // Start slots 1–4 set counter to action+1, and 5 wraps it to 1. End slots 6–9 set
                // counter2 to action−4, and 10 wraps it to 1. Any other action, such as 27,
                // changes nothing.
                if (action == 1) {
                    fragment.settings.setCounter(2);
                }
                if (action == 2) {
                    fragment.settings.setCounter(3);
                }
                if (action == 3) {
                    fragment.settings.setCounter(4);
                }
                if (action == 4) {
                    fragment.settings.setCounter(5);
                }
                if (action == 5) {
                    fragment.settings.setCounter(1);
                }
                if (action == 6) {
                    fragment.settings.setCounter2(2);
                }
                if (action == 7) {
                    fragment.settings.setCounter2(3);
                }
                if (action == 8) {
                    fragment.settings.setCounter2(4);
                }
                if (action == 9) {
                    fragment.settings.setCounter2(5);
                }
                if (action == 10) {
                    fragment.settings.setCounter2(1);
                }
            }
        } catch (ParseException e) {
            // Parse failures are only logged, and the stored counters are left as they were.
            e.printStackTrace();
        }
    }

}
