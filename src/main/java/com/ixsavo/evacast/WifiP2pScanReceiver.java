/*
 * Receives Wi-Fi P2P broadcasts and acts only on connection changes, sending BACK key-down events
 * to the supplied activity. Two BACK events go out on every connection change. A third follows
 * only when a manager was given and the broadcast reports a connected network. The activity-only
 * constructor leaves the manager null, so that path stops after the first two. State, peer and
 * this-device changes are ignored.
 */
package com.ixsavo.evacast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.view.KeyEvent;

public class WifiP2pScanReceiver extends BroadcastReceiver {

    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private Activity activity;
    NetworkInfo networkInfo;

    public WifiP2pScanReceiver(WifiP2pManager wifiManager, WifiP2pManager.Channel channel, Activity activty) {
        super();
        this.wifiP2pManager = wifiManager;
        this.channel = channel;
        this.activity = activty;
    }

    public WifiP2pScanReceiver(Activity activty) {
        super();
        this.activity = activty;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A switch on a String throws NullPointerException if the intent carries no action.
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                break;
            }
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION: {
                break;
            }
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                //Handle the push back to MainActivity
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Both events go out on every connection change, before any check of the manager
                // or network state.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Objects built with the activity-only constructor stop here.
                if (wifiP2pManager == null) {
                    return;
                }
                try {
                    // Null when the broadcast has no network info, in which case no third event is
                    // sent.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // The third BACK is sent only when the P2P link is up.
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    } else if (networkInfo != null && !networkInfo.isConnected()) {
                    }
                } catch (Exception e) {
                    // Any failure reading the extra is logged and not rethrown, so the receiver
                    // returns normally.
                    Log.e("DEBUG",
                            "exception", e);
                }
                break;
            }
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {
                break;
            }
        }
    }
}
