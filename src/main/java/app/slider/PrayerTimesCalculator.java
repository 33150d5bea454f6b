package app.slider;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Prayer times from the sun's position: Muslim World League (Fajr 18°, Isha 17°), Asr Shafi'i
 * (shadow factor 1), Maghrib at sunset.
 */
public class PrayerTimesCalculator {
    public static final String[] NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
    // Sun's depression below the horizon per time (Asr's altitude is computed), and -1 before / 1 after noon.
    static final double[] DEPRESSION = {18, 0.833, 0, 0, 0.833, 0.833, 17};
    static final int[] SIDE = {-1, -1, 0, 1, 1, 1, 1};

    /** Today's times for the place; timezone -1 means the device's time zone. */
    public static LinkedHashMap<String, String> getPrayerTimes(Context context, int alarmIndex, double latitude, double longitude, double timezone) {
        TimeZone zone = timezone == -1 ? TimeZone.getDefault() : new SimpleTimeZone((int) Math.round(timezone * 3600000), "GMT");
        return getPrayerTimes(Calendar.getInstance(zone), latitude, longitude);
    }

    /** Times for the day's date, as "h:mm a" in the day's time zone ("--:--" if the sun never reaches the angle). */
    public static LinkedHashMap<String, String> getPrayerTimes(Calendar day, double latitude, double longitude) {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        format.setTimeZone(day.getTimeZone());
        LinkedHashMap<String, String> times = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : getPrayerMillis(day, latitude, longitude).entrySet()) {
            times.put(e.getKey(), e.getValue() == null ? "--:--" : format.format(new Date(e.getValue())));
        }
        return times;
    }

    /** Times for the day's date as epoch millis rounded to the minute, null where undefined. */
    public static LinkedHashMap<String, Long> getPrayerMillis(Calendar day, double latitude, double longitude) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        long midnight = utc.getTimeInMillis();
        double jd0 = midnight / 86400000.0 + 2440587.5;
        double lat = Math.toRadians(latitude);
        LinkedHashMap<String, Long> times = new LinkedHashMap<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Hours after 0h UT; refined once with the sun's position at the first estimate.
            double t = 12 - longitude / 15;
            for (int k = 0; k < 2; k++) {
                double[] sun = sun(jd0 + t / 24);
                double decl = Math.toRadians(sun[0]);
                double noon = 12 - longitude / 15 - sun[1];
                double alt = i == 3 ? Math.atan(1 / (1 + Math.tan(Math.abs(lat - decl)))) : Math.toRadians(-DEPRESSION[i]);
                double hourAngle = Math.toDegrees(Math.acos((Math.sin(alt) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl)))) / 15;
                t = SIDE[i] == 0 ? noon : noon + SIDE[i] * hourAngle;
            }
            times.put(NAMES[i], Double.isNaN(t) ? null : midnight + Math.round(t * 60) * 60000L);
        }
        return times;
    }

    /** Sun's declination (degrees) and equation of time (hours) at Julian day jd. */
    static double[] sun(double jd) {
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - ra;
        eqt -= 24 * Math.round(eqt / 24);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }
}
