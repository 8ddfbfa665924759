package com.hn.TigoSafety.butonpanico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by GeoPollingService for screen on, screen off and user present; it only logs them.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScreenReceiver", "action: " + intent.getAction());
    }
}
