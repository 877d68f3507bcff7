package com.youlongteng.dragonsdk;

import android.content.Context;
import android.os.Bundle;

import com.youlongteng.sdk.Util;
import com.youlongteng.sdk.pojo.InitParam;

import java.util.Random;
import java.util.UUID;

/**
 * Plain stand-in for the platform's account and payment SDK (its service is not rebuilt here).
 * Sign-in and bind answer with a guest account it makes; payment takes the order and completes
 * nothing (unpaid); exit answers yes. Each call is logged with what it got.
 */
public class DragonSDK {
    private static DragonSDK instance = null;

    /** code 0 is success (for exit: yes); data holds the account after sign-in or bind. */
    public interface Callback {
        void onResult(int code, Bundle data);
    }

    public static DragonSDK getInstance() {
        if (instance == null) {
            instance = new DragonSDK();
        }
        return instance;
    }

    public void init(Context context, InitParam param) {
        Util.log("init " + param);
    }

    public void initTrueOnCreate(Context context, InitParam param) {
        Util.log("initTrueOnCreate " + param);
    }

    public void login(Context context, Callback callback) {
        Util.log("login");
        callback.onResult(0, guestAccount());
    }

    public void bindUser(Context context, Callback callback) {
        Util.log("bindUser");
        callback.onResult(0, guestAccount());
    }

    private static Bundle guestAccount() {
        Bundle account = new Bundle();
        account.putString("openid", UUID.randomUUID().toString());
        account.putString("token", UUID.randomUUID().toString());
        account.putLong("uid", 1 + new Random().nextInt(Integer.MAX_VALUE));
        account.putLong("time", System.currentTimeMillis() / 1000);
        return account;
    }

    public void logout(Context context) {
        Util.log("logout");
    }

    public void pay(Context context, int uid, String orderId, String productId, String title, float amount, String callbackInfo) {
        Util.log("pay uid=" + uid + " order=" + orderId + " product=" + productId + " title=" + title
                + " amount=" + amount + " info=" + callbackInfo);
    }

    public void createRole(Context context, String zoneId, String roleId, String roleName) {
        Util.log("createRole zone=" + zoneId + " role=" + roleId + " name=" + roleName);
    }

    public void userCenter(Context context) {
        Util.log("userCenter");
    }

    public void exit(Context context, Callback callback) {
        Util.log("exit");
        callback.onResult(0, new Bundle());
    }
}
