package com.norletor.prayerstime.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.ui.callbacks.SplashAdListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.norletor.prayerstime.R;

/**
 * Launch screen: after a fixed delay it shows an interstitial if one is ready, otherwise it goes
 * straight to MainActivity.
 */
public class Splash extends Activity implements InterstitialAdExtendedListener {
    public static InterstitialAd interstitialAd;


//    native Ad
    public NativeAdLayout nativeAdLayout;
    public NativeAd nativeAd;
    /**
     * Static guard so only one interstitial request runs at a time. Error, display, dismissal,
     * click, ad-activity destroy and this screen's destroy clear it; onAdLoaded does not.
     */
    public static boolean interstitialLoading;
    /** Runs the 8 s step; onDestroy drops it when the user leaves first. */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            loadInterstitialAd();

            nativeAdLayout = findViewById(R.id.native_ad_container);
            nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_native));
            // Set a listener to get notified on changes or when the user interact with the ad.
            nativeAd.setAdListener(new SplashAdListener(this));
            // Initiate a request to load an ad.
            nativeAd.loadAd();

            // After 8000 ms (8 s) the ad is shown if loaded. Once it is shown, leaving this screen
            // waits for onInterstitialDismissed.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(Splash.this, MainActivity.class));
                        finish();
                    }
                }
            } , 8000);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialAd() {
        try {
            // Does nothing while a request is pending. Otherwise the previous ad is destroyed
            // before a new one replaces it.
            if (interstitialLoading == false) {
                interstitialLoading = true;
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial_id));

                // Set a listener to get notified on changes or
                // when the user interact with the ad.
                interstitialAd.setAdListener(Splash.this);

                // Initiate a request to load an ad.
                interstitialAd.loadAd();
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The static interstitial holds this activity as its listener, so it goes with it, and the
     * guard is cleared for the next Splash to load its own.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialLoading = false;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        interstitialLoading = false;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialLoading = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Clearing the guard lets a later call retry. No navigation happens here; the delayed
        // runnable handles it.
        interstitialLoading = false;
        Log.e("facebook_", "Interstitial Loaded"+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("facebook_", "Interstitial Loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        interstitialLoading = false;
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialActivityDestroyed() {
        interstitialLoading = false;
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
