/*
 * Works over a local BillingService and never binds to Play. Unlike the library helper,
 * consumeAsync consumes on the caller's thread rather than a background one, and only its listener
 * call is posted to the main looper.
 */
package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing helper library's IabHelper, over the BillingService stand-in:
 * sets billing up, queries owned purchases (checking each signature with the app's key), consumes
 * them and starts Play's purchase screen. Listeners are answered on the UI thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingService mService = new BillingService();
    private boolean mDebugLog = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public BillingService getService() {
        return mService;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final int response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
        logDebug("Billing supported: " + response);
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        mService = null;
    }

    /**
     * The listener is ignored and no buy intent is fetched from Play; a plain PURCHASE intent is
     * started for result instead. The library keeps the listener for handleActivityResult, which
     * this stub lacks.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku);
        Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE");
        buyIntent.putExtra("ITEM_ID", sku).putExtra("ITEM_TYPE", itemType).putExtra("DEVELOPER_PAYLOAD", extraData);
        act.startActivityForResult(buyIntent, requestCode);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        Inventory inventory = new Inventory();
        for (int i = 0; i < data.size(); i++) {
            // The first bad signature throws -1003 at once. The library reads every purchase, then
            // throws for the query, and fetches sku details when asked; querySkuDetails is ignored
            // here.
            if (!Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                throw new IabException(new IabResult(-1003, "Signature verification failed"));
            }
            try {
                inventory.mPurchases.add(new Purchase("inapp", data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                throw new IabException(new IabResult(-1002, "Bad purchase data"));
            }
        }
        logDebug("Owned purchases: " + data.size());
        return inventory;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku()));
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
