/*
 * Handles the time chosen in a TimePickerDialog for one of ten prayer start or end fields on the
 * shared AutoSilentFragment. It turns the 24-hour pick into a 12-hour label and an AM/PM flag,
 * saves it under the preference key selected by fragment.pickerTarget (1 to 5 for starts, 6 to 10
 * for ends) and updates that field's TextView. It then passes every stored time back to
 * AutoSilentFragment.applyPastTime. The fragment must set pickerTarget before the dialog reports a
 * time, because the value is read only inside the callback.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Stores the time picked for the field chosen by fragment.pickerTarget, then checks every stored
 * time against the current time.
 */
public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    /**
     * Shared fragment state: pickerTarget is read, selectedAmPm is written, and settings and the
     * ten TextViews are used on each shown callback.
     */
    public final AutoSilentFragment fragment;
    /**
     * Changed in place on each callback, so the caller that passed it sees the new hour, minute
     * and second; its date fields are left as they were.
     */
    public final Calendar calendar;

    /**
     * Stores both references as given, so later changes to the fragment's fields are seen by this
     * listener.
     */
    public TimeSetListener(AutoSilentFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
        // Callbacks that arrive while the picker view is not on screen are ignored.
        if (view.isShown()) {
            // Runs on each shown callback, before the new time is stored, whichever field is
            // targeted.
            fragment.showAdIfDue();
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            // Seconds are cleared so only hour and minute decide the value; milliseconds are not
            // touched here.
            calendar.set(Calendar.SECOND, 0);
            // AM_PM comes from the hour set above: 0 for hours 0 to 11, and 1 for hours 12 to 23.
            int selectedStatus = calendar.get(Calendar.AM_PM);

            // AM_PM is only ever 0 or 1 here, so exactly one of these two branches sets
            // selectedAmPm, which the label below appends.
            if (selectedStatus == 0) {
                fragment.selectedAmPm = "am";
            }
            if (selectedStatus == 1) {
                fragment.selectedAmPm = "pm";
            }

            // Minutes are not zero-padded, e.g. 14:05 gives "2:5", and 00:05 gives "12:5".
            String sHour = "";
            // Hours 13 to 23 drop by 12, 0 becomes 12, and 1 to 12 pass through, e.g. 12:30 stays
            // "12:30" with the pm flag and 13:30 gives "1:30".
            if (selectedHour > 12) {
                sHour = "" + (selectedHour - 12)+ ":" + selectedMinute;
            } else {
                sHour = "" + (selectedHour == 0 ? 12 : selectedHour) + ":" + selectedMinute;
            }

            // Stored as hour, minute and AM/PM flag, e.g. "2:5:1", and shown as "2:5 pm". The
            // value is committed first so the checks below read the new value back.
            if (fragment.pickerTarget == 1) {
                // Any pickerTarget outside 1 to 10 matches none of these branches, so nothing is
                // saved and no label changes, yet all ten checks below still run.
                fragment.settings.editor.putString("fjrsthr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.fajrStartTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 2) {
                fragment.settings.editor.putString("dhuhrsthr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.dhuhrStartTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 3) {
                fragment.settings.editor.putString("asrsthr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.asrStartTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 4) {
                fragment.settings.editor.putString("maghribsthr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.maghribStartTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 5) {
                fragment.settings.editor.putString("ishasthr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.ishaStartTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 6) {
                // Targets 6 to 10 are end times and use the same "hour:minute:flag" format as the
                // start times.
                fragment.settings.editor.putString("fjrendhr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.fajrEndTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 7) {
                fragment.settings.editor.putString("dhuhrendhr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.dhuhrEndTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 8) {
                fragment.settings.editor.putString("asrendhr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.asrEndTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 9) {
                fragment.settings.editor.putString("maghribendhr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.maghribEndTv.setText(sHour + " " + fragment.selectedAmPm);
            }
            if (fragment.pickerTarget == 10) {
                fragment.settings.editor.putString("ishaendhr", sHour + ":" + selectedStatus);
                fragment.settings.editor.commit();
                fragment.ishaEndTv.setText(sHour + " " + fragment.selectedAmPm);
            }

            // All ten stored times are checked, not just the one edited. Later calls overwrite
            // earlier ones, so for counter the last past start time in Fajr to Isha order wins.
            // E.g. past Fajr and Dhuhr starts leave 3, and a past Isha start leaves 1.
            if (fragment.settings.getFajrStartTime() != null){
                // The number passed is the same as the pickerTarget value for that field, so start
                // fields use 1 to 5 and end fields use 6 to 10.
                AutoSilentFragment.applyPastTime(fragment,1, fragment.settings.getFajrStartTime());
            }
            if (fragment.settings.getDhuhrStartTime() != null){
                AutoSilentFragment.applyPastTime(fragment,2, fragment.settings.getDhuhrStartTime());
            }
            if (fragment.settings.getAsrStartTime() != null){
                AutoSilentFragment.applyPastTime(fragment,3, fragment.settings.getAsrStartTime());
            }
            if (fragment.settings.getMaghribStartTime() != null){
                AutoSilentFragment.applyPastTime(fragment,4, fragment.settings.getMaghribStartTime());
            }
            if (fragment.settings.getIshaStartTime() != null){
                AutoSilentFragment.applyPastTime(fragment,5, fragment.settings.getIshaStartTime());
            }
            // End times are checked only after all five start times, so any fragment state they
            // set comes after whatever the start checks left.
            if (fragment.settings.getFajrEndTime() != null){
                AutoSilentFragment.applyPastTime(fragment,6, fragment.settings.getFajrEndTime());
            }
            if (fragment.settings.getDhuhrEndTime() != null){
                AutoSilentFragment.applyPastTime(fragment,7, fragment.settings.getDhuhrEndTime());
            }
            if (fragment.settings.getAsrEndTime() != null){
                AutoSilentFragment.applyPastTime(fragment,8, fragment.settings.getAsrEndTime());
            }
            if (fragment.settings.getMaghribEndTime() != null){
                AutoSilentFragment.applyPastTime(fragment,9, fragment.settings.getMaghribEndTime());
            }
            if (fragment.settings.getIshaEndTime() != null){
                // A field with no stored value is skipped, so only times already saved reach
                // applyPastTime.
                AutoSilentFragment.applyPastTime(fragment,10, fragment.settings.getIshaEndTime());
            }
        }
    }
}
