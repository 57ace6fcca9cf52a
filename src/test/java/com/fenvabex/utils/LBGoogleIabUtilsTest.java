/*
 * Checks in-app billing through LBMaxUtils and LBGoogleIabUtils against the IabHelper test store:
 * store details written at registration, purchases delivered by product type, already-owned items,
 * SDK validation results passed to a JNI callback, and server validation over an encrypted HTTP
 * exchange. Static state is shared across tests (validation mode, cached iabUtils, the store and
 * the recorded native calls), so setUp resets all of it. Each test starts MainActivity to register
 * billing, then drives purchases with requestIap and idles the main looper so their callbacks run.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.android.iab.IabHelper;
import com.android.iab.SkuDetails;
import com.fenvabex.utils.LBGoogleIabUtils.ValidationType;
import com.fenvabex.utils.max.MainActivity;

import host.ShadowWJUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class LBGoogleIabUtilsTest {
    private static final String COINS = "com.fenvabex.utils.max.coins";
    private static final String NOADS = "com.fenvabex.utils.max.noads";
    private static final String VIP = "com.fenvabex.utils.max.vip";
    /**
     * Field separator in the strings given to the JNI callback under SDK validation.
     */
    private static final String SEP = "##@##";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects, in order, each string LBGoogleIabUtils hands to its JNI callback.
     */
    private final List<String> jniCalls = new ArrayList<String>();
    private LBMaxUtils utils;

    @Before
    public void setUp() {
        ShadowWJUtils.received.clear();
        LBMaxUtils.iabUtils = null;
        // The validation type is static, so each test begins from None unless it sets another.
        LBGoogleIabUtils.setValidationType(ValidationType.None);
        // Set on a throwaway instance yet seen by the one start creates later, so the callback
        // outlives this object.
        new LBGoogleIabUtils().setIabJniCallback(jniCalls::add);
        // Only COINS and VIP are listed in the store; NOADS is not, which shows in the product
        // file.
        IabHelper.resetStore();
        IabHelper.listProduct(new SkuDetails(COINS, "Coins", "A bag of coins", "$0.99", 990000, "USD"));
        IabHelper.listProduct(new SkuDetails(VIP, "VIP", "A week of VIP", "$4.99", 4990000, "USD"));
    }

    private void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's onCreate started an LBMaxUtils, which is now the WJUtils singleton.
        utils = (LBMaxUtils) WJUtils.getInstance();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void buy(String sku) {
        utils.requestIap(sku);
        idle();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private long delivered(String sku) {
        // Counts recorded iapSuccess native calls for one SKU, so repeat deliveries show.
        return Collections.frequency(ShadowWJUtils.received, "iapSuccess(\"" + sku + "\")");
    }

    private List<String> owned() {
        final List<String> owned = new ArrayList<String>();
        try {
            // A separate helper with an empty key reads the same test store; its listener runs
            // only once the looper is idled below.
            new IabHelper(app, "").queryInventoryAsync((result, inventory) -> owned.addAll(inventory.getAllOwnedSkus()));
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        idle();
        return owned;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the looper each round so results
        // posted from background threads get handled; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registerWritesTheStoreDetailsAndReportsNoSubscription() throws Exception {
        start();
        // Registration writes product details to store/productInfo.plist under the app's files
        // directory.
        String written = new String(Files.readAllBytes(new File(app.getFilesDir(), "store/productInfo.plist").toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<string>" + COINS + "</string>"));
        // 0.99 matches the COINS amount 990000 divided by a million, while $4.99 is VIP's
        // formatted price.
        assertTrue(written.contains("<string>0.99</string>"));
        assertTrue(written.contains("<string>$4.99</string>"));
        // NOADS was never listed, so it is absent.
        assertFalse(written.contains(NOADS));
        // With no subscription owned, 127 is reported with 0.
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"0\", 127)"));
    }

    @Test
    public void unpaidPurchaseAlertsAndReportsCancelled() {
        start();
        // COINS was not made payable, so this purchase fails, alerts, reports 129 and delivers
        // nothing.
        buy(COINS);
        assertEquals(app.getString(com.fenvabex.utils.max.R.string.purchase_fail_msg), alertMessage());
        assertTrue(ShadowWJUtils.received.contains("call_cpp_back(0, \"1\", 129)"));
        assertEquals(0, delivered(COINS));
    }

    @Test
    public void paidPurchasesAreDeliveredByProductType() {
        IabHelper.makePayable(COINS);
        IabHelper.makePayable(NOADS);
        IabHelper.makePayable(VIP);
        start();

        buy(COINS);
        // The second COINS purchase succeeds because the first was consumed; both are delivered.
        buy(COINS);
        assertEquals(2, delivered(COINS));
        // That log line is written by MainActivity.iapSuccess, so the delivery also reached the
        // activity.
        assertTrue(ShadowLog.getLogsForTag("WJUtils").stream().anyMatch(log -> log.msg.equals("IAP Success : " + COINS)));

        buy(NOADS);
        buy(VIP);
        assertEquals(1, delivered(NOADS));
        assertEquals(1, delivered(VIP));
        // NOADS and VIP stay owned, in purchase order, while COINS was consumed.
        assertEquals(Arrays.asList(NOADS, VIP), owned());
        assertNull(alertMessage());

        // Posting 128 makes the last recorded call a 127 carrying a time in seconds.
        WJUtils.sendMessage(128, "");
        idle();
        String expiry = ShadowWJUtils.received.get(ShadowWJUtils.received.size() - 1);
        // 604800 seconds is seven days, matching the week of VIP; the reply must be within five
        // seconds of now plus that.
        long weekAhead = System.currentTimeMillis() / 1000 + 604800;
        // Extracts the number between the quotes of the recorded call.
        long seconds = Long.parseLong(expiry.replaceAll("call_cpp_back\\(0, \"(\\d+)\", 127\\)", "$1"));
        assertTrue(Math.abs(weekAhead - seconds) < 5);
    }

    @Test
    public void alreadyOwnedItemsAreDeliveredAgain() {
        IabHelper.makePayable(COINS);
        IabHelper.makePayable(NOADS);
        start();
        buy(NOADS);
        // Buying NOADS again shows the owned alert yet delivers it a second time.
        buy(NOADS);
        assertEquals(app.getString(com.fenvabex.utils.max.R.string.purchase_owned_msg), alertMessage());
        assertEquals(2, delivered(NOADS));

        // A consumable left owned (validated by the game, never finished) is consumed and delivered.
        LBGoogleIabUtils.setValidationType(ValidationType.SDKValidation);
        buy(COINS);
        assertEquals(0, delivered(COINS));
        LBGoogleIabUtils.setValidationType(ValidationType.None);
        buy(COINS);
        assertEquals(1, delivered(COINS));
        assertEquals(Arrays.asList(NOADS), owned());
    }

    @Test
    public void sdkValidationReportsThroughTheJniCallback() {
        LBGoogleIabUtils.setValidationType(ValidationType.SDKValidation);
        IabHelper.makePayable(NOADS);
        IabHelper.makePayable(VIP);
        start();
        // Registration itself reports 12100 through the callback.
        assertEquals("12100", jniCalls.get(0));

        buy(COINS);
        // COINS is not payable here: the failure goes to the callback with 100 and the SKU, and no
        // 129 reaches the engine.
        assertEquals("12110" + SEP + "100" + SEP + COINS, jniCalls.get(1));
        assertFalse(ShadowWJUtils.received.contains("call_cpp_back(0, \"1\", 129)"));

        buy(NOADS);
        // A success string holds six fields: 12110, 0, the SKU, the license key string, the
        // purchase JSON and a sixth non-empty field.
        String[] success = jniCalls.get(2).split(SEP);
        assertEquals("12110", success[0]);
        assertEquals("0", success[1]);
        assertEquals(NOADS, success[2]);
        assertEquals("YOUR_GOOGLE_PLAY_LICENSE_KEY_BASE64", success[3]);
        assertTrue(success[4].contains("\"productId\":\"" + NOADS + "\""));
        assertNotEquals("", success[5]);

        buy(NOADS);
        // A repeat NOADS purchase reports 1 with the SKU only, alongside the owned alert.
        assertEquals("12110" + SEP + "1" + SEP + NOADS, jniCalls.get(3));
        assertEquals(app.getString(com.fenvabex.utils.max.R.string.purchase_owned_msg), alertMessage());

        buy(VIP);
        // VIP's success ends after the SKU with a single empty field, unlike the NOADS string
        // above.
        assertEquals("12110" + SEP + "0" + SEP + VIP + SEP, jniCalls.get(4));
    }

    @Test
    public void finishConsumesOnlyTheCachedConsumableAndRetryReportsItAgain() {
        LBGoogleIabUtils.setValidationType(ValidationType.SDKValidation);
        IabHelper.makePayable(COINS);
        IabHelper.makePayable(NOADS);
        start();
        buy(NOADS);
        buy(COINS);
        // The last callback string is COINS's success.
        String coinsSuccess = jniCalls.get(jniCalls.size() - 1);

        // The retry resends the cached success unchanged.
        utils.retryIapPurchase();
        idle();
        assertEquals(coinsSuccess, jniCalls.get(jniCalls.size() - 1));

        // Finishing NOADS leaves the inventory as it was; only the later COINS finish removes an
        // item.
        utils.finishIapTransaction(NOADS);
        idle();
        assertEquals(Arrays.asList(NOADS, COINS), owned());
        utils.finishIapTransaction(COINS);
        idle();
        assertEquals(Arrays.asList(NOADS), owned());
    }

    @Test
    public void serverValidationDeliversWhatTheServerPassesAndAlertsWhenBothRefuse() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Both receipt server addresses are static fields, pointed at the mock server's /a and /b
        // paths so the requests can be told apart.
        ReflectionHelpers.setStaticField(LBGoogleIabUtils.class, "serverURL1", server.url("/a").toString());
        ReflectionHelpers.setStaticField(LBGoogleIabUtils.class, "serverURL2", server.url("/b").toString());
        LBGoogleIabUtils.setValidationType(ValidationType.ServerValidation);
        IabHelper.makePayable(COINS);
        start();
        // The purchase carries the advertising id, fetched in the background at start.
        waitFor(() -> !utils.getGAID(app).isEmpty());

        // An encrypted reply with rt 0 passes the receipt.
        server.enqueue(new MockResponse().setBody(crypt(Cipher.ENCRYPT_MODE, "{\"data\":{\"rt\":0}}")));
        buy(COINS);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(app.getPackageName(), request.getHeader("AID"));
        assertEquals("G", request.getHeader("PF"));
        assertEquals("1.0", request.getHeader("AVS"));
        assertEquals("I", request.getHeader("Auth"));
        // The request body is encrypted the same way and decrypts to JSON holding a data object.
        JSONObject body = new JSONObject(crypt(Cipher.DECRYPT_MODE, request.getBody().readUtf8()));
        JSONObject data = body.getJSONObject("data");
        assertEquals(COINS, data.getString("bid"));
        assertEquals(0.99, data.getDouble("price"), 0.001);
        assertEquals("USD", data.getString("currency"));
        // The receipt is the purchase JSON in Base64, and its developer payload is the advertising
        // id.
        JSONObject receipt = new JSONObject(new String(Base64.decode(data.getString("receipt"), Base64.DEFAULT)));
        assertEquals(COINS, receipt.getString("productId"));
        assertEquals(utils.getGAID(app), receipt.getString("developerPayload"));
        // response-auth echoes the Auth header value.
        assertEquals("I", body.getString("response-auth"));
        waitFor(() -> delivered(COINS) == 1);
        // The consumable is consumed after delivery, so the inventory empties.
        waitFor(() -> owned().isEmpty());

        // Second purchase: one server refuses with rt 1 and the other fails with status 500.
        server.enqueue(new MockResponse().setBody(crypt(Cipher.ENCRYPT_MODE, "{\"data\":{\"rt\":1}}")));
        server.enqueue(new MockResponse().setResponseCode(500));
        buy(COINS);
        String first = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        String second = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        // Both servers were tried, their paths differing.
        assertNotEquals(first, second);
        waitFor(() -> app.getString(com.fenvabex.utils.max.R.string.receipt_validation_fail_msg).equals(alertMessage()));
        // The count stays at 1 from the first purchase.
        assertEquals(1, delivered(COINS));
        server.shutdown();
    }

    // The receipt server's request and response encoding: XOR with 9 / 7 by position, then AES-CBC and Base64.
    private static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec("e7v22ntje0c4vcon".getBytes()));
        if (mode == Cipher.DECRYPT_MODE) {
            // Decryption runs the steps in reverse: Base64 decode, AES, then the XOR.
            return new String(xor(cipher.doFinal(Base64.decode(text, Base64.DEFAULT))));
        }
        return Base64.encodeToString(cipher.doFinal(xor(text.getBytes())), Base64.DEFAULT);
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; ++i) {
            // Changes the array in place; applying it twice restores the bytes, so one helper
            // serves both directions.
            data[i] = (byte) (data[i] ^ (i % 2 == 0 ? 9 : 7));
        }
        return data;
    }
}
