/*
 * The library receiver calls the IabBroadcastListener it was given; this one sets GoogleStore's
 * redemption flag directly.
 */
package com.android.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privolin.game.utils.sdk.GoogleStore;

/**
 * Stand-in for the Play billing helper library's receiver: when Play says the purchases changed,
 * the next GoogleStore.onResume() queries the inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleStore.setHasRedemption(true);
    }
}
