// Stand-in for the Facebook Audience Network ad service, which no registry here serves whole:
// no ad is fetched; see AdSettings.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    public final String placementId;
    public NativeAdListener listener;
    public boolean loaded;
    /** The ad's texts, from AdSettings when it fills. */
    public String advertiserName, bodyText, socialContext, callToAction, sponsoredTranslation;
    public View.OnTouchListener touchListener;
    public List<View> registeredViews = new ArrayList<>();

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // This stub makes no network request, unlike the Audience Network SDK, which fetches an ad
        // for the placement. Here the answer, a no-fill error or AdSettings' texts, is posted to
        // the main looper.
        AdSettings.answer(this, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                advertiserName = AdSettings.advertiserName;
                bodyText = AdSettings.bodyText;
                socialContext = AdSettings.socialContext;
                callToAction = AdSettings.callToAction;
                sponsoredTranslation = AdSettings.sponsoredTranslation;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** Clicks on the given views report a click on this ad. */
    void register(List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            });
            view.setOnTouchListener(touchListener);
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        loaded = false;
    }
}
