/*
 * Launches Splash and advances the main looper clock 8 seconds so its delayed hand-off runs. It
 * then starts MainActivity with the intent Splash sent, as the platform would. It checks that
 * Splash finished, that the main screen opened on the Qibla fragment with its title, and that the
 * banner strip stays hidden when no ad fills. visibleTexts walks the view tree to print what a
 * user would see, for reading in the test output.
 */
package com.norletor.prayerstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragments.QiblaFragment;

import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.activities.MainActivity;
import com.norletor.prayerstime.activities.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as a user does: Splash, its 8 s, then the screen that shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void splashOpensQiblaScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // idleFor moves the looper's virtual clock instead of sleeping, so anything posted with a
        // delay of up to 8 s runs at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent keeps any extras Splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        visibleTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + main.getClass().getSimpleName() + "\nTitle: "
                + main.getSupportActionBar().getTitle() + "\nTexts:" + texts);
        assertEquals("Qibla Direction", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.screen_area) instanceof QiblaFragment);
        // no ad fills here, so the banner's strip is hidden
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
    }

    /**
     * Depth-first walk that appends the text of each shown, non-empty TextView on its own indented
     * line. Returning early for a view that is not shown also skips its whole subtree, and isShown
     * already fails when any ancestor is hidden.
     */
    static void visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
