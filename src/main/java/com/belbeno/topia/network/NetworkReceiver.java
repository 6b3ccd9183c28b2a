/*
 * On every broadcast, whatever its action, asks ConnectivityManager for the active network and
 * calls exactly one of the two hooks, so a subclass never sees both or neither for one broadcast.
 */
package com.belbeno.topia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its subclass whether the network is up on each connectivity broadcast.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as off, as does a
        // network that exists but is not yet connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            onNetworkOn();
        } else {
            onNetworkOff();
        }
    }

    protected abstract void onNetworkOn();

    protected abstract void onNetworkOff();
}
