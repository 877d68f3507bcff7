/*
 * Starts the game's platform services when the activity is created and keeps them in step with it.
 * GoogleStore follows create, resume, activity results and destroy, while QJavaSDK only gets its
 * setup and activity results.
 */
package com.privolin.game.q2;

import android.content.Intent;
import android.os.Bundle;

import com.privolin.game.utils.sdk.GoogleStore;
import com.privolin.game.utils.sdk.QJavaSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: sets up the platform SDK and Google Play billing and forwards its lifecycle
 * to them.
 */
public class Q2 extends Cocos2dxActivity {
    /**
     * Set in onCreate. QYLTSDK posts every account answer to the GL thread through this field, so
     * it must be set before any account call is made.
     */
    public static Q2 instance = null;

    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        QJavaSDK.defaultQJavaSDK().initialized(this);
        GoogleStore.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        GoogleStore.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receive every result, whatever its request code. Play's purchase screen answers
        // here under GoogleStore.RC_REQUEST, as GoogleStoreTest shows.
        GoogleStore.onActivityResult(this, requestCode, resultCode, data);
        QJavaSDK.defaultQJavaSDK().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        GoogleStore.destroy();
        super.onDestroy();
    }
}
