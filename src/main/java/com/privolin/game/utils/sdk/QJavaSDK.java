/*
 * A lazily created singleton that holds the platform SDK bridge. initialized stores the context,
 * loads the init parameters and starts DragonSDK. The first login or binduser call fixes the
 * platform code and may pick a JavaSDKInterface implementation, and the other static methods
 * delegate to it.
 */
package com.privolin.game.utils.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.youlongteng.dragonsdk.DragonSDK;
import com.youlongteng.sdk.Util;
import com.youlongteng.sdk.pojo.InitParam;

import java.io.IOException;

public class QJavaSDK {

	public static final String CNY="CNY";

	public static Context pContext=null;

	/**
	 * Makes init take effect once, so platform codes passed by later login or binduser calls are
	 * ignored.
	 */
	private static boolean hasInit = false;

	public static JavaSDKInterface pJavaSDKInterface;

	public static final String TAG="QJAVASDK";

	/**
	 * Platform code recorded by the first init call.
	 */
	public static int pPlatform = 0;

	private static QJavaSDK sharedQJavaSDK=null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static QJavaSDK defaultQJavaSDK() {
		if (sharedQJavaSDK == null) {
			sharedQJavaSDK = new QJavaSDK();
		}
		return sharedQJavaSDK;
	}

	/**
	 * 初始化所有SDK
	 * @param context
	 */
	public void initialized(Context context){
		pContext=context;
		InitParam param = new InitParam();
		try {
			// An IOException is only printed, and SDK init still runs with whatever param holds.
			Util.loadInitParams(pContext, param);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DragonSDK.getInstance().init(pContext, param);
		DragonSDK.getInstance().initTrueOnCreate(pContext,param);
        Util.setlog(true);
	}

	public static Context getContext() {
		return pContext;
	}

	/**
	 * The switch has only a default branch, so this does nothing for any platform.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (pPlatform) {
			default:
				break;
		}
	}

	/**
	 * Codes 10, 11 and 15 are accepted but leave pJavaSDKInterface null, 12 selects QYLTSDK, and
	 * any other code is logged; hasInit is set in every case.
	 */
	private static void init(int platform){
		if(!hasInit){
			pPlatform = platform;
			switch (platform) {
				case 10:
				case 11:
				case 15:
					break;
				case 12:
					pJavaSDKInterface=new QYLTSDK();
					break;
				default:
					Log.e(TAG,platform+"platform was not supported");
			}
			hasInit = true;
		}

	}

	public static void login(int platform){
		init(platform);
		// An unsupported or unimplemented platform makes login do nothing.
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.login();
		}
	}

	/**
	 * Unlike login and binduser, the remaining delegates don't check for null, so they need an
	 * earlier login or binduser with code 12.
	 */
	public static void logout(){
		pJavaSDKInterface.logout();
	}

	public static  String getOpenId(){
		return pJavaSDKInterface.getOpenId();
	}

	public static  String getAccessToken(){
		return pJavaSDKInterface.getAccessToken();
	}

	public static  long getUid(){
		return pJavaSDKInterface.getUid();
	}

	public static  long getTime(){
		return pJavaSDKInterface.getTime();
	}

	public static String getUdid() {
		return pJavaSDKInterface.getUdid();
	}

	public static  void pay(int uid, String orderId, String productId, String productName, float cash, String desc){
		pJavaSDKInterface.pay(uid, orderId, productId, productName, cash, desc);
	}

	public static  void createRole(int roleId, String roleName){
		// Zone id is passed as "0" and the numeric role id as a string.
		pJavaSDKInterface.createRole("0", Integer.toString(roleId), roleName);
	}

	public static  void binduser(int platform){
		init(platform);
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.binduser();
		}
	}

	public static void usercenter() {
		pJavaSDKInterface.usercenter();
	}

	public static String getCurrency() {
		return pJavaSDKInterface.getCurrency();
	}

	public static void exitGame() {
		pJavaSDKInterface.exitGame();
	}

	/**
	 * Contract a platform implementation provides; pay's parameters are renamed relative to the
	 * static pay wrapper but passed in the same order.
	 */
	public static interface JavaSDKInterface{
		void login();
		void logout();
		String getOpenId();
		String getAccessToken();
		long getUid();
		long getTime();
		String getUdid();
		void pay(int uid, String orderId, String partid, String title, float amount, String callback_info);
		void createRole(String zoneId, String roleId, String roleName);
		void binduser();
		void usercenter();
		String getCurrency();
		void exitGame();
	}
}
