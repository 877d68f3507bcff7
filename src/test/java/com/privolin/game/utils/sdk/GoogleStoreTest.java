/*
 * Drives GoogleStore through Q2 under Robolectric, with the billing helper talking to a local
 * BillingService. Each test builds a fresh activity, then reads what the scripts were told from
 * the log the engine bridge writes under its tag. Purchases are signed with a test RSA key whose
 * public half GoogleStore verifies against. Answers are posted to the main looper, so tests idle
 * it, or poll with lastTold, before checking.
 */
package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.billing.util.BillingService;
import com.privolin.game.q2.Q2;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {
    /**
     * Made once and shared by every test, so all of them sign and verify with the same pair.
     */
    static KeyPair keys;
    ActivityController<Q2> controller;
    Q2 q2;
    BillingService service;

    /** What the game's scripts were given through the engine's bridge, oldest first. */
    static List<String> told(String function) {
        List<String> values = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(function + " ")) values.add(item.msg.substring(function.length() + 1));
        }
        return values;
    }

    static JSONArray lastTold(String function) throws Exception {
        // Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper each round
        // so posted answers run. If nothing ever arrives, get(-1) throws.
        for (int i = 0; i < 500 && told(function).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> values = told(function);
        return new JSONArray(values.get(values.size() - 1));
    }

    static String json(String sku, String payload, String token) {
        // Nothing is escaped, so the values must not hold quotes or backslashes.
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    static String sign(String data) throws Exception {
        // SHA1withRSA over the data's bytes, the scheme Security.verifyPurchase checks. sign(data)
        // therefore passes for that data, and a signature of any other text fails.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    static Intent purchaseResult(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Before
    public void start() throws Exception {
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Robolectric.buildActivity(Cocos2dxActivity.class).create(); // the engine's context, so GoogleStore loads
        // Set before the activity is built, so the helper made during onCreate verifies against
        // the test key.
        GoogleStore.base64EncodedPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The list is static and outlives each test, so it is emptied first.
        GoogleStore.purchaseList.clear();
        controller = Robolectric.buildActivity(Q2.class).setup();
        q2 = controller.get();
        // Tests add products and owned purchases to this service after setup.
        service = GoogleStore.mHelper.getService();
    }

    @Test
    public void startTellsGameIapInited() throws Exception {
        assertTrue(GoogleStore.isIapOK());
        assertEquals(GoogleStore.IAP_INITED, lastTold("onGoogleNotify").getInt(0));
    }

    @Test
    public void getDetailsGivesPricesAndAnEmptyIdCode2() throws Exception {
        service.addProduct("a", "p_a");
        service.addProduct("b", "p_b");
        GoogleStore.getDetails("a,b");
        assertEquals("[0,\"a;b\",\"p_a;p_b\",\"\"]", lastTold("returnProductPrice").toString());
        // Cleared so that lastTold waits for the next answer instead of returning the one above.
        ShadowLog.clear();
        GoogleStore.getDetails(",b");
        // The empty first sku makes the service answer 5, which the game hears as code 2 with
        // every field empty.
        assertEquals("[2,\"\",\"\",\"\"]", lastTold("returnProductPrice").toString());
    }

    @Test
    public void purchaseStartsPlayAndASignedResultIsTold() throws Exception {
        GoogleStore.purchase("a", "o1");
        ShadowActivity.IntentForResult started = shadowOf(q2).getNextStartedActivityForResult();
        assertEquals(GoogleStore.RC_REQUEST, started.requestCode);
        assertEquals("a", started.intent.getStringExtra("ITEM_ID"));
        String data = json("a", "o1", "t1");
        // The result reaches GoogleStore through Q2.onActivityResult. The data and signature are
        // passed on unchanged.
        shadowOf(q2).receiveResult(started.intent, Activity.RESULT_OK, purchaseResult(data, sign(data)));
        JSONArray told = lastTold("onGoogleNotify");
        assertEquals(GoogleStore.RESPONSE_OK, told.getInt(0));
        assertEquals(data, told.getString(1));
        assertEquals(sign(data), told.getString(2));
    }

    @Test
    public void badSignatureComplainsAndOtherResultsAreDropped() throws Exception {
        GoogleStore.purchase("a", "o1");
        Intent request = shadowOf(q2).getNextStartedActivityForResult().intent;
        // A cancelled result is dropped without a dialog, even though its signature is bad.
        shadowOf(q2).receiveResult(request, Activity.RESULT_CANCELED, purchaseResult(json("a", "o1", "t1"), sign("other")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(q2).receiveResult(request, Activity.RESULT_OK, purchaseResult(json("a", "o1", "t1"), sign("other")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Signature verification failed for sku a"));
        // The one note is the setup's IAP_INITED; neither result told the game anything.
        assertEquals(1, told("onGoogleNotify").size());
        assertTrue(GoogleStore.purchaseList.isEmpty());
    }

    @Test
    public void beforeSetupPurchaseShowsTheDialog() {
        // Imitates setup not yet finished. No purchase screen starts, and a dialog beginning
        // "GooglePlay" is shown instead.
        GoogleStore.iap_is_ok = false;
        GoogleStore.purchase("a", "o1");
        assertNull(shadowOf(q2).getNextStartedActivityForResult());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GooglePlay"));
    }

    @Test
    public void consumeTellsConsumeOkAndReportsTheNextPending() throws Exception {
        String a = json("a", "o1", "t1"), b = json("b", "o2", "t2");
        service.addOwned(a, sign(a));
        service.addOwned(b, sign(b));
        GoogleStore.queryInventory();
        GoogleStore.consume("o1", "a");
        // consumeAsync posts its answer, so the looper must be idled before reading the notes.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> notes = told("onGoogleNotify");
        // The consume note [101,"a",""] is followed by b's purchase, the next one still pending.
        assertEquals("[101,\"a\",\"\"]", notes.get(notes.size() - 2));
        assertEquals(b, lastTold("onGoogleNotify").getString(1));
        // An empty order id still consumes b, which leaves no pending purchase.
        GoogleStore.consume("", "b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[101,\"b\",\"\"]", lastTold("onGoogleNotify").toString());
        assertTrue(GoogleStore.purchaseList.isEmpty());
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesOnNextResume() throws Exception {
        String a = json("a", "o1", "t1");
        service.addOwned(a, sign(a));
        // The receiver only sets the flag; the query waits for the resume below.
        q2.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals(a, lastTold("onGoogleNotify").getString(1));
        assertEquals(1, GoogleStore.purchaseList.size());
    }

    @Test
    public void queryErrorShowsErrorDialog() throws Exception {
        // The owned purchase's signature does not match its data, so the query forced on resume
        // fails verification.
        service.addOwned(json("a", "o1", "t1"), sign("other"));
        GoogleStore.setHasRedemption(true);
        controller.pause().resume();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(GoogleStore.purchaseList.isEmpty());
    }

    @Test
    public void destroyTwiceUnregistersOnce() {
        // Destroying the activity runs GoogleStore.destroy through Q2.onDestroy, which drops the
        // helper.
        controller.destroy();
        assertNull(GoogleStore.mHelper);
        // A second destroy must not throw. A later broadcast must not reach the receiver, so the
        // flag stays false.
        GoogleStore.destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoogleStore.hasRedemption);
    }
}
