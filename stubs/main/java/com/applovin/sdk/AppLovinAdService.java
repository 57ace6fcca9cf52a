/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): every load answers with a new
 * ad, on the main looper.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd());
            }
        });
    }
}
