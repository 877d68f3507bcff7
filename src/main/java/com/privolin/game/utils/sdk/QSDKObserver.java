/*
 * QYLTSDK reaches the scripts through the shared instance. Each public method passes its arguments
 * through tell unchanged and in order.
 */
package com.privolin.game.utils.sdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;

import java.util.Arrays;

/**
 * Hands every answer for the game to its scripts: the global script function named after the
 * method, with the arguments as one JSON array. Called on the GL thread.
 */
public class QSDKObserver {
    private static QSDKObserver sharedQSDKObserver = null;

    public static QSDKObserver sharedQSDKObserver() {
        if (sharedQSDKObserver == null) {
            sharedQSDKObserver = new QSDKObserver();
        }
        return sharedQSDKObserver;
    }

    /**
     * For example, onAccountNotify("login", 0) sends the text ["login",0] to the script function
     * onAccountNotify. Numbers stay numbers and strings are quoted.
     */
    private static void tell(String function, Object... args) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, new JSONArray(Arrays.asList(args)).toString());
    }

    public void onGoogleNotify(int code, String data, String signature) {
        tell("onGoogleNotify", code, data, signature);
    }

    /**
     * productIds and prices arrive already joined with ';'. In GoogleStoreTest, code 0 comes with
     * "a;b" and "p_a;p_b".
     */
    public void returnProductPrice(int code, String productIds, String prices, String message) {
        tell("returnProductPrice", code, productIds, prices, message);
    }

    /**
     * A sign-in, bind or sign-out answer; on success the game reads the account through QJavaSDK.
     */
    public void onAccountNotify(String event, int code) {
        tell("onAccountNotify", event, code);
    }
}
