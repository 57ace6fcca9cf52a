/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): a rewarded video, one per ad
 * unit. Showing it plays the video and rewards the user before it is hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

    private final MaxAdUnit adUnit;
    private MaxRewardedAdListener listener = null;

    private MaxRewardedAd(String adUnitId) {
        adUnit = new MaxAdUnit(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adUnit.load(listener);
    }

    public boolean isReady() {
        return adUnit.getLoadedAd() != null;
    }

    public void showAd() {
        adUnit.show(listener, new MaxAdUnit.Showing() {
            @Override
            public void whileShown(MaxAd ad) {
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                // No reward amount is configured for the ad unit here.
                listener.onUserRewarded(ad, new MaxReward(0));
            }
        });
    }
}
