/*
 * Reports connectivity to the game as a networkState notice each time this broadcast arrives.
 */
package com.rallalia.ludocafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.ReturnMsgType;

/** Tells the game whether the network is connected, on each connectivity change. */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getActiveNetworkInfo returns null when no network is active; that counts as not
        // connected instead of failing.
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        JavaBridge.sendNormal(ReturnMsgType.NETWORK_STATE, "connected", info != null && info.isConnected());
    }
}
