package app.slider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The alarm slots' settings, kept in the private "alarm_preferences" file. One instance per
 * application; edit() opens editor and save() commits it.
 */
public class AlarmPreferences {
    public static AlarmPreferences instance;
    public final Context context;
    public final SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public AlarmPreferences(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized AlarmPreferences getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (e.g. a fresh process or test) gets a fresh instance.
        if (instance == null || instance.context != app) {
            instance = new AlarmPreferences(app);
        }
        return instance;
    }

    public void edit() {
        editor = sharedPreferences.edit();
    }

    public void save() {
        editor.commit();
    }

    public String formatKey(String fmt, int index) {
        return String.format(Locale.US, fmt, index);
    }

    public void setAlarmFlag(String key, boolean value) {
        edit();
        editor.putBoolean(key, value);
        save();
    }

    /** The slot's master flag. */
    public boolean isAlarmSet(int slot) {
        return sharedPreferences.getBoolean(formatKey("is_alarm_set_for_%d", slot), false);
    }

    public void setLatitude(int slot, double latitude) {
        edit();
        editor.putString(formatKey("latitude_%d", slot), String.valueOf(latitude));
        save();
    }

    public void setLongitude(int slot, double longitude) {
        edit();
        editor.putString(formatKey("longitude_%d", slot), String.valueOf(longitude));
        save();
    }

    /** NaN until a latitude is stored for the slot. */
    public double getLatitude(int slot) {
        return Double.parseDouble(sharedPreferences.getString(formatKey("latitude_%d", slot), "NaN"));
    }

    public double getLongitude(int slot) {
        return Double.parseDouble(sharedPreferences.getString(formatKey("longitude_%d", slot), "NaN"));
    }
}
