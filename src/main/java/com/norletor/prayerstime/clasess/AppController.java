/*
 * Sets up the app when the process starts: it publishes itself through ApplicationHolder, starts
 * Firebase and begins loading one interstitial ad into a static field that any screen can read.
 * The static adLoading flag blocks a second request while one is in flight. The ad callbacks below
 * clear it once the ad loads, fails, is shown or dismissed, or its activity is destroyed.
 * trackScreen is a static helper that switches analytics collection on and reports the given
 * activity under a screen name.
 */
package com.norletor.prayerstime.clasess;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.core.ApplicationHolder;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norletor.prayerstime.R;

public class AppController extends Application implements InterstitialAdExtendedListener {
    public static InterstitialAd interstitialAd;

    public static int adCount = 0;
    public static int showAdCount = 0;
    public static int clickCount = 0;
    public static boolean adLoading = false;

    /**
     * Reports the screen with the activity's class name as its screen class and logs that same
     * name. Each call switches collection on again.
     */
    public static void trackScreen(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics;
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setCurrentScreen(activity, screenName, activity.getClass().getName());

        Log.e("analytics", activity.getClass().getName() + "");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, after super, so that classes in secondary dex files can be
        // loaded by the time onCreate and later code use them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.application = this;
        // On a phone FirebaseInitProvider has started Firebase already and this returns that app.
        FirebaseApp.initializeApp(this);
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        if (adLoading == false) {
            adLoading = true;
            // The previous ad is destroyed before it is replaced, so only one instance is left
            // holding this listener.
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial_id));

            // Set a listener to get notified on changes or
            // when the user interact with the ad.
            interstitialAd.setAdListener(this);

            // Initiate a request to load an ad.
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        adLoading = false;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        adLoading = false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adLoading = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Because the flag is cleared on load, a later loadInterstitialAd call will discard a
        // ready ad and request a fresh one.
        adLoading = false;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialActivityDestroyed() {
        adLoading = false;
    }

    @Override
    public void onRewardedAdCompleted() {

    }

    @Override
    public void onRewardedAdServerFailed() {

    }

    @Override
    public void onRewardedAdServerSucceeded() {

    }
}
