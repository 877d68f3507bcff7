package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's helper: a property is the app's manifest meta-data of that
 * name, null when absent.
 */
public class Cocos2dxHelper {
    public static String getProperty(String name) {
        Context context = Cocos2dxActivity.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
