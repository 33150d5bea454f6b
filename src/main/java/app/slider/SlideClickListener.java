/*
 * Handles a tap on a slider image by setting the QiblaFragment compass image to the drawable for
 * the tapped position. It then counts taps in a static AppController counter shared by every
 * listener. On every third tap it shows the interstitial if one is loaded and requests the next
 * one.
 */
package app.slider;

import android.view.View;

import app.fragments.QiblaFragment;
import app.core.ApplicationHolder;

import com.facebook.ads.InterstitialAd;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.clasess.AppController;

public class SlideClickListener implements View.OnClickListener {
        public final SlideAdapter adapter;
        public final int position;

        public SlideClickListener(SlideAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // The host must be a QiblaFragment, or this cast throws ClassCastException.
            QiblaFragment fragment = (QiblaFragment) adapter.host;
            // Positions 0 to 3 map to c1 to c4. Any other position leaves the compass unchanged
            // but still counts as a tap.
            if (position == 0) {
                fragment.compassImage.setImageResource(R.drawable.c1);
            } else if (position == 1) {
                fragment.compassImage.setImageResource(R.drawable.c2);
            } else if (position == 2) {
                fragment.compassImage.setImageResource(R.drawable.c3);
            } else if (position == 3) {
                fragment.compassImage.setImageResource(R.drawable.c4);
            }
            AppController controller = (AppController) ApplicationHolder.getApplication();
            // show an interstitial on every third tap
            if (++AppController.clickCount >= 3) {
                AppController.clickCount = 0;
                InterstitialAd interstitialAd = AppController.interstitialAd;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    AppController.interstitialAd.show();
                }
                controller.loadInterstitialAd();
            }
        }
    }
