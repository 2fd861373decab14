package com.ixsavo.evacast;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * the global variable to pass between activity
 * and among all function
 */

// class global variables used for data transfer
public class gv {
    public static WifiP2pDevice deviceChosen;
    public static int deviceChosenIdx;
    public static String pwd = "";
    public static String ssid = "";
    public static String logoNameStart = "EVAS";

}
