/*
 * Reacts to connectivity-change broadcasts while the app is in the foreground by reading the Wi-Fi
 * state, then the mobile state, and showing one toast: network failed, Wi-Fi connected, or mobile
 * data connected. Broadcasts with another action, or arriving while the app is in the background,
 * show nothing.
 */
package com.cynonex.weiju;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;

/**
 * 网络状态改变时的处理类
 * 
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStatusReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger2.debug(TAG, "network status changed.");
            if (ActivityHelper.isInBackground(context) == false) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Both flags start false, so a device reporting neither network type, or neither
                // as CONNECTED, ends in the failure toast.
                boolean networkAvailable = false;
                boolean wifiEnabled = false;
                NetworkInfo.State state = null;
                // getNetworkInfo returns null when the device has no network of that type, hence
                // the check before reading its state.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                    state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        networkAvailable = true;
                        wifiEnabled = true;
                    }
                }
                // Mobile is checked only when Wi-Fi is not connected. When both report CONNECTED,
                // wifiEnabled stays true and the Wi-Fi toast is shown.
                if (!wifiEnabled && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    // Example: Wi-Fi DISCONNECTED and mobile CONNECTED leave networkAvailable true
                    // and wifiEnabled false, so the mobile-data toast is shown.
                    state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        networkAvailable = true;
                        wifiEnabled = false;
                    }
                }

                // A state such as CONNECTING counts as unavailable, since only CONNECTED sets the
                // flags.
                if (networkAvailable == false) {
                    ToastUtils.show(context, R.string.common_network_failed);
                } else {
                    if (wifiEnabled) {
                        ToastUtils.show(context, R.string.common_network_wifi_ok);
                    } else {
                        ToastUtils.show(context, R.string.common_network_gprs_ok);
                    }
                }

            }
        }

    }
}
