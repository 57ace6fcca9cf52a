/*
 * Shows one AppLovin MREC ad view inside a transparent, full-screen container laid over the
 * activity, and places, sizes and rotates it on request. Two counters gate loading: adLoadIndex
 * counts load requests that are still counted as good, and adDisplayIndex catches up to it once an
 * ad is shown, so a new ad is only requested after the previous one was displayed. All view work
 * is posted to the main-thread handler. The static sdk must be set before construction, or no view
 * is created and nothing loads. Hiding the promo or leaving the app asks for the next ad, and a
 * failed load retries after ten seconds.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import wj.utils.WJLog;
import wj.utils.WJUtils;

public class AppLovinCrossPromo
        implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdViewEventListener {
    public static final String SDK_KEY =
            "YOUR_APPLOVIN_SDK_KEY";
    /**
     * Every view change and every SDK callback's UI work is posted here, so the view is only
     * touched on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Assigned outside this class; while it is null every public method returns at once.
     */
    public static AppLovinSdk sdk = null;
    private static final String ZONE_ID = "YOUR_APPLOVIN_ZONE_ID";

    private final Activity targetActivity = WJUtils.getInstance().getActivity();

    private AppLovinAdView crossPromoView;
    private RelativeLayout crossPromoContainer;
    private boolean adLoaded = false;
    private boolean adVisible = false;
    /**
     * Incremented per load request and decremented on failure; when it is ahead of adDisplayIndex,
     * a loaded ad is still waiting to be shown.
     */
    private int adLoadIndex = 0;
    private int adDisplayIndex = 0;

    public AppLovinCrossPromo() {
        // View creation is posted before loadAd runs, and the handler runs posts in order, so a
        // later adReceived post finds crossPromoView already built.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Guards against building and adding a second view if this runnable ever runs
                // again.
                if (crossPromoView != null) {
                    return;
                }

                if (sdk == null) {
                    return;
                }

                WJLog.LOGD("Cross Promo Create Instance.");
                crossPromoView = new AppLovinAdView(sdk, AppLovinAdSize.MREC, targetActivity);
                crossPromoView.setAdDisplayListener(AppLovinCrossPromo.this);
                crossPromoView.setAdClickListener(AppLovinCrossPromo.this);
                crossPromoView.setAdViewEventListener(AppLovinCrossPromo.this);
                crossPromoView.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                crossPromoContainer = new RelativeLayout(targetActivity);
                crossPromoContainer.addView(crossPromoView, params);
                crossPromoContainer.setBackgroundColor(Color.TRANSPARENT);

                // The container fills the whole content area, so the margins set in
                // updateAdPosition are measured from the screen's top-left corner.
                ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                targetActivity.addContentView(crossPromoContainer, rootParams);

                // Starts hidden; only showCrossPromo makes it visible.
                crossPromoContainer.setVisibility(View.INVISIBLE);
            }
        });

        loadAd();
    }

    public void loadAd() {
        if (sdk == null) {
            return;
        }

        // A previously loaded ad that has not been shown yet is kept instead of loading another one.
        if (adDisplayIndex < adLoadIndex) {
            WJLog.LOGD("Loaded Cross Promo hasn't been Displayed. SKip this Loading.");
            return;
        }
        ++adLoadIndex;

        WJLog.LOGD("Cross Promo Load Ad. Load Index : " + adLoadIndex + ", Display Index : " + adDisplayIndex);
        sdk.getAdService().loadNextAdForZoneId(ZONE_ID, this);
    }

    /**
     * True once adReceived has run; nothing in this class sets it back to false.
     */
    public boolean isReady() {
        return adLoaded;
    }

    public void showCrossPromo(final float x, final float y, final float width, final float height, final float rotation) {
        if (sdk == null) {
            return;
        }

        // Counts the current ad as displayed right away, so the next loadAd passes the gate; with
        // load 1 and display 0, display becomes 1 and a later hide issues load 2.
        if (adDisplayIndex < adLoadIndex) {
            adDisplayIndex = adLoadIndex;
        }

        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (crossPromoView == null) {
                    return;
                }

                adVisible = true;
                crossPromoContainer.setVisibility(View.VISIBLE);

                updateAdPosition(x, y, width, height, rotation);
            }
        });
    }

    public void hideCrossPromo() {
        if (sdk == null) {
            return;
        }

        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (crossPromoView == null) {
                    return;
                }

                adVisible = false;
                crossPromoContainer.setVisibility(View.INVISIBLE);
                // Requests the next ad, which only goes ahead if the shown ad was counted as
                // displayed.
                loadAd();
            }
        });
    }

    @Override
    public void adReceived(final AppLovinAd appLovinAd) {
        WJLog.LOGD("Cross Promo Ads Loaded.");
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                adLoaded = true;
                // Renders into the view built by the constructor's earlier post.
                crossPromoView.renderAd(appLovinAd);
            }
        });
    }

    @Override
    public void failedToReceiveAd(final int errorCode) {
        WJLog.LOGD("Cross Promo Ads Load Failed. Error Code : " + errorCode);

        // Undoes loadAd's increment so the retry is not blocked; load 1 and display 0 drop back to
        // 0, and the retry after 10000 ms raises it to 1 again.
        --adLoadIndex;
        UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 10000);
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        WJLog.LOGD("AppLovin Cross Promo Displayed.");
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The SDK can report a display while the promo is meant to be hidden, so the
                // container is forced invisible again.
                if (!adVisible) {
                    crossPromoContainer.setVisibility(View.INVISIBLE);
                }
                // Only a display the user can see advances the display counter.
                if (adVisible && adDisplayIndex < adLoadIndex) {
                    adDisplayIndex = adLoadIndex;
                }
            }
        });
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        WJLog.LOGD("AppLovin Cross Promo Ad Hidden.");
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        WJLog.LOGD("AppLovin Cross Promo Opened.");
    }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
    }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        WJLog.LOGD("AppLovin Cross Promo Clicked. Will Leave Application. Loading Next Ad.");
        // Reports the click-through to the native side before the next load is requested.
        WJUtils.call_cpp_back(0, "4", 122);
        loadAd();
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
        WJLog.LOGD("AppLovin Cross Promo Failed To Load.");
    }

    // x and y are fractions of the screen size, y counted from the bottom; the ad is centered on that point.
    private void updateAdPosition(float x, float y, float width, float height, float rotation) {
        // Above JELLY_BEAN, getRealMetrics gives the full screen size including system bars; older
        // versions fall back to getMetrics.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            targetActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            targetActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // On a 1080x1920 screen, x 0.5, y 0.25 and a 300x250 ad give realX 540-150=390 and realY
        // 1440-125=1315.
        int realX = (int) ((metrics.widthPixels * x) - (width / 2.0f));
        int realY = (int) ((metrics.heightPixels * (1 - y)) - (height / 2.0f));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)crossPromoView.getLayoutParams();
        layoutParams.setMargins(realX, realY, 0, 0);
        layoutParams.width = (int)width;
        layoutParams.height = (int)height;

        crossPromoView.setRotation(rotation);

        // Changing the layout params in place does not relayout by itself, so a layout pass is
        // requested.
        crossPromoContainer.requestLayout();
    }

}
