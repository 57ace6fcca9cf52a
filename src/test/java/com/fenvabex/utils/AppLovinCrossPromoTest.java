/*
 * Checks AppLovinCrossPromo in Robolectric against a started MainActivity: a loaded promo shows at
 * a requested spot with the given size and rotation, hides again, reports a click to the engine,
 * and reloads only after the loaded ad has been shown, retrying a failed load after a delay. Loads
 * are counted from WJUtils log lines, and native calls are read from ShadowWJUtils.received, which
 * setUp clears together with the cached iabUtils.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.fenvabex.utils.max.MainActivity;

import host.ShadowWJUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLovinCrossPromoTest {
    private Activity activity;
    private AppLovinCrossPromo crossPromo;

    @Before
    public void setUp() {
        ShadowWJUtils.received.clear();
        LBMaxUtils.iabUtils = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLovinCrossPromo.sdk = AppLovinSdk.getInstance(activity);
        crossPromo = new AppLovinCrossPromo();
        // Idling lets work posted to the main looper during activity and promo set-up finish
        // before each test.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelativeLayout container() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The promo's container is taken as the last child added to the activity's content view.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static long loads() {
        return ShadowLog.getLogsForTag("WJUtils").stream().filter(log -> log.msg.startsWith("Cross Promo Load Ad.")).count();
    }

    @Test
    public void crossPromoLoadsShowsWhereAskedHidesAndReportsClicks() {
        assertTrue(crossPromo.isReady());
        assertEquals(View.INVISIBLE, container().getVisibility());

        crossPromo.showCrossPromo(0.5f, 0.25f, 300, 250, 90);
        idle();
        assertEquals(View.VISIBLE, container().getVisibility());
        View adView = container().getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(250, params.height);
        // x 0.5 centres the 300-wide ad in a 320-wide area: 160 - 150 = 10.
        assertEquals(320 / 2 - 150, params.leftMargin);
        // y is measured from the bottom: 470 × (1 - 0.25) = 352.5, less half the height 125 gives
        // 227.5, truncated to 227.
        assertEquals((int) (470 * 0.75f - 125), params.topMargin);
        assertEquals(90f, adView.getRotation(), 0f);

        crossPromo.hideCrossPromo();
        idle();
        assertEquals(View.INVISIBLE, container().getVisibility());
        // Two loads are logged by now: the first one and one more after the ad was shown.
        assertEquals(2, loads());

        adView.performClick();
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"4\", 122)"));
    }

    @Test
    public void loadWaitsUntilTheLoadedAdIsShownAndAFailedLoadIsRetried() {
        crossPromo.loadAd();
        assertEquals(1, loads());
        crossPromo.showCrossPromo(0.5f, 0.5f, 300, 250, 0);
        crossPromo.loadAd();
        assertEquals(2, loads());

        crossPromo.failedToReceiveAd(204);
        // The retry load is not logged after 9 s but is after 10 s, so it falls between those
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(2, loads());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, loads());
    }
}
