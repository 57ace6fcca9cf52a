/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): a full-screen ad that is
 * displayed, then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final MaxAdUnit adUnit;
    private MaxAdListener listener = null;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        adUnit = new MaxAdUnit(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adUnit.load(listener);
    }

    public boolean isReady() {
        return adUnit.getLoadedAd() != null;
    }

    public void showAd() {
        adUnit.show(listener, null);
    }
}
