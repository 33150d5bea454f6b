package c.d.a.d.a0;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.melravik.MelraVikFragment;
import app.melravik.PrayerTimeFragment;
import app.melravik.QiblaFragment;
import app.moreapps.MoreAppsFragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.activities.AboutUs;
import com.norletor.prayerstime.activities.MainActivity;
import com.norletor.prayerstime.clasess.AppController;

import java.util.Objects;

/**
 * Handles drawer menu picks by swapping the content fragment, sharing the app or opening the about
 * screen; returns true only when the view has a selection listener.
 */
public class a_2 implements MenuBuilder.Callback {
    public final NavigationView b;

    public a_2(NavigationView navigationView) {
        this.b = navigationView;

    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // The view's selection listener is the activity that holds it. With no listener nothing is
        // replaced, and false tells the menu the pick was not handled.
        NavigationView.OnNavigationItemSelectedListener listener = (MainActivity) b.getContext();
        boolean showFraq = true;

        if (listener != null) {
            MainActivity listener2 = (MainActivity) listener;
            if (listener2 == null) {
                throw null;
            }
            // Each throw null below raises a NullPointerException, which the catch logs; the
            // drawer then stays open.
            try {
                int itemId = menuItem.getItemId();
                Fragment fraq;
                // Home and prayer-times replace the content here and clear fraq, so they never
                // advance the interstitial counter.
                if (itemId == R.id.nav_home) {
                    listener2.title = "Qibla Direction";
                    FragmentManager fragmentManager = listener2.getSupportFragmentManager();
                    if (fragmentManager == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.screen_area, QiblaFragment.newInstance(listener2.location));
                    transaction.commit();
                    Objects.requireNonNull(listener2.getSupportActionBar()).setTitle(listener2.title);
                    fraq = null;
                } else if (itemId == R.id.nav_gallery) {
                    fraq = new MelraVikFragment();
                    listener2.title = "Auto Silent";
                } else if (itemId == R.id.nav_more) {
                    fraq = new MoreAppsFragment();
                    listener2.title = "More Apps";
                } else if (itemId == R.id.nav_slideshow) {
                    FragmentManager fragmentManager2 = listener2.getSupportFragmentManager();
                    if (fragmentManager2 == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager2.beginTransaction();
                    int index = 0;
                    Location location = listener2.location;
                    fraq = new PrayerTimeFragment();
                    Bundle bundle = new Bundle();
                    // Index 0 and the last known location go to the prayer-times fragment; the
                    // location may be null.
                    bundle.putInt("alarm_index", index);
                    bundle.putParcelable("last_location", location);
                    fraq.setArguments(bundle);
                    transaction.replace(R.id.screen_area, fraq);
                    transaction.commit();
                    listener2.title = "Prayers Time";
                    Objects.requireNonNull(listener2.getSupportActionBar()).setTitle(listener2.title);
                    fraq = null;
                } else if (itemId == R.id.nav_share) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody;
                        String subject = "PrayerTime";
                        shareBody = "\nLet me recommend you this application\n\n";
                        shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "com.example.prayerstime" + "\n\n";
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        listener2.startActivity(Intent.createChooser(sharingIntent, "choose one"));
                    } catch (Exception e) {

                    }
                    // After the share chooser starts, the content still switches to the qibla
                    // screen and counts toward the ad.
                    fraq = new QiblaFragment();
                    listener2.title = "Qibla Direction";
                } else if (itemId == R.id.nav_send) {
                    listener2.title = "Qibla Direction";
                    Intent intent = new Intent(listener2, AboutUs.class);
                    listener2.startActivity(intent);
                    fraq = null;
                } else {
                    fraq = null;
                }
                // Only the auto-silent, more-apps and share choices reach this block.
                if (fraq != null) {
                    FragmentManager fragmentManager2 = listener2.getSupportFragmentManager();

                    if (fragmentManager2 == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager2.beginTransaction();
                    transaction.replace(R.id.screen_area, fraq);
                    transaction.commit();
                    Objects.requireNonNull(listener2.getSupportActionBar()).setTitle(listener2.title);
                    AppController controller = ((AppController) listener2.getApplicationContext());
                    // an interstitial is shown on every second fragment switch
                    AppController.adCount++;
                    // The counter resets at 2 even when no ad is loaded, and a new ad load is
                    // requested each time it fires.
                    if (AppController.adCount >= 2) {
                        AppController.adCount = 0;
                        InterstitialAd interstitialAd = AppController.interstitialAd;
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            AppController.interstitialAd.show();
                        }
                        controller.loadInterstitialAd();
                    }

                }
                // close the drawer on the start side
                ((DrawerLayout) listener2.findViewById(R.id.drawer_layout)).closeDrawer(8388611);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        } else {
            showFraq = false;
        }

        // Unknown item ids still return true when a listener exists.
        return showFraq;
    }


}
