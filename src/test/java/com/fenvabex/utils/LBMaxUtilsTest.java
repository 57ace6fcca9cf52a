/*
 * Drives LBMaxUtils the way the engine does, through WJUtils.sendMessage and sendMessageRetString
 * with numeric codes, and checks the answers, the native calls recorded by ShadowWJUtils and the
 * views added to the overlay layout. Each test starts MainActivity and then advances the main
 * looper's clock, since ad loads finish only after simulated time passes: one second is too short
 * for the banner, three is enough. Covers remote config storage, banner placement and lifetime,
 * interstitial and rewarded flows, consent handling and the id, channel and platform answers.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState;
import com.fenvabex.utils.max.MainActivity;

import host.ShadowWJUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class LBMaxUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LBMaxUtils utils;

    @Before
    public void setUp() {
        ShadowWJUtils.received.clear();
        LBMaxUtils.iabUtils = null;
    }

    /**
     * The duration advances the looper's simulated clock, so delayed ad loads complete within it.
     */
    private void start(Duration idle) {
        Robolectric.buildActivity(MainActivity.class).setup();
        utils = (LBMaxUtils) WJUtils.getInstance();
        idle(idle);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String ask(int what) {
        // Synchronous, so the answer reflects state at the moment of the call.
        return WJUtils.sendMessageRetString(what, "");
    }

    private static void send(int what, String param) {
        WJUtils.sendMessage(what, param);
        // sendMessage only queues, so the looper is idled to run the handler before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setMetaData(String key, String value) {
        // Overwrites a manifest meta-data entry; an empty ad unit id makes that ad's loads fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    private SharedPreferences playerPrefs() {
        // Remote config values are read back from this preferences file.
        return app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    private long logCount(String text) {
        return ShadowLog.getLogsForTag("WJUtils").stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void startInitialisesMaxCachesAdsReadsRemoteConfigAndRegistersIap() {
        AppLovinSdk.getInstance(app).getVariableService().setString("ad_interval", "30");
        AppLovinSdk.getInstance(app).getVariableService().setString("confversion", "7");
        AppLovinSdk.getInstance(app).getVariableService().setString("show_cross_promo", "");

        start(Duration.ofSeconds(3));

        assertEquals("max", AppLovinSdk.getInstance(app).getMediationProvider());
        // With consent not pending 138 answers 11; the pending-consent test gets 10.
        assertEquals("11", ask(138));
        assertEquals("1", ask(52));
        assertEquals("1", ask(118));
        assertEquals(1, playerPrefs().getInt("rmtcfg_inited", -1));
        // Remote values are stored under their names with an rmtcfg_ prefix, and rmtcfg_inited is
        // set to 1.
        assertEquals("30", playerPrefs().getString("rmtcfg_ad_interval", null));
        assertEquals("7", playerPrefs().getString("rmtcfg_confversion", null));
        // Empty and missing values are not stored.
        assertFalse(playerPrefs().contains("rmtcfg_show_cross_promo"));
        assertFalse(playerPrefs().contains("rmtcfg_experiment_group"));
        // IAP registered: the subscription of productInfo.plist is not owned.
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"0\", 127)"));
    }

    @Test
    public void bannerShowsAtTheRequestedEdgeHidesAndIsRemoved() {
        start(Duration.ofSeconds(3));
        assertEquals("N", ask(36));

        // With -2 as the third field the container is aligned to the parent's bottom and is 50
        // high.
        send(12, ",-2,-2,0,0,0,0,0");
        assertEquals("Y", ask(36));
        assertEquals("Y", ask(57));
        RelativeLayout container = (RelativeLayout) utils.getAbsLayout().getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(50, params.height);
        assertEquals("{320,50}", ask(102));

        // Changing the third field to -1 moves the same container to the top and clears its bottom
        // rule.
        send(12, ",-2,-1,0,0,0,0,0");
        params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        container.getChildAt(0).performClick();
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"1\", 122)"));

        // Hiding keeps the container in the layout, only invisible.
        send(13, "");
        assertEquals("N", ask(36));
        assertEquals("N", ask(57));
        assertEquals(View.INVISIBLE, container.getVisibility());

        send(35, "");
        // Removal takes the container out of the overlay, and a later show request finds no
        // banner, so 36 stays N.
        assertEquals(0, utils.getAbsLayout().getChildCount());
        send(12, ",-2,-2,0,0,0,0,0");
        assertEquals("N", ask(36));
    }

    @Test
    public void bannerAskedForBeforeItLoadsComesOnScreenWhenLoaded() {
        start(Duration.ofSeconds(1));
        send(12, ",-2,-2,0,0,0,0,0");
        assertEquals("Y", ask(36));
        // 36 turns Y on request, while 57 waits for the load that finishes two simulated seconds
        // later.
        assertEquals("N", ask(57));

        idle(Duration.ofSeconds(2));
        assertEquals("Y", ask(57));
    }

    @Test
    public void bannerRemovedBeforeItLoadsIsNotLoaded() {
        start(Duration.ofSeconds(1));
        send(12, ",-2,-2,0,0,0,0,0");
        send(35, "");
        // Removed before its load completes, no banner appears even after two more seconds.
        idle(Duration.ofSeconds(2));
        assertEquals("N", ask(57));
        assertEquals(0, utils.getAbsLayout().getChildCount());
    }

    @Test
    public void bannerThatFailsToLoadStaysOffScreen() {
        setMetaData("MAX_BANNER_ID", "");
        start(Duration.ofSeconds(3));
        send(12, ",-2,-2,0,0,0,0,0");
        assertEquals("Y", ask(36));
        assertEquals("N", ask(57));
    }

    @Test
    public void interstitialShowsThenReloads() {
        start(Duration.ofSeconds(3));
        send(31, "");
        // subList skips the one entry recorded during start; the show reports 119 and then 120,
        // and a new interstitial is ready afterwards.
        assertEquals(Arrays.asList("call_cpp_back(0, \"\", 119)", "call_cpp_back(0, \"\", 120)"),
                ShadowWJUtils.received.subList(1, 3));
        assertEquals("1", ask(118));
    }

    @Test
    public void interstitialThatFailsToLoadIsRetriedAndLoadedAgainWhenAskedFor() {
        // Enabled so failed loads can be counted from the log.
        LBMaxUtils.enableMaxLog();
        setMetaData("MAX_INTERSTITIAL_ID", "");
        start(Duration.ofSeconds(1));
        assertEquals(1, logCount("Interstitial Load Failed"));
        assertEquals("0", ask(118));

        // Not ready: another load 2.5 s later, before the 5 s retry of the failed load.
        send(31, "");
        // Failures are counted 2.6 s and then 4.6 s after the show request, each count one higher.
        idle(Duration.ofMillis(2600));
        assertEquals(2, logCount("Interstitial Load Failed"));
        idle(Duration.ofMillis(2000));
        assertEquals(3, logCount("Interstitial Load Failed"));
    }

    @Test
    public void rewardedVideoPlaysRewardsAndReloads() {
        start(Duration.ofSeconds(3));
        send(51, "");
        // After the start-up entry, the rewarded flow records 54, then a call with first argument
        // 1 and code 53, then 55.
        assertEquals(Arrays.asList("call_cpp_back(0, \"\", 54)", "call_cpp_back(1, \"\", 53)", "call_cpp_back(0, \"\", 55)"),
                ShadowWJUtils.received.subList(1, 4));
        assertEquals("1", ask(52));
    }

    @Test
    public void consentPendingWaitsForTheGameBeforeCachingAds() {
        // A consent state of APPLIES makes start wait for the game before caching any ad.
        AppLovinSdk.getInstance(app).getConfiguration().setConsentDialogState(ConsentDialogState.APPLIES);
        start(Duration.ofSeconds(3));
        assertEquals("10", ask(138));
        assertEquals("0", ask(52));
        // No ad exists yet: nothing is ready and asking to show one does nothing.
        assertEquals("0", ask(118));
        send(31, "");
        send(51, "");
        send(12, ",-2,-2,0,0,0,0,0");
        assertEquals("N", ask(36));
        assertFalse(ShadowWJUtils.received.contains("call_cpp_back(0, \"\", 131)"));

        // After eight more simulated seconds the engine is sent 131.
        idle(Duration.ofSeconds(8));
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"\", 131)"));

        // 132 with 1 records consent, after which ads are cached within three seconds.
        send(132, "1");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
        idle(Duration.ofSeconds(3));
        assertEquals("1", ask(52));
        assertEquals("1", ask(118));
    }

    @Test
    public void refusedConsentIsKeptAndAdsAreStillCached() {
        AppLovinSdk.getInstance(app).getConfiguration().setConsentDialogState(ConsentDialogState.APPLIES);
        AppLovinPrivacySettings.setHasUserConsent(true, app);
        start(Duration.ofSeconds(3));
        // Consent given on an earlier run: ads are cached at start.
        assertEquals("11", ask(138));
        assertEquals("1", ask(52));

        // 132 with 0 clears the stored consent but leaves already cached ads ready.
        send(132, "0");
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app));
        assertEquals("1", ask(118));
    }

    @Test
    public void idsChannelAndPlatformAnswerTheEngine() throws InterruptedException {
        start(Duration.ofSeconds(3));
        // Polls with real sleeps for up to about a second, since the advertising id arrives from
        // the background rather than through the looper.
        for (int i = 0; i < 100 && ask(105).isEmpty(); i++) {
            Thread.sleep(10);
        }
        String advertisingId = ask(105);
        assertNotEquals("", advertisingId);
        // Repeated asks must return the same id, and likewise for 112.
        assertEquals(advertisingId, ask(105));
        String openUdid = ask(112);
        assertNotEquals("", openUdid);
        assertEquals(openUdid, ask(112));
        assertEquals("0", ask(79));
        assertEquals("googleplay", ask(78));
        assertEquals("googleplay", ask(126));
        assertEquals("googleplay", utils.getPlatformName());
        assertEquals("google", utils.getStoreName());

        int received = ShadowWJUtils.received.size();
        // An unknown code answers empty and, when posted, records no native call.
        assertEquals("", ask(999));
        send(999, "x");
        assertEquals(received, ShadowWJUtils.received.size());
    }
}
