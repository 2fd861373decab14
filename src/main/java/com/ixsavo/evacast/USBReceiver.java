/*
 * Turns USB and power broadcasts into the one connection flag on the owning MainActivity. Each
 * recognised action overwrites the flag, so the last broadcast received decides its value. Any
 * other action leaves the flag as it was but is still logged.
 */
package com.ixsavo.evacast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Keeps main.isUSBConnectedBoolean, which usbEnable2Project reads, true while a USB cable is
 * attached. Registered by MainActivity.onCreate on USBFilter.
 */
public class USBReceiver extends BroadcastReceiver {
    MainActivity main;

    public USBReceiver(MainActivity mainactivity) {
        super();
        this.main = mainactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "android.hardware.usb.action.USB_STATE":
                // The extra defaults to false, so a USB_STATE broadcast without "connected" reads
                // as unplugged.
                main.isUSBConnectedBoolean = intent.getBooleanExtra("connected", false);
                break;
            // TAGIN is handled like power connected and sets the flag to true.
            case MainActivity.TAGIN:
            case Intent.ACTION_POWER_CONNECTED:
                main.isUSBConnectedBoolean = true;
                break;
            case MainActivity.TAGOUT:
            case Intent.ACTION_POWER_DISCONNECTED:
                main.isUSBConnectedBoolean = false;
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // Only a USB plug counts. For example, EXTRA_PLUGGED equal to BATTERY_PLUGGED_AC
                // gives false, and so does a missing extra, which defaults to 0.
                main.isUSBConnectedBoolean = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                        == BatteryManager.BATTERY_PLUGGED_USB;
                break;
        }
        Log.d("abc", "usb " + action + " " + main.isUSBConnectedBoolean);
    }
}
