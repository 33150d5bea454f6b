/*
 * Handles picks from the navigation drawer by swapping the fragment shown in the activity's
 * screen_area container, updating the action bar title, or starting another activity. Each pick
 * takes the drawer view's context as the host MainActivity and reads its location and title
 * fields. Fragments placed through the shared tail advance a static counter on AppController, and
 * every second such switch shows a loaded interstitial and asks the controller to load the next
 * one. The drawer closes after a pick unless a NullPointerException cuts the branch short.
 */
package com.norletor.prayerstime.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AutoSilentFragment;
import app.fragments.PrayerTimeFragment;
import app.fragments.QiblaFragment;
import app.moreapps.MoreAppsFragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.clasess.AppController;

import java.util.Objects;

public class DrawerMenuCallback implements MenuBuilder.Callback {
    /**
     * This view's context is read again on each selection, so the callback always reports to the
     * activity hosting this drawer.
     */
    public final NavigationView navigationView;

    public DrawerMenuCallback(NavigationView navigationView) {
        this.navigationView = navigationView;

    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // The view's selection listener is the activity that holds it. With no listener nothing is
        // replaced, and false tells the menu the pick was not handled.
        MainActivity activity = (MainActivity) navigationView.getContext();
        // This stays true for every pick while an activity is found, including ids that match no
        // branch.
        boolean handled = true;

        if (activity != null) {
            try {
                int itemId = menuItem.getItemId();
                Fragment fragment;
                // Home and prayer-times replace the content here and clear fragment, so they never
                // advance the interstitial counter.
                if (itemId == R.id.nav_home) {
                    activity.title = "Qibla Direction";
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // If the manager were missing, throw null raises a NullPointerException that
                    // the outer catch logs, which also skips closing the drawer.
                    if (fragmentManager == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The Qibla screen receives the activity's current location through its
                    // factory, unlike the Share branch, which creates it with no location.
                    transaction.replace(R.id.screen_area, QiblaFragment.newInstance(activity.location));
                    transaction.commit();
                    // requireNonNull turns a missing action bar into a NullPointerException, which
                    // the same outer catch handles.
                    Objects.requireNonNull(activity.getSupportActionBar()).setTitle(activity.title);
                    fragment = null;
                } else if (itemId == R.id.nav_gallery) {
                    fragment = new AutoSilentFragment();
                    activity.title = "Auto Silent";
                } else if (itemId == R.id.nav_more) {
                    fragment = new MoreAppsFragment();
                    activity.title = "More Apps";
                } else if (itemId == R.id.nav_slideshow) {
                    FragmentManager fragmentManager2 = activity.getSupportFragmentManager();
                    if (fragmentManager2 == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager2.beginTransaction();
                    // Arguments are set before the fragment is added by the transaction, because a
                    // fragment's arguments cannot be replaced once it is attached.
                    int index = 0;
                    Location location = activity.location;
                    fragment = new PrayerTimeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("alarm_index", index);
                    bundle.putParcelable("last_location", location);
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.screen_area, fragment);
                    transaction.commit();
                    activity.title = "Prayers Time";
                    Objects.requireNonNull(activity.getSupportActionBar()).setTitle(activity.title);
                    // Clearing fragment stops the shared tail from replacing the screen a second
                    // time and from counting this switch toward an ad.
                    fragment = null;
                } else if (itemId == R.id.nav_share) {
                    // Any failure while building or launching the chooser is swallowed, so the
                    // branch still goes on to place the Qibla screen.
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody;
                        String subject = "PrayerTime";
                        shareBody = "\nLet me recommend you this application\n\n";
                        shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "com.example.prayerstime" + "\n\n";
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        activity.startActivity(Intent.createChooser(sharingIntent, "choose one"));
                    } catch (Exception e) {

                    }
                    // After the chooser starts, the Qibla screen is placed through the shared
                    // tail, so sharing counts toward the interstitial.
                    fragment = new QiblaFragment();
                    activity.title = "Qibla Direction";
                } else if (itemId == R.id.nav_send) {
                    // The title field changes but is not pushed to the action bar. About Us opens
                    // as its own activity, so no fragment is swapped.
                    activity.title = "Qibla Direction";
                    Intent intent = new Intent(activity, AboutUs.class);
                    activity.startActivity(intent);
                    fragment = null;
                } else {
                    // Unknown ids change nothing but still close the drawer and report the pick as
                    // handled.
                    fragment = null;
                }
                // Only the Auto Silent, More Apps and Share branches reach this point.
                if (fragment != null) {
                    FragmentManager fragmentManager2 = activity.getSupportFragmentManager();

                    if (fragmentManager2 == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = fragmentManager2.beginTransaction();
                    transaction.replace(R.id.screen_area, fragment);
                    transaction.commit();
                    Objects.requireNonNull(activity.getSupportActionBar()).setTitle(activity.title);
                    AppController controller = ((AppController) activity.getApplicationContext());
                    // an interstitial is shown on every second fragment switch
                    AppController.adCount++;
                    if (AppController.adCount >= 2) {
                        AppController.adCount = 0;
                        InterstitialAd interstitialAd = AppController.interstitialAd;
                        // If the cached ad has not finished loading, this turn passes without an
                        // ad, and the counter has still been reset.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            AppController.interstitialAd.show();
                        }
                        controller.loadInterstitialAd();
                    }

                }
                // close the drawer on the start side
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            } catch (NullPointerException e2) {
                // Any NullPointerException from the branches ends here: it is logged, the drawer
                // stays open, and the pick is still reported as handled.
                e2.printStackTrace();
            }
        } else {
            handled = false;
        }

        return handled;
    }


}
