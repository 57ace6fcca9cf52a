/*
 * Bridges Google Play in-app billing, through IabHelper, to the game's native and C# layers.
 * registerIab reads product ids from a bundled plist asset into three type lists, starts the
 * helper, and, once setup succeeds, queries the inventory. The sync listener caches SkuDetails,
 * writes them out as a plist and derives a subscription expiry. purchaseItem launches the purchase
 * flow, and the finish listener routes the result by validation type. Server validation posts an
 * encrypted receipt to two servers in turn, SDK validation hands the receipt to the C# callback
 * and waits for finishTransaction to consume it, and None consumes and reports at once. Most state
 * is static and shared, so registerIab must run before the other entry points do anything.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.android.iab.IabBroadcastReceiver;
import com.android.iab.IabHelper;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenvabex.utils.max.R;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Implements the broadcast listener so that this instance can be passed to IabBroadcastReceiver.
 * The helper, the item lists and the purchase state are static and shared across instances. The
 * receiver, the subscription expiry and the cipher constants belong to each instance.
 */
public class LBGoogleIabUtils implements IabBroadcastReceiver.IabBroadcastListener{
    private static final String LOG_TAG = "FENVABEX_GP_IAB";

    /**
     * Null means no C# receiver is attached; every call site checks for null and skips the
     * message.
     */
    private static IabJniCallbackInterface iabJniCallback = null;

    /**
     * Read from manifest metadata in registerIab. It is also sent as the fourth field of SDK-mode
     * purchase messages.
     */
    private static String base64PublicKey;
    /**
     * Null before setup succeeds and after unRegisterIab. Every listener and public entry point
     * tests it and returns early, which is how work is stopped after disposal.
     */
    private static IabHelper iabHelper;
    /**
     * Set to true by the first successful inventory query. purchaseItem returns without doing
     * anything until then.
     */
    private static boolean iabSynced = false;
    /**
     * Request code passed to both launch flows, so the helper can recognise its own result when
     * onActivityResult forwards it.
     */
    private static final int RC_REQUEST = 10201;
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Keyed by SKU and filled after each inventory sync. generateVerificationRequest reads price
     * and currency from here, so a purchased SKU needs an entry before server verification runs.
     */
    private static Map<String, SkuDetails> detailMap = new HashMap<>();

    /**
     * The same relative path, store/productInfo.plist, is read from assets at startup and written
     * under the app files directory after a sync.
     */
    private static String IAP_FILE_NAME = "productInfo.plist";
    private static String IAP_FOLDER_PATH = "store";

    /**
     * None consumes and reports locally, ServerValidation posts the receipt to a remote server,
     * and SDKValidation passes the receipt to the C# callback.
     */
    public static enum ValidationType {
        None,
        ServerValidation,
        SDKValidation,
    }

    /**
     * setIabInfo files IAB_RESERVED under entitlements.
     */
    public static enum LBIabType {
        IAB_RESERVED,
        IAB_CONSUMABLE,
        IAB_ENTITLEMENT,
        IAB_SUBSCRIPTION,
    }

    /**
     * The numeric value is the second field of PurchaseFinished messages, for example 100 for a
     * cancelled purchase.
     */
    public static enum IabResult {
        Success(0),
        RepeatedPuchase(1),
        UserCancelled(100),
        InvalidReceipt(200),
        InvalidSku(300),
        Other(400);

        private int value;
        private IabResult(int value) {
            this.value = value;
        }
    }

    /**
     * The numeric value is the first field of every message sent through callIabCSharpFunc.
     */
    public static enum IabCallbackAction {
        SyncFinished(12100),
        PurchaseFinished(12110),
        SubscriptionStatusChecked(12200);

        private int value;
        private IabCallbackAction(int value) {
            this.value = value;
        }
    }

    /**
     * Joins message fields; a cancelled purchase of sku "gems" produces "12110##@##100##@##gems".
     */
    private final static String IabJniParamSeparator = "##@##";

    /**
     * Stays None until setValidationType is called.
     */
    private static ValidationType validationType = ValidationType.None;
    /**
     * XOR0 is applied to bytes at even indices and XOR1 to bytes at odd indices, both before
     * encryption and after decryption.
     */
    private final byte XOR0 = (byte)9;
    private final byte XOR1 = (byte)7;
    /**
     * AES needs a 16, 24 or 32 byte key and CBC needs a 16 byte IV, so edits to these strings must
     * keep their UTF-8 lengths valid for the cipher.
     */
    private final String AES_KEY = "AES_KEY_16_BYTES";
    private final String AES_IV = "e7a97diik8k2bhog";
    /**
     * Every subscription expiry is derived as the current time in seconds plus this span.
     */
    private static final long WEEK_SECONDS = 604800;   // 7 * 24 * 60 * 60

    /**
     * Both are assigned in registerIab and used by nearly every later method.
     */
    private static Activity targetActivity = null;
    private static LBMaxUtils utils = null;


    /**
     * Set to true when an already-owned retry starts and to false on a fresh successful purchase.
     * When server verification passes, a true value makes entitlements and subscriptions show the
     * "already owned" alert before delivery.
     */
    private static boolean purchaseRetryStatus = false;
    /**
     * The purchase awaiting consumption; finishTransaction consumes it only when the SKU matches.
     */
    private static Purchase currentPurchase = null;
    /**
     * Assigned when a flow is launched and used by the error paths, where the Purchase object may
     * be null. It is cleared after delivery or after a matching consumption.
     */
    private static String currentPurchaseSku = null;

    /**
     * Membership in these lists decides whether a SKU is consumed, delivered or treated as a
     * subscription. add does not check for duplicates, so calling registerIab again appends the
     * same ids again; contains still works on the result.
     */
    private static ArrayList<String> consumableItems = new ArrayList<String>();
    private static ArrayList<String> entitlementItems = new ArrayList<String>();
    private static ArrayList<String> subscriptionItems = new ArrayList<String>();

    /**
     * Created lazily on the first verification and reused after that.
     */
    private static OkHttpClient httpClient = null;
    private static String serverURL1 = "https://iap-a.example/iapvg";
    private static String serverURL2 = "https://iap-b.example/iapvg";
    /**
     * Holds both URLs in the order chosen by setValidationType. Index 0 is tried first and index 1
     * only after it fails. The list is empty unless ServerValidation was set.
     */
    private static ArrayList<String> serverList = new ArrayList<String>();

    /**
     * Seconds since the epoch, with 0 meaning no subscription has been seen. It only ever moves
     * forward.
     */
    private long subscriptionExpiryTime = 0;

    /**
     * Gates IabLog only; readLocalIabInfo logs through Log.d regardless of this flag.
     */
    private static boolean IabLogEnabled = false;

    /**
     * Writes a static field, so the callback applies to all instances.
     */
    public void setIabJniCallback(IabJniCallbackInterface callback) {
        iabJniCallback = callback;
    }

    public static void enableIabLog() {
        IabLogEnabled = true;
    }

    //Check Subscription Expiry Time.
    public void checkSubscriptionExpiryTime() {
        // Sends the expiry in seconds as a decimal string with code 127, or "0" when no
        // subscription was found.
        WJUtils.call_cpp_back(0, new Long(subscriptionExpiryTime).toString(), 127);
    }

    /**
     * Sends "12200##@##" followed by the expiry seconds, for example "12200##@##0" when nothing is
     * owned.
     */
    public void checkSubscriptionStatus() {
        if (iabJniCallback == null) return;
        int status = IabCallbackAction.SubscriptionStatusChecked.value;
        long time = subscriptionExpiryTime;
        iabJniCallback.callIabCSharpFunc(status + IabJniParamSeparator + time);
    }

    /**
     * Debug logging that does nothing unless enableIabLog was called.
     */
    private void IabLog(String msg) {
        if (!IabLogEnabled) return;
        Log.d(LOG_TAG, msg);
    }

    /************ Configuration for IAP *****************/
    //When enabled, entitlement items are consumed like consumable items.
    private static boolean consumeEntitlementInTesting = false;
    /**
     * Makes finishTransaction and the already-owned handling treat entitlements as consumables.
     */
    public static void enableConsumeEntitlementInTesting(boolean enablePurchase) {
        consumeEntitlementInTesting = enablePurchase;
    }

    //Set validation type. Server Validation picks the server order at random.
    public static void setValidationType(ValidationType type) {
        // A call with any other type leaves serverList as it was.
        validationType = type;
        if (type == ValidationType.ServerValidation) {
            serverList.clear();

            // The parity of the clock picks the order: an even millisecond count puts serverURL1
            // first, and an odd count such as one ending in 3 puts serverURL2 first.
            long seed = System.currentTimeMillis() % 2;
            if (seed == 0) {
                serverList.add(serverURL1);
                serverList.add(serverURL2);
            }
            else {
                serverList.add(serverURL2);
                serverList.add(serverURL1);
            }
        }
    }

    //Register an IAB item by type.
    public static void setIabInfo(LBIabType iabType, String skuInfo) {
        // Any type other than the three named ones, including IAB_RESERVED and null, falls through
        // to entitlements.
        if (iabType == LBIabType.IAB_CONSUMABLE) {
            consumableItems.add(skuInfo);
        }
        else if (iabType == LBIabType.IAB_ENTITLEMENT) {
            entitlementItems.add(skuInfo);
        }
        else if (iabType == LBIabType.IAB_SUBSCRIPTION) {
            subscriptionItems.add(skuInfo);
        }
        else {
            entitlementItems.add(skuInfo);
        }

    }


    /**************  END OF Configuration Area. *******************/
    /************* Registration Logic *****************************/
    public void registerIab(Activity activity, LBMaxUtils _utils) {
        // Without Play services, iabHelper stays null, so every later call returns early.
        if (!isGooglePlayServicesAvailable(activity)) return;

        targetActivity = activity;
        utils = _utils;

        // An empty or absent key shows an alert and stops before the helper is created.
        base64PublicKey = WJUtils.getMetaData("GOOGLE_IAB_SIGNATURE_BASE64");
        if (base64PublicKey == null || base64PublicKey.length() == 0) {
            WJUtils.alert("GooglePlay IAB", "Please set GooglePlay IAB Base64 Public Key in AndroidManifext.xml.");
            return;
        }

        // Must come after targetActivity is assigned, because it opens the asset through that
        // activity.
        readLocalIabInfo();

        iabHelper = new IabHelper(activity, base64PublicKey);
        // Setup runs asynchronously; the inventory refresh starts only from its success callback.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(com.android.iab.IabResult result) {
                if (result.isSuccess()) {
                    // unRegisterIab may have disposed the helper before this callback arrived.
                    if (iabHelper == null) return;

                    // The receiver is registered on targetActivity, the same activity
                    // unRegisterIab unregisters it from.
                    mBroadcastReceiver = new IabBroadcastReceiver(LBGoogleIabUtils.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    targetActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    IabLog("Google IAB Helper Setup Success.");
                    refreshIabInfo();
                }
                else {
                    IabLog("Google IAB Helper Setup Fails.");
                    // A failed setup disposes the helper, leaving iabHelper null.
                    unRegisterIab();
                }
            }
        });
    }


    /**
     * Any exception, such as one from unregistering a receiver that is no longer registered, is
     * printed and ignored.
     */
    public void unRegisterIab() {
        try {
            if (mBroadcastReceiver != null) {
                targetActivity.unregisterReceiver(mBroadcastReceiver);
            }

            if (iabHelper != null) {
                iabHelper.disposeWhenFinished();
                // Listeners that fire after this see null and return.
                iabHelper = null;   //dispose finished should prevent following code from executing.
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the plist root to be an array of dicts, each with productID and an optional
     * productType. Only IOException and IllegalStateException are caught; a failed cast or a
     * non-numeric type propagates to the caller.
     */
    public void readLocalIabInfo() {
        try {
            InputStream localFile = targetActivity.getAssets().open(IAP_FOLDER_PATH + "/" + IAP_FILE_NAME);
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);
            parser.parse(localFile);

            Array array = (Array)handler.getPlist().getRootElement();

            // Default wrapper, so an entry without productType is read as "1".
            com.longevitysoft.android.xml.plist.domain.String tempValue = new com.longevitysoft.android.xml.plist.domain.String();
            tempValue.setValue("1");

            for (PListObject object: array) {
                Dict dict = (Dict)object;
                String productId = dict.getConfiguration("productID").getValue();
                int productType = Integer.parseInt(dict.getConfigurationWithDefault("productType", tempValue).getValue());


                // Type 1 is consumable and type 2 is entitlement; any other number, such as 3 or
                // 0, is registered as a subscription.
                if (productType == 1) {
                    setIabInfo(LBIabType.IAB_CONSUMABLE, productId);
                }
                else if (productType == 2) {
                    setIabInfo(LBIabType.IAB_ENTITLEMENT, productId);
                }
                else {
                    setIabInfo(LBIabType.IAB_SUBSCRIPTION, productId);
                }

                Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : " + productId + ", Iab Type - " + productType);
            }


        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.");
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.");
        }

    }

    /**
     * Queries consumables and entitlements together as in-app SKUs and subscriptions as a separate
     * list, asking for details. If another async call is in progress, the exception is printed and
     * no sync happens.
     */
    public void refreshIabInfo() {
        if (iabHelper == null) return;

        try {

            // Copies the lists, so the query holds its own lists and is unaffected by later
            // setIabInfo calls.
            ArrayList<String> consumeEntitlementItems = new ArrayList<String>(consumableItems);
            consumeEntitlementItems.addAll(entitlementItems);

            ArrayList<String> subscriptions = new ArrayList<>();
            subscriptions.addAll(subscriptionItems);

            //here, supported SkuDetail will be returned when querying inventory. ownedInfo will be retrieved in mInfoSyncListener.
            iabHelper.queryInventoryAsync(true, consumeEntitlementItems, subscriptions, mInfoSyncListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be forwarded from the host activity. It returns false when IAB is not registered or the
     * helper did not handle the result, and true when the helper handled it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IabLog("IabUtils onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) {
            return false;
        }

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper

            return false;
        }
        else {
            IabLog("onActivityResult handled by IABHelper.");

            return true;
        }
    }


    /**
     * Receives every message as a single separator-joined string whose first field is an
     * IabCallbackAction value.
     */
    public interface IabJniCallbackInterface {
        public void callIabCSharpFunc(String actionCode);
    }
    /**
     * Logs the developer payload of a purchase; every purchase is accepted.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        IabLog("User Payload : " + payload);


        return true;
    }



    /**
     * Only logs; the inventory is not re-queried when a broadcast arrives.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        IabLog("Received broadcast notification.");
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener mInfoSyncListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after refreshIabInfo. It caches SKU details, writes the plist, updates the
        // subscription expiry, and in SDK mode reports SyncFinished.
        public void onQueryInventoryFinished(com.android.iab.IabResult result, Inventory inventory) {
            IabLog("Query Inventory in IAB Info Sync finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null)
                return;

            if (result.isFailure()) {
                IabLog("IAB Failed to query inventory: " + result);
                return;
            }
            // Set before the remaining steps, so purchases are allowed even if the plist write
            // fails.
            iabSynced = true; //setup iabSynced Switch.

            // Entries for returned SKUs are overwritten; SKUs absent from a later query keep their
            // old details.
            for (String itemSku : inventory.getAllSku()) {
                detailMap.put(itemSku, inventory.getSkuDetails(itemSku));

            }

            String file_path = targetActivity.getFilesDir().getAbsolutePath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            IabLog("Remote IAB Info file : " + file_path);
            // The boolean result is ignored; a write failure is only printed.
            printIabInfo(file_path, detailMap);
            //End refresh IAB Store Products


            //Only need to check subscription when existing in the list.
            IabLog("Subscription Item Count : " + subscriptionItems.size());
            // Only the first owned subscription found counts. Its expiry is now plus a week, not a
            // date taken from the purchase; at 1000 seconds it becomes 605800.
            if (subscriptionItems.size() > 0) {
                List<String> ownedList = inventory.getAllOwnedSkus();
                for (String ownedSku : ownedList) {
                    if (subscriptionItems.contains(ownedSku)) {
                        IabLog("Valid Subscription Found : " + ownedSku);
                        long expiryTIme = (System.currentTimeMillis() / 1000) + WEEK_SECONDS;
                        if (expiryTIme > subscriptionExpiryTime)
                            subscriptionExpiryTime = expiryTIme;
                        break;
                    }
                }


                // Reports "0" with code 127 only while no expiry has ever been recorded. A later
                // sync that finds nothing leaves an earlier expiry in place and sends nothing.
                if (subscriptionExpiryTime <= 0) {
                    IabLog("No Valid Subscription Found. Purchase List Size : " + ownedList.size());
                    WJUtils.call_cpp_back(0, "0", 127);
                }
            }

            // SyncFinished is sent only in SDK mode and only when a callback is attached.
            if (validationType == ValidationType.SDKValidation && iabJniCallback != null) {
                int part1 = IabCallbackAction.SyncFinished.value;
                iabJniCallback.callIabCSharpFunc(part1 + "");
            }


        }
    };

    /**
     * Re-queries ownership to redeliver the purchase matching currentPurchaseSku, after an
     * already-owned error or a manual retryPurchase.
     */
    private IabHelper.QueryInventoryFinishedListener mPurchaseRetryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(com.android.iab.IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            IabLog("Purchase Retry Query inventory finished.");
            if (iabHelper == null) return;

            if (result.isFailure()) {
                // Handle failure here
                IabLog("IAB Failed to query inventory: " + result);
                return;
            }

            List<String> ownedList = inventory.getAllOwnedSkus();
            IabLog("Retry Purchase : Owned Sku Size : " + ownedList.size());

            // Owning nothing ends the retry by clearing both cached purchase fields.
            if (ownedList.size() <= 0) {
                currentPurchase = null;
                currentPurchaseSku = null;
                return;
            }

            //Check Current Purchase Sku is in the owned list.
            int index = ownedList.indexOf(currentPurchaseSku);
            // A null currentPurchaseSku also gives -1 here, so the retry stops.
            if (index < 0) {
                IabLog("Current Purchase Sku not in the owned Sku List");
                return;
            }

            //Verify base on validation type.
            Purchase purchase = inventory.getPurchase(currentPurchaseSku);
            // In server mode the result arrives asynchronously through executeServerVerification;
            // currentPurchase is not updated here.
            if (validationType == ValidationType.ServerValidation) {
                executeServerVerification(purchase, serverList.get(0));
                IabLog("Purchase Retry - With Server Verification, Send Purchase Info to Server.");
            }
            else if (validationType == ValidationType.SDKValidation) {
                // Caching the purchase lets finishTransaction consume it later. The message
                // carries action, result, SKU, public key, original JSON and signature, in that
                // order.
                currentPurchase = purchase;
                currentPurchaseSku = purchase.getSku();

                if (iabJniCallback != null){
                    int part1 = IabCallbackAction.PurchaseFinished.value;
                    int part2 = IabResult.Success.value;
                    String sku = purchase.getSku();
                    String signed = LBGoogleIabUtils.base64PublicKey;
                    String receipt = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 + IabJniParamSeparator + sku
                            + IabJniParamSeparator + signed + IabJniParamSeparator + receipt + IabJniParamSeparator + signature);
                }
            }
            else {
                // In None mode consumables are consumed here, and all other SKUs are reported as
                // purchased.
                IabLog("Purchase Retry - Without Server Verification. Consume the Item Directly.");
                try {
                    if (consumableItems.contains(purchase.getSku())) {
                        iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                    else {
                        onSuccessfulPurchase(purchase.getSku());
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    IabLog("Google IAB Async Consuming in Progress.");
                }
            }

        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Entry point for purchase results. Failures are split into already owned, cancelled and
        // other; successes are routed by validation type.
        public void onIabPurchaseFinished(com.android.iab.IabResult result, Purchase purchase) {
            IabLog("Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) return;


            if (result.isFailure()) {
                IabLog("Google IAB Error Purchasing: " + result);

                // Response 7 is handled by redelivering or re-reporting the owned item instead of
                // showing the generic failure alert.
                if (result.getResponse() == 7) {
                    // Item already owned: retry delivering the owned purchase.

                    if (validationType == ValidationType.ServerValidation) {
                        // Server mode re-queries for every SKU type and lets the retry listener
                        // send the owned purchase to the server.
                        try {
                            purchaseRetryStatus = true;
                            iabHelper.queryInventoryAsync(mPurchaseRetryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            IabLog("Google IAB Async Consuming in Progress.");
                            return;
                        }
                    }
                    else if (validationType == ValidationType.SDKValidation) {
                        // SDK mode re-queries only for consumables, or entitlements in testing. A
                        // real entitlement is reported as RepeatedPuchase with its SKU, and a
                        // subscription SKU matches neither branch, so nothing is sent.
                        if (consumableItems.contains(currentPurchaseSku) || (consumeEntitlementInTesting && entitlementItems.contains(currentPurchaseSku))) {
                            try {
                                purchaseRetryStatus = true;
                                iabHelper.queryInventoryAsync(mPurchaseRetryListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                IabLog("Google IAB Async Consuming in Progress.");
                                return;
                            }
                        }
                        else if (entitlementItems.contains(currentPurchaseSku)) {
                            WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                            if (iabJniCallback != null) {
                                int part1 = IabCallbackAction.PurchaseFinished.value;
                                int part2 = IabResult.RepeatedPuchase.value;
                                iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 +IabJniParamSeparator +  currentPurchaseSku);
                            }
                        }
                    }
                    else {
                        // The success report is made straight after the query is started, without
                        // waiting for the retry listener.
                        if (consumableItems.contains(currentPurchaseSku) ||
                                (consumeEntitlementInTesting && entitlementItems.contains(currentPurchaseSku))) {
                            try {
                                //Query inventory so the owned item gets consumed.
                                iabHelper.queryInventoryAsync(mPurchaseRetryListener);

                                //then report the purchase as done.
                                onSuccessfulPurchase(currentPurchaseSku);

                            } catch (IabHelper.IabAsyncInProgressException e) {
                                IabLog("Google IAB Async Consuming in Progress.");
                                return;
                            }
                        }
                        else {
                            // An owned entitlement is delivered again. Otherwise the item is
                            // treated as a subscription, but only when the purchase object is not
                            // null.
                            WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                            if (entitlementItems.contains(currentPurchaseSku)) {
                                onSuccessfulPurchase(currentPurchaseSku);
                            }
                            else if (purchase != null){
                                onSuccessfulSubscription(purchase);
                            }
                            currentPurchaseSku = null;
                        }

                    }


                }
                else {
                    // The failure alert appears for every error except already owned, before the
                    // error kind is reported.
                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_fail_msg));

                    // -1005 is reported as UserCancelled in SDK mode, and as "1" with code 129 in
                    // the other modes; any other error becomes Other, or "2" with 129.
                    if (result.getResponse() == -1005) { //USER CANCELLED
                        if (validationType == ValidationType.SDKValidation) {
                            if (iabJniCallback != null) {
                                int part1 = IabCallbackAction.PurchaseFinished.value;
                                int part2 = IabResult.UserCancelled.value;
                                iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 +IabJniParamSeparator + currentPurchaseSku);

                            }
                        }
                        else {
                            WJUtils.call_cpp_back(0, "1", 129);
                        }

                    }
                    else {
                        if (validationType == ValidationType.SDKValidation) {
                            if (iabJniCallback != null) {
                                int part1 = IabCallbackAction.PurchaseFinished.value;
                                int part2 = IabResult.Other.value;
                                iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 +IabJniParamSeparator + currentPurchaseSku);
                            }
                        }
                        else {
                            WJUtils.call_cpp_back(0, "2", 129);
                        }

                    }

                }

                return;
            }

            // Rejecting here would drop the purchase without consuming or reporting it.
            if (!verifyDeveloperPayload(purchase)) {
                IabLog("Google IAB Error purchasing. Authentication failed.");
                return;
            }

            IabLog("Google IAB Purchase successful. ");
            // Clears any earlier retry, so a later server pass does not show the owned alert.
            purchaseRetryStatus = false;
            //With Server Validation, the purchase JSON (including Signature) is sent to the server for verification.
            if (validationType == ValidationType.ServerValidation) {
                // In server mode subscriptions skip server verification and are delivered
                // directly.
                if (!subscriptionItems.contains(purchase.getSku())) {
                    currentPurchase = purchase;

                    // Always starts with the first server; onServerValidationFailed moves on to
                    // the second.
                    executeServerVerification(purchase, serverList.get(0));

                    IabLog("Send Purchase Info for Server Verification.");
                }
                else {
                    onSuccessfulSubscription(purchase);
                }
            }
            else if (validationType == ValidationType.SDKValidation) {
                // Non-subscriptions are cached and sent with their receipt; consumption waits for
                // finishTransaction.
                if (!subscriptionItems.contains(purchase.getSku())) {
                    currentPurchase = purchase;
                    if (iabJniCallback != null) {
                        int part1 = IabCallbackAction.PurchaseFinished.value;
                        int part2 = IabResult.Success.value;
                        String sku = purchase.getSku();
                        String signed = LBGoogleIabUtils.base64PublicKey;
                        String receipt = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 + IabJniParamSeparator + sku
                                + IabJniParamSeparator + signed + IabJniParamSeparator + receipt + IabJniParamSeparator + signature);
                    }
                }
                else {
                    onSuccessfulSubscription(purchase);
                }

            }
            else {
                // Consumables are reported as soon as consumeAsync is queued, without waiting for
                // the consume result.
                IabLog("Without Server Verification. Consume all consumable Items Directly.");
                try {
                    if (consumableItems.contains(purchase.getSku())) {
                        iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        onSuccessfulPurchase(purchase.getSku());
                    }
                    else if (entitlementItems.contains(purchase.getSku())) {
                        onSuccessfulPurchase(purchase.getSku());
                    }
                    else if (subscriptionItems.contains(purchase.getSku())) {
                        onSuccessfulSubscription(purchase);
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    IabLog("Google IAB Async Consuming in Progress.");
                    return;
                }
                // Skipped when the consume call throws, because that path returns first.
                currentPurchaseSku = null;
            }
        }
    };


    /**
     * Notifies both the LBMaxUtils interface and WJUtils; utils comes from registerIab.
     */
    public void onSuccessfulPurchase(String skuName) {
        utils.getInterface().iapSuccess(skuName);
        WJUtils.iapSuccess(skuName);
    }

    /**
     * In SDK mode this sends a Success message that ends with a trailing separator and carries no
     * receipt. Other modes notify through the WJUtils singleton and push the expiry forward one
     * week.
     */
    public void onSuccessfulSubscription(Purchase purchase) {
        if (validationType == ValidationType.SDKValidation) {
            IabLog("Subscription Purchase Success : " + purchase.getSku());
            currentPurchase = purchase;
            if (iabJniCallback != null) {
                int part1 = IabCallbackAction.PurchaseFinished.value;
                int part2 = IabResult.Success.value;
                String sku = purchase.getSku();
                iabJniCallback.callIabCSharpFunc(part1 + IabJniParamSeparator + part2 + IabJniParamSeparator + sku + IabJniParamSeparator);
            }
        }
        else {
            WJUtils.getInstance().getInterface().iapSuccess(purchase.getSku());
            WJUtils.iapSuccess(purchase.getSku());
            IabLog("Subscription Purchase Success : " + purchase.getSku());

            long expiryTime = (System.currentTimeMillis() / 1000) + WEEK_SECONDS;
            if (expiryTime > subscriptionExpiryTime)
                subscriptionExpiryTime = expiryTime;
        }



    }


    /**
     * Silently ignored until registration and the first sync finish. In server mode the GAID
     * becomes the developer payload; other modes send an empty payload.
     */
    public void purchaseItem(String skuName) {
        if (iabHelper == null) return;
        if (!iabSynced) return;

        String userPayload = "";
        if (validationType == ValidationType.ServerValidation) {
            String gaid = utils.getGAID(targetActivity);

            userPayload = gaid;
            currentPurchaseSku = skuName;
        }
        else if (validationType == ValidationType.SDKValidation) {
            currentPurchaseSku = skuName;
        }
        else {
            currentPurchaseSku = skuName;
        }

        // currentPurchaseSku is assigned before this check, so a null or empty SKU overwrites it
        // and then returns.
        if (skuName == null || skuName.length() == 0) return;


        try {

            IabLog("Purchase Request Parameter - SKU : " + skuName);
            // SKUs not registered as subscriptions, including unknown ones, use the in-app flow.
            if (subscriptionItems.contains(skuName)) {
                iabHelper.launchSubscriptionPurchaseFlow(targetActivity, skuName, RC_REQUEST, mPurchaseFinishedListener, userPayload);
            }
            else {
                iabHelper.launchPurchaseFlow(targetActivity, skuName, RC_REQUEST, mPurchaseFinishedListener, userPayload);
            }


        } catch (IabHelper.IabAsyncInProgressException e) {
            IabLog("Error launching purchase flow. Another async operation in progress.");
        }

    }


    /**
     * Manual redelivery; the retry listener matches owned SKUs against currentPurchaseSku.
     */
    public void retryPurchase() {
        if (iabHelper == null) return;

        try {
            iabHelper.queryInventoryAsync(mPurchaseRetryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            IabLog("Iab Query Inventory in Progress.");
        }

    }


    /**
     * Success and failure are only logged, and both clear currentPurchaseSku when it matches the
     * consumed SKU. currentPurchase is left as it was.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, com.android.iab.IabResult result) {
            IabLog("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (iabHelper == null) return;

            if (result.isSuccess()) {
                IabLog("IAB Consumption Success.");
            }
            else {
                IabLog("IAB Consumption Failure.");
            }

            IabLog("IAB End consumption flow.");

            if (purchase.getSku().equals(currentPurchaseSku)) {
                currentPurchaseSku = null;
            }
        }
    };

    /**
     * mkdir creates only the last directory level, so the files directory must already exist. The
     * file is overwritten with one dict per cached SKU, and the method returns false on
     * IOException.
     */
    private boolean printIabInfo(String filepath, Map<String, SkuDetails> detailMap ) {
        try {
            File dir = new File(filepath.substring(0, filepath.lastIndexOf('/')));
            if (!dir.exists())
                dir.mkdir();

            FileWriter ffw = new FileWriter(filepath, false);
            BufferedWriter bw = new BufferedWriter(ffw);
            bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bw.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            bw.write("<plist version=\"1.0\">\n");
            bw.write("<array>\n");
            for (String itemID : detailMap.keySet()) {
                //Prepare Data from SkuDetails
                IabLog("Print IAP Detail for Key : " + itemID);

                SkuDetails details =  detailMap.get(itemID);

                StringBuilder builder = new StringBuilder();
                builder.append("\t<dict>\n");
                builder.append("\t\t<key>productName</key>\n");
                builder.append("\t\t<string>").append(details.getTitle()).append("</string>\n");
                builder.append("\t\t<key>productID</key>\n");
                builder.append("\t\t<string>").append(itemID).append("</string>\n");
                builder.append("\t\t<key>productDescription</key>\n");
                builder.append("\t\t<string>").append(details.getDescription()).append("</string>\n");
                builder.append("\t\t<key>productPriceNumber</key>\n");
                // Micros are divided into a float; 990000 micros is written as 0.99.
                builder.append("\t\t<string>").append(details.getPriceAmountMicros() / 1000000.0f).append("</string>\n");
                builder.append("\t\t<key>productPrice</key>\n");
                builder.append("\t\t<string>").append(details.getPrice()).append("</string>\n");
                builder.append("\t\t<key>productCurrencyCode</key>\n");
                builder.append("\t\t<string>").append(details.getPriceCurrencyCode()).append("</string>\n");
                builder.append("\t</dict>\n");

                IabLog(builder.toString());

                bw.write(builder.toString());
            }
            bw.write("</array>\n");
            bw.write("</plist>");

            bw.close();
            return true;
        }
        catch (IOException io) {
            io.printStackTrace();
        }

        return false;
    }

    /**
     * Consumes only consumables, or entitlements in testing, and only when the SKU equals the
     * cached currentPurchase. Anything else is logged and ignored.
     */
    public void finishTransaction(String sku) {
        if (!(consumableItems.contains(sku) || (consumeEntitlementInTesting && entitlementItems.contains(sku)))) {
            IabLog("Only Consumable IAB Items will be consumed.");
            return;
        }

        if (currentPurchase == null) {
            IabLog("Empty Cached Purchase when try to consume current purchase.");
            return;
        }

        if (!sku.equals(currentPurchase.getSku())) {
            IabLog("Sku Mismatch in Purchase Consumption. Unity ID : " + sku + ", Java ID : " + currentPurchase.getSku());
            return;
        }

        try {
            IabLog("Finish Transaction for SKU : " + currentPurchase.getSku());
            iabHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            IabLog("Google IaB Async Consuming in Progress");
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, such as an update being
     * required, blocks registration.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);

        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Posts the encrypted receipt with app id, platform and version headers, then handles the
     * reply on the OkHttp background thread. Each failure hands over to onServerValidationFailed
     * for failover.
     */
    public void executeServerVerification(Purchase purchase, String serverURL) {
        if (httpClient == null)
            httpClient = new OkHttpClient();


        // A null media type sends the encrypted text with no Content-Type; an encryption failure
        // sends an empty body.
        RequestBody body = RequestBody.create(null, generateVerificationRequest(purchase));

        //Add Server Verification Header
        String version = "";
        try {
            // Falls back to "1.0" when the package info cannot be found.
            version = targetActivity.getPackageManager().getPackageInfo(targetActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.0";
        }

        Request request = new Request.Builder()
                .url(serverURL)
                .addHeader("AID", targetActivity.getPackageName())
                .addHeader("PF", "G")
                .addHeader("AVS", version)
                .addHeader("Auth", "I")
                .addHeader("Connection", "close")
                .post(body)
                .build();



        Call call = httpClient.newCall(request);

        IabLog("Server URL : " + serverURL);
        IabLog("Header Test : " + request.headers().toString());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IabLog("Server Validation Request Failed.");
                onServerValidationFailed(purchase, serverURL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                IabLog("Response Code : " + response.code());
                // Only HTTP 200 is parsed; every other status counts as a failure of this server.
                if (response.code() == 200) {
                    try {
                        String returnStr = response.body().string();
                        IabLog("Original Response Body : " + returnStr);
                        // A decryption failure returns "", which makes the JSONObject constructor
                        // throw. The catch below logs it without trying the other server.
                        returnStr = decryptResponse(returnStr);
                        IabLog("Plain Response Text : " + returnStr);

                        JSONObject rootObject = new JSONObject(returnStr);
                        JSONObject payloadObj = rootObject.getJSONObject("data");

                        if (payloadObj != null) {
                            // A missing rt field yields -1 and is treated as a failure.
                            int result = payloadObj.optInt("rt", -1);
                            IabLog("Server Return Code : " + result);

                            // Delivery is posted to the UI thread because this callback runs on an
                            // OkHttp thread.
                            if (result == 0)
                                //0: PASS
                                targetActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (consumableItems.contains(purchase.getSku())) {
                                                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                                onSuccessfulPurchase(purchase.getSku());
                                            }
                                            else if (entitlementItems.contains(purchase.getSku())) {
                                                if (purchaseRetryStatus)
                                                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));

                                                onSuccessfulPurchase(purchase.getSku());
                                            }
                                            else if (subscriptionItems.contains(purchase.getSku())) {
                                                if (purchaseRetryStatus)
                                                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                                                onSuccessfulSubscription(purchase);
                                            }
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            IabLog("Google IAB Async Consuming in Progress.");
                                            return;
                                        }
                                    }
                                });
                            else
                                onServerValidationFailed(purchase, serverURL);
                        }
                        else {
                            onServerValidationFailed(purchase, serverURL);
                        }

                    } catch (JSONException e) {
                        IabLog("Malformed Json returned.");
                    }

                    // Cleared after any 200 reply, whether validation passed or not.
                    currentPurchaseSku = null;
                }
                else {
                    onServerValidationFailed(purchase, serverURL);
                }
            }
        });
    }

    /**
     * Gives each purchase at most two attempts. With order [URL2, URL1], a URL2 failure tries
     * URL1, and a URL1 failure shows the validation alert.
     */
    public void onServerValidationFailed(Purchase purchase, String serverURL) {
        //Retry with Second Server.
        if (serverURL.equals(serverList.get(0))) {    //first server failed
            executeServerVerification(purchase, serverList.get(1));
        }
        else {  //second server failed
            WJUtils.alert(targetActivity.getResources().getString(R.string.receipt_validation_fail_title),
                    targetActivity.getResources().getString(R.string.receipt_validation_fail_msg));
        }
    }

    /**
     * Builds
     * {"data":{bid,price,currency,receipt,signature},"response-auth":"I","lang":"100","tm":millis}
     * and encrypts it. A JSONException yields an empty string.
     */
    private String generateVerificationRequest(Purchase transaction) {
        //Extract Base Price from Purchase
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            dataObject.put("bid", transaction.getSku());
            // Price comes from cached micros, for example 1990000 becomes 1.99.
            dataObject.put("price", detailMap.get(transaction.getSku()).getPriceAmountMicros() / (1000000.0f));
            dataObject.put("currency", detailMap.get(transaction.getSku()).getPriceCurrencyCode());
            // NO_WRAP keeps the base64 receipt on one line inside the JSON string.
            String receipt = Base64.encodeToString(transaction.getOriginalJson().getBytes(), Base64.NO_WRAP);
            receipt = receipt.trim();
            dataObject.put("receipt", receipt);
            dataObject.put("signature", transaction.getSignature());

            rootObject.put("data", dataObject);
            rootObject.put("response-auth", "I");
            rootObject.put("lang", "100");
            rootObject.put("tm", System.currentTimeMillis());

            String returnStr = rootObject.toString();
            IabLog("Plain Request Body : " + returnStr);
            returnStr = encryptRequest(returnStr);


            return returnStr;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * XORs alternate bytes, encrypts with AES/CBC/PKCS5 and base64-encodes the result with DEFAULT
     * flags, which inserts line breaks. Any exception yields an empty string.
     */
    private String encryptRequest(String plainRequest) {
        try {
            byte[] plainTextArr = plainRequest.getBytes();
            for (int i = 0; i < plainTextArr.length; ++i) {
                if (i % 2 == 0)
                    plainTextArr[i] = (byte)((plainTextArr[i] ^ XOR0) & 0xff);
                else
                    plainTextArr[i] = (byte)((plainTextArr[i] ^ XOR1) & 0xff);
            }




            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(plainTextArr);
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Reverses encryptRequest step by step: base64 decode, AES decrypt, then the same alternating
     * XOR. The XOR undoes itself because both sides count indices from the start of the plaintext.
     * Any exception yields an empty string.
     */
    private String decryptResponse(String cipherText) {
        try {
            byte[] cipherData = cipherText.getBytes("UTF-8");
            cipherData = Base64.decode(cipherData, Base64.DEFAULT);

            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(cipherData);

            for (int i = 0; i < encrypted.length; ++i) {
                if (i % 2 == 0)
                    encrypted[i] = (byte)((encrypted[i] ^ XOR0) & 0xff);
                else
                    encrypted[i] = (byte)((encrypted[i] ^ XOR1) & 0xff);
            }
            // Decodes with the platform default charset, which on Android is UTF-8.
            return new String(encrypted);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
