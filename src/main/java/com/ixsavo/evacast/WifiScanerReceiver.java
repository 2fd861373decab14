/*
 * Handles Wi-Fi scan results by keeping SSIDs that contain gv.logoNameStart. With no match it
 * opens WebViewHelper on a fixed local link and unregisters main.receiver. With one match it asks
 * MainActivity for a password. With several it shows a picker whose choice does the same. It then
 * switches to a saved network whose SSID matches dongleChosen and finally tells MainActivity to
 * hide the search button.
 */
package com.ixsavo.evacast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiScanerReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiscanReceiver";
    /**
     * Rebuilt on every broadcast; the picker dialog indexes into it by position.
     */
    ArrayList<String> dongleName = new ArrayList<>();
    /**
     * Kept between broadcasts, so the saved-network loop may see a choice from an earlier scan.
     */
    String dongleChosen;
    WifiConfiguration wc;
    MainActivity main;
    Context appContext;

    public WifiScanerReceiver(MainActivity mainactivity, Context context) {
        super();
        this.main = mainactivity;
        this.appContext = context;
    }

    public void onReceive(Context c, Intent intent) {
        int dongleNum = 0;
        // Cleared first so names from earlier scans do not pile up.
        dongleName.clear();
        List<ScanResult> mScanResults = main.wifi.getScanResults();
        for (ScanResult mresult : mScanResults) {
            // A substring match, so with prefix "EVAS" both "EVAS01" and "MY-EVAS" are kept.
            if (mresult.SSID.contains(gv.logoNameStart)) {
                dongleNum++;
                dongleName.add(mresult.SSID);
            }
        }

        if (dongleNum == 0) {
            Log.d("abc", "i am in receiver dongle 0");
            Intent intent1 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("webLink", "http://192.168.203.1");
            intent1.putExtras(bundle);
            intent1.setClass(appContext, WebViewHelper.class);
            main.startActivity(intent1);
            // Stops further scan broadcasts to main.receiver once the web page has been opened.
            main.unregisterReceiver(main.receiver);
        } else if (dongleNum == 1) {
            dongleChosen = dongleName.get(0);
            main.tellMainHandler(MainActivity.INPUT_PASSWORD, dongleChosen);
        } else if (dongleNum > 1) {
            // show() returns at once; a later pick only notifies MainActivity, while the loop
            // below runs now with the current dongleChosen.
            new AlertDialog.Builder(appContext)
                    .setItems(dongleName.toArray(new String[dongleName.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dongleChosen = dongleName.get(which);
                            main.tellMainHandler(MainActivity.INPUT_PASSWORD, dongleChosen);
                        }
                    }).show();

        }
        // connect the selected dongle with corresponding password
        for (WifiConfiguration wf : main.wifi.getConfiguredNetworks()) {
            // Saved configurations keep SSIDs in double quotes, so "EVAS01" is compared as
            // "\"EVAS01\""; entries with a null SSID are skipped.
            if (wf.SSID != null && wf.SSID.equals("\"" + dongleChosen + "\"")) {
                main.wifi.disconnect();
                // Passing true connects to this network and disables the other saved ones;
                // disconnect and reconnect around it force the switch.
                main.wifi.enableNetwork(wf.networkId, true);
                main.wifi.reconnect();
                break;
            }
        }
        // Runs in every branch, including after the web page was opened.
        main.tellMainHandler(MainActivity.HIDE_SEARCH_IBTN, "");
    }
}
