package app.ui.callbacks;

import com.norletor.prayerstime.activities.ActivityRingAlarm;

/**
 * Holds the alarm screen so its action can be triggered later from wherever this runnable is run.
 */
public class RingAlarmRunnable implements Runnable {
    public final ActivityRingAlarm alarm;

    public RingAlarmRunnable(ActivityRingAlarm alarm) {
        this.alarm = alarm;
    }

    // Prepares the alarm screen, then clicks its action button programmatically.
    @Override
    public void run() {
        ActivityRingAlarm.prepareAction(alarm);
        // The click comes only after prepareAction, so the button's listener sees the prepared
        // screen.
        alarm.actionButton.performClick();
    }
}
