/*
 * Each QJavaSDK interface call maps onto one DragonSDK call made with QJavaSDK's context. Only
 * login, bind and exit wait for an answer, and only login, bind and logout change the kept
 * account.
 */
package com.privolin.game.utils.sdk;

import android.os.Bundle;
import android.provider.Settings;

import com.privolin.game.q2.Q2;
import com.youlongteng.dragonsdk.DragonSDK;

/**
 * Platform 12: account and payment through DragonSDK. The signed-in account is kept here, and
 * every account answer reaches the game through QSDKObserver on the GL thread.
 */
public class QYLTSDK implements QJavaSDK.JavaSDKInterface {

	/**
	 * The four account fields hold empty or zero until a successful login or bind, and again after
	 * logout.
	 */
	private String openId = "";

	private String accessToken = "";

	private long uid = 0;

	private long time = 0;

	private static void notifyAccount(final String event, final int code) {
		// The answer is posted rather than run here, so the game hears it on the GL thread and not
		// on whatever thread the SDK answered from.
		Q2.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				QSDKObserver.sharedQSDKObserver().onAccountNotify(event, code);
			}
		});
	}

	/**
	 * Keeps the account of a successful answer; a failed one keeps nothing. Either way the game is told.
	 */
	private DragonSDK.Callback accountCallback(final String event) {
		return new DragonSDK.Callback() {
			@Override
			public void onResult(int code, Bundle data) {
				// Only code 0 counts as success. The bundle keys openid, token, uid and time are
				// read only then, so a failed answer leaves the previous account as it was.
				if (code == 0) {
					openId = data.getString("openid");
					accessToken = data.getString("token");
					uid = data.getLong("uid");
					time = data.getLong("time");
				}
				notifyAccount(event, code);
			}
		};
	}

	@Override
	public void login() {
		DragonSDK.getInstance().login(QJavaSDK.getContext(), accountCallback("login"));
	}

	@Override
	public void binduser() {
		DragonSDK.getInstance().bindUser(QJavaSDK.getContext(), accountCallback("binduser"));
	}

	@Override
	public void logout() {
		DragonSDK.getInstance().logout(QJavaSDK.getContext());
		// Logout takes no callback, so the account is cleared and the game is told code 0 at once,
		// whatever the SDK does.
		openId = "";
		accessToken = "";
		uid = 0;
		time = 0;
		notifyAccount("logout", 0);
	}

	@Override
	public String getOpenId() {
		return openId;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public long getUid() {
		return uid;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public String getUdid() {
		// Read from the device's Android ID setting on every call, not kept with the account.
		return Settings.Secure.getString(QJavaSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public void pay(int uid, String orderId, String partid, String title, float amount, String callback_info) {
		// Nothing comes back from this call, so this class never learns whether the payment went
		// through.
		DragonSDK.getInstance().pay(QJavaSDK.getContext(), uid, orderId, partid, title, amount, callback_info);
	}

	@Override
	public void createRole(String zoneId, String roleId, String roleName) {
		DragonSDK.getInstance().createRole(QJavaSDK.getContext(), zoneId, roleId, roleName);
	}

	@Override
	public void usercenter() {
		DragonSDK.getInstance().userCenter(QJavaSDK.getContext());
	}

	@Override
	public String getCurrency() {
		return QJavaSDK.CNY;
	}

	@Override
	public void exitGame() {
		DragonSDK.getInstance().exit(QJavaSDK.getContext(), new DragonSDK.Callback() {
			@Override
			public void onResult(int code, Bundle data) {
				if (code == 0) {
					// Any other code leaves the game running.
					Q2.instance.finish();
				}
			}
		});
	}
}
