// Stand-in for the Facebook Audience Network ad service, which no registry here serves whole:
// no ad is fetched; see AdSettings.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdSettings.answer(this, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
