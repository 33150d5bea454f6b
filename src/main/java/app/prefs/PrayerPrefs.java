/*
 * Reads and writes prayer settings in the private SharedPreferences file named prayertime. Getters
 * return each prayer's start and end times as strings, per-prayer checkbox flags and two counters.
 * In this class only the counters have setters. One editor is created in the constructor and
 * shared by both setters.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrayerPrefs {
    public SharedPreferences prefs;
    public android.content.SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public PrayerPrefs(Context ct) {
        prefs = ct.getSharedPreferences("prayertime", Context.MODE_PRIVATE);
        // The editor is kept for the object's lifetime. Each setter puts one value and commits it
        // synchronously, so the value is written before the setter returns.
        editor = prefs.edit();

    }

    public String getAsrEndTime() {
        // Time getters return null when the key was never stored, so callers must handle a missing
        // time.
        return prefs.getString("asrendhr", null);
    }

    public String getAsrStartTime() {
        return prefs.getString("asrsthr", null);
    }

    public String getDhuhrEndTime() {
        return prefs.getString("dhuhrendhr", null);
    }

    public String getDhuhrStartTime() {
        return prefs.getString("dhuhrsthr", null);
    }

    public String getFajrEndTime() {
        return prefs.getString("fjrendhr", null);
    }

    public String getFajrStartTime() {
        return prefs.getString("fjrsthr", null);
    }

    public Boolean getFajrCheckBox() {
        // Checkbox getters default to false and autobox the result into Boolean.
        return prefs.getBoolean("fajrcheckbox", false);
    }

    public String getIshaEndTime() {
        return prefs.getString("ishaendhr", null);
    }

    public String getIshaStartTime() {
        return prefs.getString("ishasthr", null);
    }

    public String getMaghribEndTime() {
        return prefs.getString("maghribendhr", null);
    }

    public String getMaghribStartTime() {
        return prefs.getString("maghribsthr", null);
    }

    public Boolean getAsrCheckBox() {
        return prefs.getBoolean("asrcheckbox", false);
    }

    public int getCounter() {
        // Both counters default to 1 when unset, not 0.
        return prefs.getInt("counter", 1);
    }

    public int getCounter2() {
        return prefs.getInt("counter2", 1);
    }

    public Boolean getDhuhrCheckBox() {
        return prefs.getBoolean("dhrcheckbox", false);
    }

    public Boolean getIshaCheckBox() {
        return prefs.getBoolean("ishacheckbox", false);
    }

    public Boolean getMaghribCheckBox() {
        return prefs.getBoolean("mghrbcheckbox", false);
    }

    public void setCounter(int num) {
        editor.putInt("counter", num);
        editor.commit();
    }

    public void setCounter2(int num2) {
        editor.putInt("counter2", num2);
        editor.commit();
    }

}
