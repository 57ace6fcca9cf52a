/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the banner view. A click on
 * a loaded banner is reported to its listener.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final MaxAdUnit adUnit;
    private MaxAdViewAdListener listener = null;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        adUnit = new MaxAdUnit(adUnitId);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adUnit.getLoadedAd() != null && listener != null) {
                    listener.onAdClicked(adUnit.getLoadedAd());
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adUnit.load(listener);
    }

    public void destroy() {
        listener = null;
    }
}
