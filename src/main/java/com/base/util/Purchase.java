/*
 * Wraps one purchase's raw JSON and signature. The JSON is parsed once in the constructor and the
 * getters read fields from it, giving "" or 0 for missing ones; the raw text and signature are
 * kept as given for signature checks.
 */
package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the store's purchase JSON and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        // Null data is refused as a JSONException, the same type a malformed string raises, so
        // callers handle both in one catch.
        if (originalJson == null) {
            throw new JSONException("no purchase data");
        }
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    String getOriginalJson() {
        return originalJson;
    }

    String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
