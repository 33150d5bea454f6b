/*
 * Exercises the launch screen's native and interstitial ads through the ad library's AdSettings
 * switches. It also tests the load guards in Splash and AppController that refuse a second
 * interstitial request while one is pending. The guards and the ads live in static fields, so
 * setUp resets Splash's guard and tearDown restores the no-fill default. Tests that touch
 * AppController reset its fields themselves. Timing relies on advancing the main looper clock: the
 * hand-off comes at the 8 second mark, and MainActivity starts only once the interstitial is
 * dismissed.
 */
package com.norletor.prayerstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.activities.MainActivity;
import com.norletor.prayerstime.activities.Splash;
import com.norletor.prayerstime.clasess.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch screen's ads and the app's interstitial guard (J1, J14). */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {
    @Before
    public void setUp() {
        // Runs any work still queued on the main looper before the guard is reset.
        shadowOf(Looper.getMainLooper()).idle();
        Splash.interstitialLoading = false;
    }

    @After
    public void tearDown() {
        AdSettings.fill = false;
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void filledAdsShowOnSplashThenInterstitialLeadsToMain() {
        // Turns on fills and sets the text the native ad will carry, so the binding can be checked
        // field by field.
        AdSettings.fill = true;
        AdSettings.advertiserName = "Masjid Finder";
        AdSettings.bodyText = "Find a mosque near you";
        AdSettings.callToAction = "Install";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The native ad's view is inflated into the layout as its single child.
        assertEquals(1, splash.nativeAdLayout.getChildCount());
        assertEquals("Masjid Finder", ((TextView) splash.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Find a mosque near you", ((TextView) splash.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("Install", ((TextView) splash.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertTrue(Splash.interstitialAd.isAdLoaded());

        // Seven seconds in, nothing has started yet; one more second reaches the hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // shown, then dismissed: only the dismissal opens the main screen
        assertFalse(Splash.interstitialAd.isAdLoaded());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Splash.interstitialLoading);
    }

    @Test
    public void splashLeftWithBackOpensNothingAndTheNextSplashShowsItsOwnInterstitial() {
        AdSettings.fill = true;
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Back followed by full teardown acts as a user leaving the splash before its timer fires.
        left.get().onBackPressed();
        left.pause().stop().destroy();

        // A fresh splash must run its own sequence to the end, even though the earlier one was
        // left part way.
        Splash next = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(left.get()).getNextStartedActivity()); // the one left opens nothing
    }

    @Test
    public void interstitialGuardsRefuseASecondRequestWhilePending() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Fill is off, so this request ends in a no-fill error once the looper runs. Until then
        // the guard is set, and the second call keeps the same object.
        splash.loadInterstitialAd();
        InterstitialAd pending = Splash.interstitialAd;
        splash.loadInterstitialAd();
        assertSame(pending, Splash.interstitialAd);
        shadowOf(Looper.getMainLooper()).idle();
        // the no-fill error clears the guard, so a later call retries
        assertFalse(Splash.interstitialLoading);
        splash.loadInterstitialAd();
        assertTrue(pending != Splash.interstitialAd);

        // the process start asks for an interstitial; a second request waits for its answer
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        AppController.adLoading = false;
        AppController.interstitialAd = null;
        // Runs the application's startup again after clearing its guard and ad, so its request can
        // be compared with a second one.
        app.onCreate();
        pending = AppController.interstitialAd;
        assertNotNull(pending);
        app.loadInterstitialAd();
        assertSame(pending, AppController.interstitialAd);
        // Lets the pending answer arrive so nothing stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
