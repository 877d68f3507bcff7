/*
 * Wraps the in-app billing helper for one-off "inapp" purchases and keeps all of its state in
 * static fields. init creates the helper and starts setup asynchronously; when setup succeeds it
 * sets iap_is_ok, registers the purchases-updated receiver and sends IAP_INITED to the observer.
 * purchase launches the flow with RC_REQUEST, and onActivityResult rebuilds the outcome and passes
 * it to mPurchaseFinishedListener, which appends to purchaseList and forwards the JSON and
 * signature. consume removes matched entries through its listener, which then reports the next
 * pending purchase via dealPurchaseList; queryInventory, triggered by onResume when hasRedemption
 * is set, refills the list from owned items.
 */
package com.privolin.game.utils.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.billing.util.IabBroadcastReceiver;
import com.android.billing.util.IabException;
import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.android.billing.util.Security;
import com.privolin.game.q2.Q2;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStore {
    static final String TAG = "cocos2d";

    /**
     * These codes are the first argument to onGoogleNotify and returnProductPrice; RESPONSE_OK
     * doubles as the billing success value 0 compared against RESPONSE_CODE in getDetails and
     * onActivityResult.
     */
    static final int RESPONSE_OK = 0;// 操作成功
    static final int REMOTE_ERR = 1;
    static final int RESPONSE_ERR = 2;// 错误
    static final int RESPONSE_PARAM_ERR = 3;
    static final int SEND_INTENT_ERR = 4;
    static final int INTENT_RESULT_ERR = 5;

    /**
     * onResume clears the flag before querying, so setting it once yields exactly one inventory
     * query.
     */
    static boolean hasRedemption = false; //为真时在 onResume 中重新查询库存
    /**
     * Read once at class load and used both to build the helper and to verify signatures in
     * onActivityResult.
     */
    static String base64EncodedPublicKey = Cocos2dxHelper.getProperty("GOOGLE_PUBLIC_KEY");

    static IabHelper mHelper;

    /**
     * Becomes true only in the successful setup callback; purchase and getDetails do no billing
     * work while it is false.
     */
    static boolean iap_is_ok = false;
    /**
     * IAP_INITED and CONSUME_OK sit outside the 0-5 response range so the observer can tell these
     * notifications apart.
     */
    static final int IAP_INITED = 100;
    static final int CONSUME_OK = 101;

    /**
     * onActivityResult handles only results carrying this request code.
     */
    static final int RC_REQUEST = 10001;

    private static BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Pending purchases that have not been consumed: appended by the purchase listener, replaced
     * wholesale by queryInventory, trimmed by a successful consume, and its head is what
     * dealPurchaseList reports.
     */
    static List<Purchase> purchaseList = new ArrayList<Purchase> ();

    /**
     * Receives outcomes both from the helper and from the result rebuilt in onActivityResult; a
     * failure only shows an alert and the observer gets no callback.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            Log.d(TAG, "Purchase successful.");
            // The purchase stays in the list until a successful consume removes it.
            purchaseList.add(purchase);
            Q2.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    QSDKObserver.sharedQSDKObserver().onGoogleNotify(RESPONSE_OK, purchase.getOriginalJson(), purchase.getSignature());
                }
            });
        }
    };

    // We're being asked to consume the item. Update our internal state.
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success removes one matching entry, sends CONSUME_OK with the SKU and reports the
        // next pending purchase, so queued purchases are handled one at a time; on failure it
        // starts another consume.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                for(int i=0;i<purchaseList.size();i++){
                    Purchase tPurchase = purchaseList.get(i);
                    // Matches by SKU, so when two pending purchases share a SKU the one at the
                    // lower index is removed and the loop stops there.
                    if(tPurchase.getSku().equals(purchase.getSku())){
                        purchaseList.remove(i);
                        break;
                    }
                }
                Log.i(TAG, "consume finish, send to lua");
                Q2.instance.runOnGLThread(new Runnable() {
                    @Override public void run() {
                        QSDKObserver.sharedQSDKObserver().onGoogleNotify(CONSUME_OK, purchase.getSku(), "");
                    }
                });
                // Example: list [A, B], consume of A succeeds, the list becomes [B] and B's JSON
                // and signature are sent with RESPONSE_OK.
                dealPurchaseList();
            }
            else {
                Log.i(TAG, "consume fail, try again");
                // The payload is passed as orderId, so consume finds this purchase by payload; if
                // the payload is empty, the empty orderId makes consume match by SKU instead.
                consume(purchase.getDeveloperPayload(), purchase.getSku());
            }
        }
    };

    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener =
            new IabHelper.OnConsumeMultiFinishedListener() {
                // Pairs the i-th purchase with the i-th result, so both lists must share length
                // and order; each pair gets the same removal, notification and retry as a single
                // consume.
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    Log.i(TAG, "ccc ok");
                    Log.i(TAG, String.valueOf(purchases.size()));
                    for(int i=0;i<purchases.size();i++){
                        IabResult result = results.get(i);
                        Purchase purchase = purchases.get(i);
                        mConsumeFinishedListener.onConsumeFinished(purchase, result);
                    }
                }
            };

    /**
     * Logs the message and shows it in a dialog; the dialog must be shown from the UI thread,
     * which is why init's failure path posts this call with runOnUiThread.
     */
    static void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    private static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(Q2.getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Simple dialog with one confirm button and no action on press.
     */
    static void showMessage(String title,String msg){
        new AlertDialog.Builder(Q2.instance).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /**
     * The receiver reference is kept so destroy can unregister it; this runs only after setup
     * succeeds.
     */
    static void registerReceiver(){
        mBroadcastReceiver = new IabBroadcastReceiver();
        final IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        Q2.instance.registerReceiver(mBroadcastReceiver, broadcastFilter);
    }

    public static boolean isIapOK( ) {
        return iap_is_ok;
    }

    public static void setHasRedemption(boolean bool){
        hasRedemption = bool;
    }

    /**
     * Setup is asynchronous, so iap_is_ok stays false and purchase and getDetails refuse work
     * until the callback below has run.
     */
    public static void init() {
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(Q2.getContext(), base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(final IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Q2.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Oh noes, there was a problem.
                            complain("Problem setting up in-app billing: " + result);
                        }
                     });
                    return;
                }
                iap_is_ok = true;
                // The receiver is registered before the observer hears IAP_INITED.
                registerReceiver();
                Q2.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        QSDKObserver.sharedQSDKObserver().onGoogleNotify(IAP_INITED, "", "");
                    }
                });

            }
        });
    }

    /**
     * Fields are nulled after release, so a repeated call skips dispose and unregister.
     */
    public static void destroy(){
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        if(mBroadcastReceiver != null)
            Q2.instance.unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    /**
     * Every pending purchase whose developer payload equals orderId, or whose SKU equals productId
     * when orderId is "", gets its own consumeAsync posted to the UI thread; for example orderId
     * "" and productId "gem" with two gem purchases pending starts two consumes. The list itself
     * is changed only in the consume listener.
     */
    public static void consume(String orderId, String productId){
        Log.i(TAG, "call consume. orderId: " + orderId);
        for(int i=0;i<purchaseList.size();i++){
            Purchase purchase = purchaseList.get(i);
            Log.i(TAG, purchase.getDeveloperPayload());
            if((orderId.equals("") && purchase.getSku().equals(productId))|| purchase.getDeveloperPayload().equals(orderId)){
                Log.i(TAG, "start consume");
                Q2.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                });
            }
        }
    }

    /**
     * Reports the head without removing it; removal waits for a consume, and an empty list does
     * nothing.
     */
    public static void dealPurchaseList(){
        if(purchaseList.size() == 0)
            return;
        final Purchase purchase = purchaseList.get(0);
        Log.i(TAG, "dealing purchase: " + purchase.getSku());
        Q2.instance.runOnGLThread(new Runnable() {
            @Override public void run() {
                QSDKObserver.sharedQSDKObserver().onGoogleNotify(RESPONSE_OK, purchase.getOriginalJson(), purchase.getSignature());
            }
        });
    }

    /**
     * Queries owned purchases on the calling thread without fetching SKU details. A non-empty
     * result replaces purchaseList; an empty one leaves the existing list, and the head is
     * reported only while the activity is visible.
     */
    public static void queryInventory(){
        try {
            Inventory inventory =mHelper.queryInventory(false,null,null);
            // This local shadows the static field, which is why the assignment below qualifies it
            // with the class name.
            List<Purchase> purchaseList = inventory.getAllPurchases();
            if(purchaseList.size() != 0){
                GoogleStore.purchaseList = purchaseList;
                if(Q2.isActivityVisible()){
                    dealPurchaseList();
                }
            }
        }
        catch(IabException e){
            e.printStackTrace();
            Q2.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage("Error",e.getResult().getMessage());
                }
            });
        }

    }

    /**
     * strItems is a comma-separated list of product ids. The details query runs on a new thread,
     * and the observer gets ids and prices joined with ";" in DETAILS_LIST order, for example
     * "a,b" gives ids "a;b" and prices "p1;p2". A non-zero response yields RESPONSE_ERR, a
     * RemoteException REMOTE_ERR and a JSONException RESPONSE_PARAM_ERR, each with empty strings.
     */
    public static void getDetails(final String strItems) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                if (iap_is_ok) {
                    String[] arrItem = strItems.split(",");
                    ArrayList<String> queryItems = new ArrayList<String>();
                    for (int i = 0; i < arrItem.length; i++) {
                        queryItems.add(arrItem[i]);
                    }

                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", queryItems);


                    try {
                        Log.i(TAG, "start load");
                        Log.i(TAG, strItems);
                        Bundle skuDetails =
                                mHelper.getService().getSkuDetails(3, Q2.instance.getPackageName(), "inapp", querySkus);
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == RESPONSE_OK) {
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");
                            int size = responseList.size();
                            Log.e(TAG, String.format("%d", size));
                            String ids = "";
                            String prices = "";

                            for (int i = 0; i < size; i++) {
                                String thisResponse = responseList.get(i);
                                Log.i(TAG, thisResponse);
                                JSONObject object = new JSONObject(thisResponse);
                                // A separator is added only once the string is non-empty, so there
                                // is no leading ";".
                                if (!ids.equals("")) ids += ";";
                                if (!prices.equals("")) prices += ";";
                                ids += object.getString("productId");
                                prices += object.getString("price");
                            }
                            final String fids = ids;
                            final String fprices = prices;
                            Log.e(TAG, fids);
                            Log.e(TAG, fprices);

                            Q2.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "shit ok?");
                                    QSDKObserver.sharedQSDKObserver().returnProductPrice(RESPONSE_OK, fids, fprices, "");
                                }
                            });
                        } else {
                            Log.d(TAG, String.valueOf(response));
                            Q2.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    QSDKObserver.sharedQSDKObserver().returnProductPrice(RESPONSE_ERR, "", "", "");
                                }
                            });
                        }
                    } catch (RemoteException e) {
                        Q2.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                QSDKObserver.sharedQSDKObserver().returnProductPrice(REMOTE_ERR, "", "", "");
                            }
                        });

                    } catch (JSONException e) {
                        Q2.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                QSDKObserver.sharedQSDKObserver().returnProductPrice(RESPONSE_PARAM_ERR, "", "", "");
                            }
                        });

                    }
                }else{
                    //未初始化成功
                    Q2.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("提示","GooglePlay初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                        }
                    });
                }
            }
        });
        thread.start();

    }

    /**
     * Only RESULT_OK with RC_REQUEST is processed; other result codes end with no callback at all.
     */
    public static void onActivityResult(Activity currentActivity,int requestCode, int resultCode, Intent data) //handle Google billing response
    {
        if(requestCode == RC_REQUEST)
        {
            // A missing RESPONSE_CODE extra is read as 0 and so counts as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Purchase purchase = new Purchase("inapp", purchaseData, dataSignature);
                    String message = "Purchase fail.";
                    if (responseCode == RESPONSE_OK) {
                        // A good response with a bad signature becomes RESPONSE_ERR (2), so the
                        // listener treats it as a failure and complains.
                        if (Security.verifyPurchase(base64EncodedPublicKey, purchaseData, dataSignature)) {
                            message = "Successful purchase of sku " + purchase.getSku();
                        } else {
                            responseCode = RESPONSE_ERR;
                            message = "Signature verification failed for sku " + purchase.getSku();
                        }
                    }
                    // A non-zero response keeps the "Purchase fail." message; the listener then
                    // handles this result as it would one delivered by the helper.
                    IabResult result = new IabResult(responseCode, message); // dummy it up for use next
                    mPurchaseFinishedListener.onIabPurchaseFinished(result, purchase);
                } catch (JSONException e) {
                    alert("JSON error");
                }
            }
        }
    }

    /**
     * Posted to the UI thread, where the purchase flow is launched; devPayload is the value
     * consume later matches against orderId.
     */
    public static void purchase(final String productId,final String devPayload){
        //in-app purchase
        Q2.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (iap_is_ok) {
                    Log.d(TAG, "start purchase");
                    mHelper.launchPurchaseFlow(Q2.instance, productId, "inapp", RC_REQUEST,
                            mPurchaseFinishedListener, devPayload);
                }else{
                    showMessage("提示","GooglePlay初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }
            }
        });
    }

    /**
     * The flag is cleared before the query runs, and queryInventory runs synchronously on the
     * calling thread.
     */
    public static void onResume() {
        Log.i(TAG, "has redemption: " + hasRedemption);
        if(hasRedemption){
            Log.i(TAG, "exec google on resume");
            setHasRedemption(false);
            queryInventory();
        }
    }
}
