package com.youlongteng.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.youlongteng.sdk.pojo.InitParam;

import java.io.IOException;

/**
 * Stand-in for the platform SDK's utilities: init parameters come from the app's manifest
 * meta-data, and the SDK's log can be switched on.
 */
public class Util {
    private static boolean sLog = false;

    public static void loadInitParams(Context context, InitParam param) throws IOException {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    param.setProperty(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static void setlog(boolean log) {
        sLog = log;
    }

    public static void log(String msg) {
        if (sLog) Log.i("DragonSDK", msg);
    }
}
