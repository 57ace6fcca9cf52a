/*
 * Stand-in for the in-app billing helper (a billing service, not rebuilt here): a purchase the
 * store made, as JSON signed with the store's own key.
 */
package com.android.iab;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.UUID;

/**
 * Unlike purchases from the store, this stub writes its own purchase JSON and signs it with an RSA
 * key made at random once per process, so the store's public key will not verify it.
 */
public class Purchase {
    private static PrivateKey storeKey = null;

    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    Purchase(String packageName, String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            originalJson = json.toString();
            signature = sign(originalJson);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            storeKey = generator.generateKeyPair().getPrivate();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey);
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
