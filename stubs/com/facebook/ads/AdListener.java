// Stand-in for the Facebook Audience Network ad service, which no registry here serves whole:
// no ad is fetched; see AdSettings.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
