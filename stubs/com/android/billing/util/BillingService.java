/*
 * Tests fill this local billing service through addProduct and addOwned. Unlike Play,
 * isBillingSupported always answers 0, sku details carry only productId and price, and
 * getPurchases returns no item list or continuation token.
 */
package com.android.billing.util;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Play's billing service (Play is not rebuilt here). It answers unpaid:
 * it has no products and no owned purchases unless a caller adds them.
 */
public class BillingService {
    private final Map<String, String> mPrices = new HashMap<String, String>();
    private final ArrayList<String> mOwnedData = new ArrayList<String>();
    private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();
    private final ArrayList<String> mOwnedTokens = new ArrayList<String>();

    public void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    public void addOwned(String purchaseData, String signature) throws JSONException {
        mOwnedTokens.add(new JSONObject(purchaseData).getString("purchaseToken"));
        mOwnedData.add(purchaseData);
        mOwnedSignatures.add(signature);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.contains("")) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (mPrices.containsKey(sku)) {
                Map<String, String> detail = new HashMap<String, String>();
                detail.put("productId", sku);
                detail.put("price", mPrices.get(sku));
                details.add(new JSONObject(detail).toString());
            }
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
        return answer;
    }

    /** 0 when the owned purchase with that token is consumed, 8 (item not owned) otherwise. */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int i = mOwnedTokens.indexOf(purchaseToken);
        if (i < 0) {
            return 8;
        }
        mOwnedTokens.remove(i);
        mOwnedData.remove(i);
        mOwnedSignatures.remove(i);
        return 0;
    }
}
