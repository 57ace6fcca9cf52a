/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): one ad unit's loading and
 * showing, answered on the main looper. A load fails when the ad unit id is empty; a shown ad is
 * used up, so the unit is not ready again until the next load.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

class MaxAdUnit {
    // Error codes of this stand-in.
    static final int ERROR_INVALID_AD_UNIT_ID = 1;
    static final int ERROR_AD_NOT_READY = 2;

    interface Showing {
        void whileShown(MaxAd ad);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAd loadedAd = null;

    MaxAdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    MaxAd getLoadedAd() {
        return loadedAd;
    }

    void load(final MaxAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    listener.onAdLoadFailed(adUnitId, ERROR_INVALID_AD_UNIT_ID);
                    return;
                }
                loadedAd = new MaxAd();
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    void show(final MaxAdListener listener, final Showing showing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = loadedAd;
                if (ad == null) {
                    listener.onAdDisplayFailed(null, ERROR_AD_NOT_READY);
                    return;
                }
                loadedAd = null;
                listener.onAdDisplayed(ad);
                if (showing != null) {
                    showing.whileShown(ad);
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
