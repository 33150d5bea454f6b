// Stand-in for the Facebook Audience Network ad service, which no registry here serves whole.
// No ad is fetched: every request answers on the main looper with a no-fill error, unless a
// test's own call has set fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdSettings {
    /** Set only by a test; the placeholder placement ids would get nothing. */
    public static boolean fill = false;
    /** The texts a filled native ad carries, set by a test with fill. */
    public static String advertiserName, bodyText, socialContext, callToAction, sponsoredTranslation;

    static void answer(final Ad ad, final Runnable onFill) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // read now: a caller may set its listener after loadAd()
                AdListener listener = ad instanceof AdView ? ((AdView) ad).listener
                        : ad instanceof InterstitialAd ? ((InterstitialAd) ad).listener : ((NativeAdBase) ad).listener;
                if (fill) {
                    onFill.run();
                    if (listener != null) listener.onAdLoaded(ad);
                } else if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
