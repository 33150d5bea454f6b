/*
 * Runs the app's main screen. It seeds first-run alarm defaults in preferences, then shows a
 * toolbar, a drawer, a banner ad and a Qibla fragment. It also keeps a view-less LocationFragment,
 * whose callbacks fill the location field. When launched from a server notification, it opens the
 * named package if installed, or else opens the extra as a web link. onResume keeps asking the
 * location fragment for permission until onLocationReceived has stored a location, and back either
 * closes the drawer or shows an exit dialog.
 */
package com.norletor.prayerstime.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.scheduling.LocationFragment;
import app.fragments.QiblaFragment;
import app.slider.AlarmPreferences;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hsalf.smilerating.SmileRating;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.clasess.AppController;

import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LocationFragment.LocationCallback {
    public AdView adView;
    public LinearLayout bannerContainer;
    public LocationFragment locationFragment;
    public String title = "About Us";
    /**
     * Set only by onLocationReceived and cleared in onDestroy; while it is null, each onResume
     * asks for location permission again.
     */
    public Location location = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Two getInstance calls are made, one with the activity and one with the application
            // context. The has_default_set write goes through appPrefs, and the first-run check
            // and defaults go through prefs.
            AlarmPreferences prefs = AlarmPreferences.getInstance(this);
            AlarmPreferences appPrefs = AlarmPreferences.getInstance(getApplicationContext());
            appPrefs.edit();
            appPrefs.editor.putBoolean("has_default_set", true);
            appPrefs.save();
            // app_init gates the first-run defaults. Alarm 0 is switched on with all five prayers
            // and adhan, and app_init is stored true last, so the block only runs again if
            // preferences are cleared.
            if(!prefs.sharedPreferences.getBoolean("app_init", false)){
                prefs.setAlarmFlag(prefs.formatKey("is_alarm_set_for_%d",0), true);
                prefs.setAlarmFlag(prefs.formatKey("is_fajr_alarm_set_for_%d",0), true);
                prefs.setAlarmFlag(prefs.formatKey("is_dhuhr_alarm_set_for_%d",0), true);
                prefs.setAlarmFlag(prefs.formatKey("is_asr_alarm_set_for_%d",0), true);
                prefs.setAlarmFlag(prefs.formatKey("is_maghrib_alarm_set_for_%d",0), true);
                prefs.setAlarmFlag(prefs.formatKey("is_isha_alarm_set_for_%d",0), true);
                prefs.edit();
                prefs.editor.putBoolean("use_adhan", true);
                prefs.save();
                prefs.edit();
                prefs.editor.putBoolean("app_init", true);
                prefs.save();
            }


            // The layout is set after the preference writes, so the views looked up below only
            // exist from here on.
            setContentView(R.layout.activity_main);

            AppController.trackScreen(this, "Main Activity");

            // initilizing the toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            loadBannerAd();

            // setting the default fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // location is still null at this point, so the default Qibla fragment is created
            // without one.
            fragmentTransaction.replace(R.id.screen_area, QiblaFragment.newInstance(location));
            fragmentTransaction.commit();


            // Initially making the titlebar as default title
            Objects.requireNonNull(getSupportActionBar()).setTitle("Qibla Direction");


            // Looked up by tag through the framework fragment manager, so a LocationFragment kept
            // across recreation is reused; a new one is only added further down when none is
            // found.
            locationFragment = (LocationFragment) getFragmentManager().findFragmentByTag("location_fragment");
            Log.d("Firebase", "token" +
                    FirebaseInstanceId.getInstance().getToken());
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            // SERVER_NOTIFICATION marks a launch from a push notification, and its packagename
            // extra decides what is opened.
            boolean fromNotification =
                    getIntent().getBooleanExtra("SERVER_NOTIFICATION", false);
            if (fromNotification) {
                // Splits the extra on "com", keeps the third piece and puts "com" back in front,
                // so the text after the second "com" (up to any next one) becomes the package
                // name.
                String apkName = "com" + getIntent().getStringExtra("packagename").split("com")[2];
                PackageManager pm = getPackageManager();
                boolean isInstalled = isPackageInstalled(apkName, pm);
                if (isInstalled) {
                    Intent launchIntent =
                            getPackageManager().getLaunchIntentForPackage(apkName);
                    startActivity(launchIntent);
                } else {
                    // When the package is not installed, the same extra is parsed as a URI. It is
                    // opened with the browsable category only if its scheme is http or https; any
                    // other scheme is ignored.
                    Uri storeUri = Uri.parse(getIntent().getStringExtra("packagename"));
                    String scheme = storeUri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        try {
                            startActivity(viewIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // No app opens the link: the same intent would fail again.
                            anfe.printStackTrace();
                        }
                    }
                }
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.nav_view);
            // The toggle links the drawer to the toolbar's navigation button, and syncState sets
            // the icon to match the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);

            // Added without a container, so the fragment has no view; this add is committed only
            // after the drawer setup above.
            if (locationFragment == null) {
                locationFragment = new LocationFragment();
                getFragmentManager().beginTransaction().add(locationFragment, "location_fragment").commit();
            }
        } catch (NullPointerException e ){
            // Any NullPointerException above ends onCreate at that point, so later steps such as
            // the drawer and location fragment setup are skipped.
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume until a location arrives, including the first resume after
        // onCreate.
        if (location == null && locationFragment != null)
            locationFragment.requestLocationPermission();


    }

    /**
     * Builds a title-less dialog with a transparent window background around the rating layout.
     * The no button only dismisses it; the yes button dismisses it and finishes the activity.
     */
    public final void showExitDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.smily_rating_dialog);


        final SmileRating ratings = dialog.findViewById(R.id.smile_rating);

        final Button yes = dialog.findViewById(R.id.btn_yes);
        final Button no = dialog.findViewById(R.id.btn_no);

        no.setOnClickListener(v -> {

            dialog.dismiss();
        });

        yes.setOnClickListener(v -> {

            dialog.dismiss();

            finish();
        });


        ratings.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
            }
        });


        dialog.show();

    }


    /**
     * A package counts as installed when getPackageInfo finds its name; NameNotFoundException
     * means not found and is turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never reaches the superclass here: it closes an open drawer, and otherwise the exit
        // dialog decides whether to finish.
        try{
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                showExitDialog();


            }
        } catch (NullPointerException e ){
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each selection builds a new DrawerMenuCallback over the navigation view and returns its
        // result, passing null as the first argument.
        return new DrawerMenuCallback(findViewById(R.id.nav_view)).onMenuItemSelected(null, item);
    }

    @Override
    public void onDestroy() {
        // adView stays null when onCreate stopped before loadBannerAd ran.
        if (adView != null)
            adView.destroy();
        location = null;
        super.onDestroy();
    }



    /**
     * Creates a 50-dp-high banner, adds it to banner_container and loads it. The listener hides
     * the container on error and shows it once an ad is loaded.
     */
    public final void loadBannerAd()
    {
        try{


        adView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerContainer =  findViewById(R.id.banner_container);
        bannerContainer.addView(adView);

        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    } catch (NullPointerException e){
            // A missing banner_container leads here, which leaves the ad view created but neither
            // added nor loaded.
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationReceived(Location location) {
        // Only stores the location; once it is set, onResume stops requesting permission.
        this.location = location;
    }

    @Override
    public void onLocationCancelled() {
    }
}
