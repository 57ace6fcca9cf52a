/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): the ad view. Rendering an ad
 * reports it displayed; a click on a rendered ad reports the click and the user leaving the app.
 */
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAd renderedAd;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderedAd == null) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.adClicked(renderedAd);
                }
                if (eventListener != null) {
                    eventListener.adLeftApplication(renderedAd, AppLovinAdView.this);
                }
            }
        });
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    /**
     * Nothing is drawn here. The ad is only kept for clicks and is reported displayed at once.
     */
    public void renderAd(AppLovinAd ad) {
        renderedAd = ad;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
