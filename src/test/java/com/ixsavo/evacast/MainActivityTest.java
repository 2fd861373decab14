/*
 * Drives MainActivity through the AppTest helpers: launch in a locale, tap the filter away, click
 * a button, then check the intents, dialogs and toasts that result. The static MainActivity.STATE
 * and floatingView1 carry across the activity and its lifecycle. AppTest resets them before each
 * test, so every test starts with no hint window. Some tests make startActivity fail with
 * checkActivities(true), so the activity's "not supported" toasts can be reached. Settings.Secure
 * ADB_ENABLED and USB broadcasts are set between clicks to steer the USB projection path.
 */
package com.ixsavo.evacast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Compares pixels, not drawable identity. The view's bitmap must have the same size, config
     * and content as a fresh decode of the resource. It throws ClassCastException if the view
     * holds no BitmapDrawable.
     */
    static boolean shows(ImageView v, int drawable) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(v.getResources(), drawable));
    }

    /**
     * Reads the most recently shown alert dialog, so it throws if no dialog has been shown yet.
     */
    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void introShowsTheRowsAndTheFingerHintUntilTheFilterIsTapped() throws Exception {
        MainActivity a = launch().get();
        assertNull(a.ibtnCover.getParent());
        assertNull(a.ibtnSettingDongle2Ap.getParent());
        assertNotNull(a.llButtonCollect4.getAnimation());
        assertTrue(shows(a.ibtnMarket1, R.drawable.homepg_en));
        assertTrue(shows(a.ibtnNewVersion, R.drawable.newversion_en));
        assertSame(a.llScreenFilter, a.ivFinger.getParent());
        assertTrue(shows(a.ivFinger, R.drawable.finger_en));
        assertFalse(a.ibtnMarket1.isClickable());

        // Wi-Fi is switched off first, so tapping the filter asks whether to turn it on. The
        // positive answer both enables Wi-Fi and opens the Wi-Fi settings screen.
        a.wifi.setWifiEnabled(false);
        a.llScreenFilter.performClick();
        idle(1);
        assertNull(a.ivFinger.getParent());
        assertNull(a.llScreenFilter.getParent());
        assertTrue(a.ibtnMarket1.isClickable() && a.ibtnEvasing.isClickable());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.open_wifi_or_not), latestMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(a.wifi.isWifiEnabled());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Relaunching under other qualifiers swaps the images to the _tc and _sc variants.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        a = launch().get();
        assertTrue(shows(a.ibtnApp, R.drawable.songapp_tc) && shows(a.ivFinger, R.drawable.finger_tc));
        RuntimeEnvironment.setQualifiers("zh-rCN");
        a = launch().get();
        assertTrue(shows(a.ibtnMarket2, R.drawable.link02_sc) && shows(a.ivFinger, R.drawable.finger_sc));
    }

    @Test
    public void mirroringOpensTheFirstScreenThatResolvesElseSaysNotSupported() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws, so the first
        // click ends in the not-supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity a = click("en-rUS", R.id.ibtn_evasing);
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());

        // Once cast settings resolves and the manufacturer is set, the same click starts that
        // screen and shows a hint toast that depends on the manufacturer.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.CAST_SETTINGS"), new android.content.pm.ResolveInfo());
        ShadowBuild.setManufacturer("oppo");
        a.ibtnEvasing.performClick();
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(a.getString(R.string.open_multiple_display_oppo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usbProjectionFollowsTheCableAndTheAdbSetting() throws Exception {
        ActivityController<MainActivity> app = launch();
        MainActivity a = app.get();
        a.llScreenFilter.performClick();
        a.ibtnGKWire.performClick();
        // No USB broadcast has arrived yet, so the flag is false and the not-connected dialog
        // shows.
        assertEquals(a.getString(R.string.usb_not_connected), latestMessage());

        // The USB_STATE broadcast reaches USBReceiver and sets the flag. With ADB already on, the
        // click only asks the user to wait and leaves STATE at NOTHING_TO_DO.
        a.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        Settings.Secure.putInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        idle(1);
        a.ibtnGKWire.performClick();
        assertEquals(a.getString(R.string.please_20sec), latestMessage());
        assertEquals(MainActivity.NOTHING_TO_DO, MainActivity.STATE);

        // A battery broadcast with a USB plug keeps the flag true. With ADB off, the click moves
        // STATE to USB_ENABLE and opens developer settings, and 2 seconds later the floating hint
        // is attached.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Settings.Secure.putInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        idle(1);
        a.ibtnGKWire.performClick();
        assertEquals(MainActivity.USB_ENABLE, MainActivity.STATE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        idle(2);
        assertTrue(MainActivity.floatingView1.isAttachedToWindow());
        // The hint moves by the finger's offset from the DOWN point. From (0,0), DOWN at (100,500)
        // then MOVE to (130,450) gives x = 130 - 100 = 30 and y = 450 - 500 = -50.
        MainActivity.params.x = 0;
        MainActivity.params.y = 0;
        MainActivity.floatingView1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        MainActivity.floatingView1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 450, 0));
        assertEquals(30, MainActivity.params.x);
        assertEquals(-50, MainActivity.params.y);
        // Dismiss detaches the hint and clears the static reference, with no toast shown along the
        // way.
        MainActivity.floatingView1.findViewById(R.id.btn_dismiss).performClick();
        idle(2);
        assertNull(MainActivity.floatingView1);
        assertEquals(0, ShadowToast.shownToastCount());

        // The window manager refuses the hint: the toast, and nothing to raise or remove later.
        a.ibtnGKWire.performClick();
        // The proxy throws BadTokenException only from addView and forwards every other call to
        // the real manager. The static field is put back afterwards so later steps add views
        // normally.
        WindowManager real = MainActivity.wm;
        MainActivity.wm = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) throw new WindowManager.BadTokenException();
                    return method.invoke(real, args);
                });
        idle(1);
        assertEquals(a.getString(R.string.usb_enable_alert), ShadowToast.getTextOfLatestToast());
        // Pausing, stopping and restarting stands in for leaving to developer settings and coming
        // back.
        app.pause().stop();
        idle(2);
        app.restart().resume();
        idle(1);
        MainActivity.wm = real;

        // Back from developer settings with ADB still off, then with it on.
        a.ibtnGKWire.performClick();
        idle(2);
        app.pause().stop();
        idle(2);
        app.restart().resume();
        idle(1);
        // Coming back with ADB still off resets STATE and leaves no hint window.
        assertEquals(MainActivity.NOTHING_TO_DO, MainActivity.STATE);
        assertNull(MainActivity.floatingView1);

        a.ibtnGKWire.performClick();
        idle(2);
        app.pause().stop();
        idle(2);
        // ADB is turned on while the activity is stopped, so on return the wait message shows.
        Settings.Secure.putInt(a.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        app.restart().resume();
        idle(1);
        assertEquals(a.getString(R.string.please_20sec), latestMessage());
        assertEquals(MainActivity.NOTHING_TO_DO, MainActivity.STATE);
        assertNull(MainActivity.floatingView1);
        app.pause().stop();
        idle(2);

        // EXTRA_PLUGGED of 0 clears the flag, so the next click falls back to the not-connected
        // dialog.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(1);
        a.ibtnGKWire.performClick();
        assertEquals(a.getString(R.string.usb_not_connected), latestMessage());
    }

    @Test
    public void homePageFollowsTheLocale() throws Exception {
        // page() asserts that WebViewHelper was started and returns its webLink extra, one locale
        // per call.
        assertEquals("http://www.vendor.example/enindex.html", page("en-rUS", R.id.ibtn_market1));
        assertEquals("http://www.vendor.example/twindex.html", page("zh-rTW", R.id.ibtn_market1));
        assertEquals("http://www.vendor.example/chindex.html", page("zh-rCN", R.id.ibtn_market1));
    }

    @Test
    public void contactIsLineInTaiwanTheShopInChinaElseMail() throws Exception {
        // The Taiwan locale starts an app link by data URI, the China locale opens a shop page
        // inside WebViewHelper, and other locales compose mail with ACTION_SENDTO.
        MainActivity a = click("zh-rTW", R.id.ibtn_market2);
        assertEquals("line://ti/p/~vendor", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("https://taobao-shop.vendor.example/", page("zh-rCN", R.id.ibtn_market2));
        a = click("en-rUS", R.id.ibtn_market2);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@vendor.example", mail.getDataString());
        // From here nothing resolves, so both the mail path and the Taiwan app link end in their
        // not-supported toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.ibtnMarket2.performClick();
        assertEquals("mail app not supported", ShadowToast.getTextOfLatestToast());
        click("zh-rTW", R.id.ibtn_market2);
        assertEquals("line app not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialPageFollowsTheLocale() throws Exception {
        assertEquals("https://www.facebook.com/vendordistributor/", page("en-rUS", R.id.ibtn_market3));
        assertEquals("https://www.facebook.com/vendorpage/", page("zh-rTW", R.id.ibtn_market3));
        assertEquals("https://mall.jd.com/index-000000.html", page("zh-rCN", R.id.ibtn_market3));
    }

    @Test
    public void songAppPageFollowsTheLocale() throws Exception {
        assertEquals("http://www.vendor.example/evaapp/ensing_apk.html", page("en-rUS", R.id.ibtn_app));
        assertEquals("http://www.vendor.example/evaapp/twsing_apk.html", page("zh-rTW", R.id.ibtn_app));
        assertEquals("http://www.vendor.example/evaapp/cnsing_apk.html", page("zh-rCN", R.id.ibtn_app));
    }

    @Test
    public void settingDongleOpensWifiSettingsWhileInTheLayout() throws Exception {
        // resumed() stops before the window shows and the intro runs, which is why the
        // dongle-setting button is still in the layout and clickable.
        MainActivity a = resumed().get();
        assertNotNull(a.ibtnSettingDongle2Ap.getParent());
        a.ibtnSettingDongle2Ap.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesTheAppWithTheExitSlideAndRemovesTheHint() throws Exception {
        MainActivity a = launch().get();
        // The flag is set directly so the click shows the hint without any USB broadcast. Back
        // must finish with the slide_to_right exit and also remove the hint.
        a.isUSBConnectedBoolean = true;
        a.ibtnGKWire.performClick();
        idle(2);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1);
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_to_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        assertNull(MainActivity.floatingView1);
    }

    @Test
    public void deviceNameCapitalizesTheManufacturer() throws Exception {
        // "acme X1" already starts with the manufacturer, so the name only gains a capital letter:
        // "Acme X1". "Z5" gets the capitalised manufacturer in front: "Acme Z5".
        MainActivity a = launch().get();
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", a.getDeviceName());
        ShadowBuild.setModel("Z5");
        assertEquals("Acme Z5", a.getDeviceName());
    }
}
