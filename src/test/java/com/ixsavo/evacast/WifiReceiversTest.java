/*
 * Feeds fake Wi-Fi scans to MainActivity and checks how its receivers react. In these tests, SSIDs
 * such as "EVAS_A1" count as dongles and "HomeAP" does not. No dongle sends the user straight to
 * the dongle page. One dongle asks for its password, then saves and enables the network. Several
 * dongles ask the user to pick one first. The scan receiver is unregistered once a page is opened.
 * The Wi-Fi Direct receiver lives from launch until destroy.
 */
package com.ixsavo.evacast;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WifiReceiversTest extends AppTest {

    /** Launches the app and hands it a scan with these SSIDs. */
    static MainActivity scan(String... ssids) throws Exception {
        MainActivity a = launch().get();
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412));
        }
        shadowOf(a.wifi).setScanResults(results);
        a.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(1);
        return a;
    }

    /**
     * Matches by identity against every receiver registered on the application.
     */
    static boolean registered(Object receiver) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == receiver) return true;
        }
        return false;
    }

    @Test
    public void noDongleOpensTheDonglesPageAndStopsListening() throws Exception {
        // With no dongle in the scan, the dongle page opens in WebViewHelper and the scan receiver
        // is no longer registered.
        MainActivity a = scan("HomeAP");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), next.getComponent().getClassName());
        assertEquals("http://192.168.203.1", next.getStringExtra("webLink"));
        assertFalse(registered(a.receiver));
    }

    @Test
    public void oneDongleAsksItsPasswordThenJoinsItAndOpensItsPage() throws Exception {
        MainActivity a = scan("HomeAP", "EVAS_A1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("EVAS_A1", shadowOf(ask).getMessage().toString());
        EditText et = (EditText) shadowOf(ask).getView();
        // The password field keeps 1, 2 and X but drops A, which leaves "12X".
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_X}) {
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("12X", et.getText().toString());
        // Confirming saves the network with its SSID and key in quotes, enables it with the second
        // flag true, and opens the dongle page.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        WifiConfiguration saved = a.wifi.getConfiguredNetworks().get(0);
        assertEquals("\"EVAS_A1\"", saved.SSID);
        assertEquals("\"12X\"", saved.preSharedKey);
        assertEquals(Pair.create(saved.networkId, true), shadowOf(a.wifi).getLastEnabledNetwork());
        assertEquals("http://192.168.203.1", shadowOf(a).getNextStartedActivity().getStringExtra("webLink"));
        assertFalse(registered(a.receiver));
    }

    @Test
    public void severalDonglesLetTheUserPickOneBeforeAnythingIsSaved() throws Exception {
        // Two dongles bring up a list. Picking index 1 opens the password prompt for "EVAS_B2",
        // and nothing is saved until that prompt is confirmed.
        MainActivity a = scan("EVAS_A1", "EVAS_B2");
        assertTrue(a.wifi.getConfiguredNetworks().isEmpty());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(1);
        assertEquals("EVAS_B2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(a.wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void wifiDirectConnectionChangeReachesTheReceiverAndTheActivityStays() throws Exception {
        ActivityController<MainActivity> app = launch();
        MainActivity a = app.get();
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        assertTrue(registered(a.wifiP2pScanerReceiver));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(changed));
        a.sendBroadcast(changed);
        idle(1);
        assertFalse(a.isFinishing());
        app.destroy();
        assertFalse(registered(a.wifiP2pScanerReceiver));
    }
}
