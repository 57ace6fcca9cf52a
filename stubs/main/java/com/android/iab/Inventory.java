/*
 * Stand-in for the in-app billing helper (a billing service, not rebuilt here): the products the
 * store lists and the purchases the user owns.
 */
package com.android.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public List<String> getAllSku() {
        return new ArrayList<String>(skuMap.keySet());
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
