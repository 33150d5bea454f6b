/*
 * Builds MainActivity under Robolectric and checks first-run alarm defaults, what each drawer item
 * opens, the back key's two roles and the more-apps grid. start and pick both drain the main
 * looper after acting, so fragment transactions and posted work finish before assertions read the
 * screen. Ad fills and the app's interstitial counters are static, so tests that use them set them
 * explicitly, and tearDown restores the fill flag.
 */
package com.norletor.prayerstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.AutoSilentFragment;
import app.fragments.PrayerTimeFragment;
import app.fragments.QiblaFragment;
import app.moreapps.MoreAppsFragment;
import app.slider.AlarmPreferences;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.norletor.prayerstime.activities.AboutUs;
import com.norletor.prayerstime.activities.MainActivity;
import com.norletor.prayerstime.clasess.AppController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Main screen: first-run defaults, drawer navigation, back and exit, more apps (J2-J5, J12). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity main;

    @After
    public void tearDown() {
        // AdSettings.fill is static and outlives the test, so it is reset to keep later tests on
        // the no-fill path.
        AdSettings.fill = false;
        FirebaseApp.clearInstancesForTest();
    }

    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Acts as a tap on a drawer item and returns whatever fragment then occupies the screen area;
     * this is null if that area holds no fragment.
     */
    Fragment pick(int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.screen_area);
    }

    String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Steps the drawer's close animation. Each round lets the drawer advance its scroller and
     * moves the looper clock one 16 ms frame, about 960 ms in all, before isDrawerOpen is read.
     */
    void settleDrawer(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void firstRunDefaultsAreStoredOnce() {
        start();
        AlarmPreferences prefs = AlarmPreferences.getInstance(main);
        // After the first launch, alarm slot 0 and every prayer under it are on, along with adhan
        // and the flag marking the defaults as written.
        assertTrue(prefs.isAlarmSet(0));
        for (String prayer : new String[]{"fajr", "dhuhr", "asr", "maghrib", "isha"}) {
            assertTrue(prayer, prefs.sharedPreferences.getBoolean("is_" + prayer + "_alarm_set_for_0", false));
        }
        assertTrue(prefs.sharedPreferences.getBoolean("use_adhan", false));
        assertTrue(prefs.sharedPreferences.getBoolean("has_default_set", false));

        // Clears one flag and relaunches: the defaults must not be written again, so the change
        // survives.
        prefs.setAlarmFlag("is_fajr_alarm_set_for_0", false);
        start();
        assertFalse(prefs.sharedPreferences.getBoolean("is_fajr_alarm_set_for_0", true));
    }

    @Test
    public void drawerItemsLandOnTheirScreens() {
        AdSettings.fill = true;
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // the ad state and counters are process-wide: start this test's from a fresh load and zero
        AppController.adLoading = false;
        ((AppController) main.getApplication()).loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd loaded = AppController.interstitialAd;
        AppController.adCount = 0;
        AppController.showAdCount = 0;

        // This is the first switch after the counters were zeroed: the ad stays loaded and the
        // drawer closes.
        assertTrue(pick(R.id.nav_gallery) instanceof AutoSilentFragment);
        assertEquals("Auto Silent", title());
        assertTrue(loaded.isAdLoaded());
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // On the second switch the loaded ad is shown and a new one is requested.
        assertTrue(pick(R.id.nav_more) instanceof MoreAppsFragment);
        assertEquals("More Apps", title());
        // every second switch shows the loaded interstitial and asks for a new one
        assertFalse(loaded.isAdLoaded());
        assertTrue(loaded != AppController.interstitialAd);

        // The prayer times screen is expected to get this exact location object and alarm index 0
        // in its arguments.
        main.location = new Location("gps");
        Fragment prayers = pick(R.id.nav_slideshow);
        assertTrue(prayers instanceof PrayerTimeFragment);
        assertEquals("Prayers Time", title());
        assertEquals(0, prayers.getArguments().getInt("alarm_index"));
        assertSame(main.location, prayers.getArguments().getParcelable("last_location"));

        // Share lands on the Qibla screen and also starts a chooser intent.
        assertTrue(pick(R.id.nav_share) instanceof QiblaFragment);
        assertEquals("Qibla Direction", title());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // Switching away first means home is seen replacing another fragment, not the one already
        // shown.
        pick(R.id.nav_gallery);
        assertTrue(pick(R.id.nav_home) instanceof QiblaFragment);
        assertEquals("Qibla Direction", title());

        pick(R.id.nav_send);
        // About opens as its own activity, not as a fragment.
        assertEquals(AboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerElseAsksBeforeExit() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it; the next check confirms that no exit dialog
        // is showing.
        main.onBackPressed();
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // With the drawer closed, back asks before exiting: No dismisses the dialog and keeps the
        // activity, and Yes finishes it.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsTapOpensThatAppsLink() {
        start();
        RecyclerView grid = pick(R.id.nav_more).getView().findViewById(R.id.myrecycler_more_app);
        // A RecyclerView creates view holders only during layout, so the grid is measured and laid
        // out at 480 by 800 before holders are looked up; without this, position 2 would have no
        // holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The third app's tile opens its store page through a view intent.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.medicaldictionary", view.getDataString());
    }
}
