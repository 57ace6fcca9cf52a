/*
 * Stand-in for the in-app billing helper and the Google Play store behind it (a billing service,
 * not rebuilt here). Answers come on the main looper. The store lists only the products a test
 * lists, and answers every purchase as unpaid (user cancelled) unless a test's own call made that
 * product payable; a product the user owns answers "already owned" until it is consumed.
 */
package com.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // The store.
    private static final Map<String, SkuDetails> listedProducts = new LinkedHashMap<String, SkuDetails>();
    private static final Set<String> payableProducts = new HashSet<String>();
    private static final Map<String, Purchase> ownedProducts = new LinkedHashMap<String, Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public static void listProduct(SkuDetails details) {
        listedProducts.put(details.getSku(), details);
    }

    public static void makePayable(String sku) {
        payableProducts.add(sku);
    }

    public static void resetStore() {
        listedProducts.clear();
        payableProducts.clear();
        ownedProducts.clear();
    }

    /**
     * The public key is ignored in this stub, so no purchase signature is ever checked, unlike the
     * real helper, which verifies each purchase against that key.
     */
    public IabHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    /**
     * Setup always succeeds in this stub without binding to any billing service, unlike the real
     * helper, which reports an error when the service is not available.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        answer(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (Purchase purchase : ownedProducts.values()) {
                    inventory.addPurchase(purchase);
                }
                if (querySkuDetails) {
                    List<String> skus = new ArrayList<String>(moreItemSkus);
                    skus.addAll(moreSubsSkus);
                    for (String sku : skus) {
                        if (listedProducts.containsKey(sku)) {
                            inventory.addSkuDetails(listedProducts.get(sku));
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The activity and request code are ignored in this stub and no purchase screen is started,
     * unlike the real helper, which starts the store's purchase intent for a result.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        purchase(sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        purchase(sku, listener, extraData);
    }

    private void purchase(final String sku, final OnIabPurchaseFinishedListener listener, final String payload) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (ownedProducts.containsKey(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
                } else if (!payableProducts.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                } else {
                    Purchase purchase = new Purchase(packageName, sku, payload);
                    ownedProducts.put(sku, purchase);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        answer(new Runnable() {
            @Override
            public void run() {
                ownedProducts.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    // Purchases are answered without a store activity, so there is never a result to handle.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private void answer(final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }
}
