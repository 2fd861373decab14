/*
 * Runs the launcher screen's intro sequence and its buttons. A cover image fades out, then four
 * button rows fade in, then a finger hint sits over a gray filter until the user taps it, after
 * which the buttons are re-enabled and Wi-Fi is offered. Each UI step goes through the static
 * mainHandler as an integer code sent by tellMainHandler, so every animation's end posts the next
 * code. The buttons open screen-mirroring settings, developer settings with a draggable overlay
 * for USB projection, or locale-dependent pages in WebViewHelper. Wi-Fi scan, Wi-Fi P2P and
 * USB/power receivers are registered in onCreate, and STATE plus floatingView1 carry the
 * USB-settings round trip across onStart and onStop.
 */
package com.ixsavo.evacast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes dispatched by mainHandler's switch; they double as values of STATE, where
     * USB_ENABLE and NOTHING_TO_DO mark whether the user was sent to developer settings.
     */
    public static final int CONNECT_PROGRESS = 1001;
    public static final int SHOW_SEARCH_IBTN = 1002;
    public static final int HIDE_SEARCH_IBTN = 1003;
    public static final int SHOW_COVER = 1004;
    public static final int SETTING_PAGE_TIMEOUT = 1005;
    public static final int INPUT_PASSWORD = 1006;
    public static final int CALL_WEBVIEW = 1007;
    public static final int USB_ENABLE = 1008;
    public static final int NOTHING_TO_DO = 1009;
    public static final int USB_REGISTER_CONTROL = 1010;
    public static final int WIFI_SETTING = 1011;
    public static final int BUTTON_COLLECTION = 1012;
    public static final int REMOVE_FLOATING_VIEW = 1013;
    public static final int SHOW_FLOATING_VIEW = 1014;
    public static final int FLOATINGVIEW_BRINGTOFRONT = 1015;
    public static final int FINGER_DIRECTION = 1016;
    public static final int REMOVE_FINGER_DIRECTION = 1017;
    public static boolean FINGER_DIRECTION_MODE = false;
    /**
     * Assigned in onCreate; both tellMainHandler overloads dereference it, so nothing may post a
     * code before onCreate has run.
     */
    public static Handler mainHandler;
    /**
     * Holds the most recent message built by tellMainHandler and is overwritten by every call.
     */
    public static Message ctlMsg;
    public static Animation anim;
    /**
     * Set to USB_ENABLE just before developer settings are opened and back to NOTHING_TO_DO once
     * the ADB setting has been checked; its initial value 0 matches neither, which onStart and
     * onStop treat as "not in the round trip".
     */
    public static int STATE;
    public static Boolean ORI_WIFI_STATE = false;
    public static ProgressDialog progressDialog;
    public static int WIFI_STATE_REC = 1000;
    public static ArrayList<String> appName = new ArrayList<String>();
    /**
     * USB attach and detach actions, added to USBFilter so USBReceiver hears them.
     */
    public static final String TAGIN = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String TAGOUT = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private final static String TAG = "WiFiDemo";
    /**
     * Sticky USB state action; isUSBConnected reads its last broadcast, and USBFilter also
     * subscribes to it.
     */
    private static final String TAGUSB = "android.hardware.usb.action.USB_STATE";
    /**
     * Shared by createFloatView, createFloatView1 and the handler; params keeps its x and y
     * between overlays, so a later overlay opens where the last one was dragged.
     */
    public static WindowManager wm;
    public static WindowManager.LayoutParams params;
    /**
     * Non-null from createFloatView until REMOVE_FLOATING_VIEW or a failed addView clears it;
     * lifecycle methods use null to mean no overlay is attached.
     */
    public static View floatingView1;
    public static Locale locale;
    /**
     * Only createFloatView1 assigns it; onStart, onStop and finish dismiss it in preference to
     * removing floatingView1.
     */
    private static PopupWindow mPopupWindow;
    WifiManager wifi;
    List<ScanResult> scanRlts = null;
    BroadcastReceiver receiver;
    IntentFilter USBFilter;
    USBReceiver USBreceiver;
    TextView text;
    WifiConfiguration wc;
    ImageButton ibtnApp, ibtnCover, ibtnEvasing, ibtnGKWire, ibtnMarket1, ibtnMarket2, ibtnMarket3, ibtnSettingDongle2Ap,ibtnNewVersion;
    LinearLayout llButtonCollect, llButtonCollect2, llButtonCollect3, llButtonCollect4, llScreenFilter;
    ImageView ivFinger;
    RelativeLayout rlMainLayout;
    WifiP2pManager.Channel channel;
    WifiP2pManager wifiP2p;
    WifiP2pScanReceiver wifiP2pScanerReceiver = null;
    private int mRouteCount = 0;

    /**
     * Checked first by usbEnable2Project; while false, that method only shows the "USB not
     * connected" dialog.
     */
    Boolean isUSBConnectedBoolean = false;
    // 偵測usb接上沒有

    IntentFilter intentFilter = new IntentFilter();

   /**
    * Binds the views, picks localized button images, hides the button rows behind the cover,
    * registers the three receivers, builds the handler, and posts SHOW_COVER to start the intro
    * chain.
    */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        rlMainLayout = findViewById(R.id.main_layout);
        llButtonCollect = findViewById(R.id.button_collect);
        llButtonCollect2 = findViewById(R.id.button_collect2);
        llButtonCollect3 = findViewById(R.id.button_collect3);
        llButtonCollect4 = findViewById(R.id.button_collect4);
        llScreenFilter = findViewById(R.id.screen_filter);
        ibtnCover = findViewById(R.id.ibtn_cover);
        ibtnEvasing = findViewById(R.id.ibtn_evasing);
        ibtnGKWire = findViewById(R.id.ibtn_gkwire);
        ibtnMarket1 = findViewById(R.id.ibtn_market1);
        ibtnMarket2 = findViewById(R.id.ibtn_market2);
        ibtnMarket3 = findViewById(R.id.ibtn_market3);
        ibtnNewVersion = findViewById(R.id.ibtn_new_version);
        ibtnSettingDongle2Ap = findViewById(R.id.ibtn_setting_dongle_2_ap);
        ibtnApp = findViewById(R.id.ibtn_app);
        // The locale is read from getLocales() on N and later, and from the deprecated field
        // before N. Its country code chooses the image set: a country of "TW" selects the _tc
        // drawables, "CN" the _sc ones, and anything else the _en ones.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0);
        }else{
            locale =getResources().getConfiguration().locale;
        }
        // btn設置
        if (locale.getCountry().contains("TW")) {
            ibtnMarket1.setImageResource(R.drawable.homepg_tc);
            ibtnMarket2.setImageResource(R.drawable.link02_tc);
            ibtnMarket3.setImageResource(R.drawable.link01_tc);
            ibtnApp.setImageResource(R.drawable.songapp_tc);
            ibtnNewVersion.setImageResource(R.drawable.newversion_tc);
        } else if (locale.getCountry().contains("CN")) {
            ibtnMarket1.setImageResource(R.drawable.homepg_sc);
            ibtnMarket2.setImageResource(R.drawable.link02_sc);
            ibtnMarket3.setImageResource(R.drawable.link01_sc);
            ibtnApp.setImageResource(R.drawable.songapp_sc);
            ibtnNewVersion.setImageResource(R.drawable.newversion_sc);
        } else {
            ibtnMarket1.setImageResource(R.drawable.homepg_en);
            ibtnMarket2.setImageResource(R.drawable.link02_en);
            ibtnMarket3.setImageResource(R.drawable.link01_en);
            ibtnApp.setImageResource(R.drawable.songapp_en);
            ibtnNewVersion.setImageResource(R.drawable.newversion_en);
        }
        // The cover stays on top and the rows stay invisible until the SHOW_COVER and
        // BUTTON_COLLECTION animations have run.
        ibtnCover.setVisibility(View.VISIBLE);
        llButtonCollect.setVisibility(View.INVISIBLE);
        llButtonCollect2.setVisibility(View.INVISIBLE);
        llButtonCollect3.setVisibility(View.INVISIBLE);
        llButtonCollect4.setVisibility(View.INVISIBLE);
        ibtnEvasing.setOnClickListener(this);
        ibtnGKWire.setOnClickListener(this);
        ibtnMarket1.setOnClickListener(this);
        ibtnMarket2.setOnClickListener(this);
        ibtnMarket3.setOnClickListener(this);
        ibtnSettingDongle2Ap.setOnClickListener(this);
        ibtnApp.setOnClickListener(this);
        // Tapping the gray filter is what ends the finger hint, through REMOVE_FINGER_DIRECTION.
        llScreenFilter.setOnClickListener(this);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // Uses the application context so the WifiManager is not tied to this activity instance.
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (receiver == null) receiver = new WifiScanerReceiver(MainActivity.this, this);
        // Scan results are delivered to WifiScanerReceiver; this registration is undone only by
        // the INPUT_PASSWORD case.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        wifiP2p = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Passing the main looper makes the P2P framework deliver its channel callbacks on the UI
        // thread.
        channel = wifiP2p.initialize(getApplicationContext(), getMainLooper(), null);
        // receiver 註冊
        if (wifiP2pScanerReceiver == null)
            wifiP2pScanerReceiver = new WifiP2pScanReceiver(wifiP2p, channel, MainActivity.this);
        registerReceiver(wifiP2pScanerReceiver, intentFilter);

        // 設定 USB動態註冊
        USBFilter = new IntentFilter();
        USBFilter.addAction(TAGIN);
        USBFilter.addAction(TAGOUT);
        USBFilter.addAction(TAGUSB);
        USBFilter.addAction(TAGIN);
        // Battery and power-plug broadcasts also reach USBReceiver through the same filter.
        USBFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        USBFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        USBFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        USBreceiver = new USBReceiver(this);
        this.registerReceiver(USBreceiver, USBFilter);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so every case below may touch views. The chains are SHOW_COVER →
        // BUTTON_COLLECTION → FINGER_DIRECTION, then a tap → REMOVE_FINGER_DIRECTION →
        // WIFI_SETTING, and INPUT_PASSWORD → CONNECT_PROGRESS → CALL_WEBVIEW.
        mainHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Opens WebViewHelper on a fixed local-network page, passed under the
                    // "webLink" extra as the other page launches do.
                    case CALL_WEBVIEW:
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("webLink", "http://192.168.203.1");
                        intent.putExtras(b);
                        intent.setClass(MainActivity.this, WebViewHelper.class);
                        startActivity(intent);
                        break;
                    // Builds a WPA-PSK network from gv.ssid and gv.pwd, allowing both TKIP and
                    // CCMP ciphers. Both values are wrapped in double quotes because
                    // WifiConfiguration takes quoted strings as a literal SSID and passphrase: an
                    // SSID of abc becomes "abc" with the quotes.
                    case CONNECT_PROGRESS:
                        // 做instance
                        wc = new WifiConfiguration();
                        wc.SSID = "\"" + gv.ssid + "\"";
                        wc.preSharedKey = "\"" + gv.pwd + "\"";
                        wc.hiddenSSID = true;
                        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        // for CCMP
                        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        wc.status = WifiConfiguration.Status.ENABLED;
                        // addNetwork returns the new network id, or -1 on failure, and
                        // enableNetwork with true disables other networks so the device joins this
                        // one. CALL_WEBVIEW is posted right away, without waiting for the
                        // connection to complete.
                        wifi.enableNetwork(wifi.addNetwork(wc), true);
                        wifi.saveConfiguration();
                        wifi.reconnect();
                        tellMainHandler(CALL_WEBVIEW);
                        break;
                    // Fades the cover out; setFillAfter keeps the final transparent frame until
                    // the view is removed in onAnimationEnd.
                    case SHOW_COVER:
                        ibtnCover.setVisibility(View.VISIBLE);
                        anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
                        ibtnCover.setAnimation(anim);
                        anim.setFillAfter(true);
                        anim.startNow();
                        // The listener is attached after startNow but still gets onAnimationEnd,
                        // because the animation advances on later drawing frames of this same
                        // thread.
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Removing the cover, rather than only hiding it, stops it from
                                // covering the buttons beneath.
                                ViewGroup parent = (ViewGroup) ibtnCover.getParent();
                                if (parent != null) {
                                    parent.removeView(ibtnCover);
                                }
                                tellMainHandler(BUTTON_COLLECTION);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    // Removes the dongle-setting button for good and locks five buttons until
                    // REMOVE_FINGER_DIRECTION unlocks them. One Animation instance drives all four
                    // rows, so they fade in together and a single end callback posts
                    // FINGER_DIRECTION.
                    case BUTTON_COLLECTION:
                        ViewGroup parent = (ViewGroup) ibtnSettingDongle2Ap.getParent();
                        if (parent != null) {
                            parent.removeView(ibtnSettingDongle2Ap);
                        }
                        anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
                        ibtnEvasing.setClickable(false);
                        ibtnApp.setClickable(false);
                        ibtnMarket1.setClickable(false);
                        ibtnMarket2.setClickable(false);
                        ibtnMarket3.setClickable(false);
                        llButtonCollect4.setAnimation(anim);
                        llButtonCollect3.setAnimation(anim);
                        llButtonCollect2.setAnimation(anim);
                        llButtonCollect.setAnimation(anim);
                        anim.setFillAfter(true);
                        anim.startNow();
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tellMainHandler(FINGER_DIRECTION);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                    // Connection-timeout dialog; its only button just closes it.
                    case SETTING_PAGE_TIMEOUT:
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.sorry)
                                .setIcon(R.drawable.alert)
                                .setMessage(R.string.cannotconnect)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        break;
                    // Expects message.obj to be the chosen SSID as a String. Unregistering the
                    // scan receiver first keeps new scan results from triggering this prompt
                    // again.
                    case INPUT_PASSWORD:
                        unregisterReceiver(receiver);
                        gv.ssid = (String) message.obj;

                        final EditText et = new EditText(MainActivity.this);
                        // Only the ten digits and an uppercase X can be typed, and
                        // TYPE_CLASS_PHONE asks for the phone keypad.
                        et.setKeyListener(new NumberKeyListener() {
                            @NonNull
                            @Override
                            protected char[] getAcceptedChars() {
                                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                        'X'};
                                return numberChars;
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_PHONE;
                            }
                        });
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.input_password)
                                .setMessage(gv.ssid)
                                .setView(et)
                                .setPositiveButton("OK" ,new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取得輸入值
                                        String input = et.getText().toString();
                                        // The text is taken as entered, empty or not, and the
                                        // connection attempt follows through CONNECT_PROGRESS.
                                        gv.pwd = input;
                                        tellMainHandler(CONNECT_PROGRESS);
                                    }
                                }).show();
                        break;
                    case WIFI_SETTING:
                        openWifi();
                        break;
                    case USB_ENABLE:
                        // Back from developer settings with ADB on: the same outcome as ADB
                        // already on.
                        usbEnable2Project(MainActivity.this);
                        break;
                    // The null check and reset make repeated removal requests harmless.
                    case REMOVE_FLOATING_VIEW:
                        if (floatingView1 != null) {
                            wm.removeView(floatingView1);
                            floatingView1 = null;
                        }
                        break;
                    // addView can throw when the overlay window type is not permitted;
                    // floatingView1 is then cleared so later removal steps skip it, and a centered
                    // toast explains what to enable.
                    case SHOW_FLOATING_VIEW:
                        try {
                            wm.addView(floatingView1, params);
                        } catch (Exception ignored) {
                            floatingView1 = null;
                            Toast mToast = Toast.makeText(getApplicationContext(), R.string.usb_enable_alert, Toast.LENGTH_LONG);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                        break;
                    // The one-second delay lets the settings screen come up before the overlay is
                    // raised.
                    case FLOATINGVIEW_BRINGTOFRONT:
                        // bring floatingview to front

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (floatingView1 != null) floatingView1.bringToFront();
                            }
                        }, 1000L);
                        Log.d("abc", "floating");
                        break;

                    // Places the hint from ibtnEvasing's laid-out bounds, which are real by now
                    // because the button rows have finished animating. stepY is the button's
                    // vertical midpoint: with top 100 and bottom 300 it is 200.
                    case FINGER_DIRECTION:
                        int left = ibtnEvasing.getLeft();
                        int right = ibtnEvasing.getRight();
                        int top = ibtnEvasing.getTop();
                        int bottom = ibtnEvasing.getBottom();
                        int stepY = (top + bottom) / 2;
                        ivFinger = new ImageView(MainActivity.this);
                        ivFinger.setLeft(left);
                        ivFinger.setTop((top + bottom) / 2);
                        if (locale.getCountry().contains("TW")) {
                            ivFinger.setImageResource(R.drawable.finger_tc);
                        } else if (locale.getCountry().contains("CN")) {
                            ivFinger.setImageResource(R.drawable.finger_sc);
                        } else {
                            ivFinger.setImageResource(R.drawable.finger_en);
                        }

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // The filter layer turns gray and fades in behind the finger image, which
                        // is added as its child.
                        llScreenFilter.setBackgroundResource(R.color.trans_gray);
                        llScreenFilter.addView(ivFinger, lp);
                        anim = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fade_in);
                        llScreenFilter.setAnimation(anim);
                        anim.setFillAfter(true);
                        anim.startNow();

                        // Slides the finger down by stepY and right by the button's left edge over
                        // three seconds, starting from its laid-out position.
                        ivFinger.animate().translationYBy(stepY).translationXBy(left).setDuration(3000);

                        break;

                    // Relies on FINGER_DIRECTION having created ivFinger. Both the finger and the
                    // whole filter layer leave the layout, so the hint appears once per activity
                    // instance. After that the buttons accept taps again and the Wi-Fi prompt
                    // follows.
                    case REMOVE_FINGER_DIRECTION:
                        ViewGroup parent1 = (ViewGroup) ivFinger.getParent();
                        if (parent1 != null) {
                            parent1.removeView(ivFinger);
                        }
                        ViewGroup parent2 = (ViewGroup) llScreenFilter.getParent();
                        if (parent2 != null) {
                            parent2.removeView(llScreenFilter);
                        }
                        ibtnEvasing.setClickable(true);
                        ibtnApp.setClickable(true);
                        ibtnMarket1.setClickable(true);
                        ibtnMarket2.setClickable(true);
                        ibtnMarket3.setClickable(true);
                        tellMainHandler(WIFI_SETTING);
                        break;
                }
            }
        };
        // 設定按鈕的消失點
        tellMainHandler(SHOW_COVER);
    }

    /**
     * Handles the return from developer settings. With STATE at USB_ENABLE, an ADB setting above
     * zero reruns usbEnable2Project, which now shows the wait dialog; a zero setting abandons the
     * round trip. Any popup or overlay is then cleared because this screen is visible again.
     */
    @Override
    protected void onStart() {
       Log.d("abc", "on Start");
        super.onStart();
        if (STATE == USB_ENABLE) {
            // The ADB key is read through Settings.Secure with a default of 0, so a missing value
            // counts as off.
            int value = Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            if (value > 0) {
                tellMainHandler(MainActivity.USB_ENABLE);
            } else {
                STATE = NOTHING_TO_DO;
            }
        }
        if(mPopupWindow !=null){
            mPopupWindow.dismiss();
        }else if (floatingView1 != null) {
            tellMainHandler(REMOVE_FLOATING_VIEW);
        }
    }

    @Override
    protected void onPause() {
        Log.d("abc", "on Pause");
        super.onPause();
    }

    /**
     * Outside the USB round trip, the overlay is removed at once. During it, the overlay must
     * survive while developer settings are in front, so it is only raised a second later.
     */
    @Override
    protected void onStop() {
        Log.d("abc", "onStop");
        super.onStop();
        if (STATE != USB_ENABLE) {
            if(mPopupWindow !=null){
                mPopupWindow.dismiss();
            }else if (floatingView1 != null) {
                wm.removeView(floatingView1);
                floatingView1 = null;
            }
        } else {
            tellMainHandler(FLOATINGVIEW_BRINGTOFRONT);
        }
    }

    /**
     * Unregisters the P2P and USB receivers registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        finish();
        unregisterReceiver(wifiP2pScanerReceiver);
        unregisterReceiver(USBreceiver);
    }
    /**
     * Goes through the overridden finish so the back key gets the exit slide and the overlay
     * cleanup.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Takes a pooled Message, sets the code and optional String payload, and queues it on the main
     * thread. Because it is static, receivers and other classes can drive this screen's steps.
     */
    public static void tellMainHandler(int c, String s) {
        ctlMsg = mainHandler.obtainMessage();
        ctlMsg.what = c;
        ctlMsg.obj = s;
        mainHandler.sendMessage(ctlMsg);
    }
    public static void tellMainHandler(int c) {
        ctlMsg = mainHandler.obtainMessage();
        ctlMsg.what = c;
        mainHandler.sendMessage(ctlMsg);
    }
    /**
     * Dispatches on view id. The marketing buttons re-read the locale on every tap, so a language
     * change made after launch still picks the matching link.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_evasing) {
            enableingWiFiDisplay();
        } else if (v.getId() == R.id.ibtn_gkwire) {
            usbEnable2Project(this);
        } else if (v.getId() == R.id.ibtn_setting_dongle_2_ap) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else if (v.getId() == R.id.ibtn_market1) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                locale = getResources().getConfiguration().getLocales().get(0);
            }else{
                locale =getResources().getConfiguration().locale;
            }
            if (locale.getCountry().contains("TW")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/twindex.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else if (locale.getCountry().contains("CN")) {
                System.out.print(locale.getCountry());
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/chindex.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/enindex.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ibtn_market2) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                locale = getResources().getConfiguration().getLocales().get(0);
            }else{
                locale =getResources().getConfiguration().locale;
            }
            if (locale.getCountry().contains("TW")) {
                String GL_LINE_ID = "vendor";
                String httpsUrl = "line://ti/p/~" + GL_LINE_ID;
                Intent lineUrl_intent = null;
                try {
                    lineUrl_intent = Intent.parseUri(httpsUrl, Intent.URI_INTENT_SCHEME);
                    startActivity(lineUrl_intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "line app not supported", Toast.LENGTH_LONG).show();
                }
            } else if (locale.getCountry().contains("CN")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "https://taobao-shop.vendor.example/");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + "service@vendor.example"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "mail app not supported", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.ibtn_market3) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                locale = getResources().getConfiguration().getLocales().get(0);
            }else{
                locale =getResources().getConfiguration().locale;
            }
            if (locale.getCountry().contains("TW")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "https://www.facebook.com/vendorpage/");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else if (locale.getCountry().contains("CN")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "https://mall.jd.com/index-000000.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "https://www.facebook.com/vendordistributor/");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ibtn_app) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                locale = getResources().getConfiguration().getLocales().get(0);
            }else{
                locale =getResources().getConfiguration().locale;
            }
            if (locale.getCountry().contains("TW")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/evaapp/twsing_apk.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else if (locale.getCountry().contains("CN")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/evaapp/cnsing_apk.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("webLink", "http://www.vendor.example/evaapp/ensing_apk.html");
                intent.putExtras(b);
                intent.setClass(MainActivity.this, WebViewHelper.class);
                startActivity(intent);
            }
        }else if (v.getId() == R.id.screen_filter) {
            tellMainHandler(REMOVE_FINGER_DIRECTION);
        }
    }
    /**
     * The exit animation is set right after super.finish, since overridePendingTransition applies
     * to the transition that was just started. Afterwards the popup or overlay is cleared so it
     * does not outlive the activity.
     */
    @Override
    public void finish() {
        // 当销毁activity的时候需要调用关闭窗口的方法。
        super.finish();
        overridePendingTransitionExit();
        if(mPopupWindow !=null){
            mPopupWindow.dismiss();
        }else if (floatingView1 != null) {
            tellMainHandler(REMOVE_FLOATING_VIEW);
        }
    }
    @Override
    public void startActivity(Intent i) {
        super.startActivity(i);
        overridePendingTransitionEnter();
    }
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Tries four display-casting screens in turn: the platform's wireless display settings, two
     * manufacturer-specific actions, then cast settings. A toast appears only when all of them are
     * missing. The manufacturer hint toasts are shown whichever screen opened, and they match
     * exact lowercase manufacturer strings only.
     */
    public void enableingWiFiDisplay() {
        try {
            startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
        } catch(ActivityNotFoundException ex1) {
            ex1.printStackTrace();
            try {
                startActivity(new Intent("com.samsung.wfd.launch_WFD_PICKER_DLG"));
            } catch(Exception ex2) {
                try {
                    startActivity(new Intent("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL"));
                } catch(Exception ex3) {
                    try {
                        startActivity(new Intent("android.settings.CAST_SETTINGS"));
                    } catch(Exception ex4) {
                        Toast.makeText(getApplicationContext(), "Device not supported",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        if (Build.MANUFACTURER.equals("oppo")) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.open_multiple_display_oppo, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (Build.MANUFACTURER.equals("sony")) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.open_multiple_display_sony, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (Build.MANUFACTURER.equals("huawei")) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.open_multiple_display_huawei, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    /**
     * Registering a null receiver returns the last sticky USB_STATE broadcast, whose "connected"
     * extra gives the cable state.
     */
    public static boolean isUSBConnected(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(TAGUSB));
        return intent.getExtras().getBoolean("connected");
    }

    /**
     * Has three outcomes. With no USB connection it shows a dialog. With USB and ADB both on, it
     * tells the user to wait and ends the round trip. With USB on and ADB off, it sets STATE to
     * USB_ENABLE and opens developer settings. Example: ADB at 0 leads to settings; when the user
     * comes back with ADB at 1, onStart posts USB_ENABLE and the wait dialog appears.
     */
    public void usbEnable2Project(Context context) {
        ContentResolver mResolver = context.getContentResolver();
        int adbEnabled = Settings.Secure.getInt(mResolver, Settings.Global.ADB_ENABLED, 0);
        boolean connected = adbEnabled > 0;

        if (isUSBConnectedBoolean == false) {
            Log.d("abc", "this is usb enable " + isUSBConnectedBoolean);
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.sorry)
                    .setIcon(R.drawable.alert)
                    .setMessage(R.string.usb_not_connected)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (connected) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.wait_for_connect)
                    .setIcon(R.drawable.alert)
                    .setMessage(R.string.please_20sec)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            STATE = NOTHING_TO_DO;

        } else {
            STATE = USB_ENABLE;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // The overlay is built before settings open, but it is attached a second later through
            // SHOW_FLOATING_VIEW, so it lands over the settings screen.
            floatingView1 = createFloatView();
            context.startActivity(intent);
        }
    }

    /**
     * Acts only while Wi-Fi is off and records that in ORI_WIFI_STATE. Accepting turns Wi-Fi on
     * and opens the Wi-Fi settings list; declining just closes the dialog.
     */
    public void openWifi() {
        if (!wifi.isWifiEnabled()) {
            ORI_WIFI_STATE = false;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.connection_setting)
                    .setIcon(R.drawable.alert)
                    .setMessage(R.string.open_wifi_or_not)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wifi.setWifiEnabled(!wifi.isWifiEnabled());
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }
    /**
     * PopupWindow version of the instruction panel. It is sized to the full display width and one
     * fifth of the height, so 1080x1920 gives 1080x384. It is dragged by updating its position
     * from params, and it is shown centered on the main layout after one second.
     */
    private View createFloatView1() {
        final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.usb_enable, null);

        // 关闭按钮
        Button button = popupWindowView.findViewById(R.id.btn_dismiss);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mPopupWindow = new PopupWindow(popupWindowView, size.x, size.y / 5, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int paramX, paramY;
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        // 更新悬浮球控件位置
                        mPopupWindow.update(params.x,params.y, -1, -1);
                        break;
                }
                return true;
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.showAtLocation(rlMainLayout, Gravity.CENTER, 0, 0);
            }
        },1000L);

        return popupWindowView;

    }

    /**
     * Window-manager version of the instruction panel, sized like the popup. TYPE_TOAST is used on
     * KitKat and later, TYPE_PHONE before that. FLAG_NOT_TOUCH_MODAL with FLAG_NOT_FOCUSABLE lets
     * touches outside the panel and all key input reach the screen underneath.
     */
    private View createFloatView() {
        wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        final View popupWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.usb_enable, null);

        // 关闭按钮
        Button button = popupWindowView.findViewById(R.id.btn_dismiss);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellMainHandler(REMOVE_FLOATING_VIEW);
            }
        });
        Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // 设置LayoutParams(全局变量）相关参数
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }else{
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.format = PixelFormat.RGBA_8888; // 设置图片格式
            // 设置Window flag
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 设置悬浮窗口长宽数据
        params.width = size.x;
        params.height = size.y/5 ;
        // The drag stores the pointer and window origin on ACTION_DOWN, then sets each move to
        // origin plus total offset instead of summing small steps. Example: down at (500,800) with
        // params at (0,0), moving to (530,760), gives params (30,-40).
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int paramX, paramY;
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        // 更新悬浮球控件位置
                        wm.updateViewLayout(popupWindowView, params);
                        break;
                }
                return true;
            }
        });
        // Attaching is deferred through the handler so that it happens on the main thread after
        // the settings screen has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            tellMainHandler(SHOW_FLOATING_VIEW);
        }
        },1000L);

        return popupWindowView;
    }
    /**
     * Builds a display name from the manufacturer and model, leaving out the manufacturer when the
     * model already begins with it, compared without case. With manufacturer "acme", model "Acme
     * X1" gives "Acme X1" and model "X1" gives "Acme X1".
     */
    public  String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Uppercases only the first character and returns "" for null or empty input; a string already
     * starting with an uppercase letter is returned as is.
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}
