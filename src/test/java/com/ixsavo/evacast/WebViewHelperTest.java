/*
 * Builds WebViewHelper from the intent that MainActivity last started and checks it through the
 * shadowed WebView. The tests cover what URL gets loaded, the view's settings, how the
 * WebViewClient routes other schemes, the page-load timeout dialog, and the storage-permission
 * gate in front of the DownloadManager.
 */
package com.ixsavo.evacast;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebViewHelperTest extends AppTest {

    /** The WebViewHelper that MainActivity started last. */
    static WebViewHelper opened(MainActivity a) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // started activity. setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(WebViewHelper.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void webPageLoadsTheLinkAndOpensOtherSchemesInTheirApp() throws Exception {
        WebViewHelper w = opened(click("en-rUS", R.id.ibtn_market1));
        WebView view = w.findViewById(R.id.mybrowser);
        assertEquals("http://www.vendor.example/enindex.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled() && view.getSettings().getBuiltInZoomControls());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A non-web scheme is handed to another activity by its data URI. An https link also
        // returns true but is loaded into the same view, so no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(w).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.vendor.example/b.html"));
        assertEquals("https://www.vendor.example/b.html", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(w).getNextStartedActivity());

        w.onBackPressed();
        assertTrue(w.isFinishing());
    }

    @Test
    public void donglePageSaysCannotConnectWhenNotFinishedIn5Seconds() throws Exception {
        MainActivity a = launch().get();
        // The CALL_WEBVIEW message makes MainActivity start WebViewHelper for the dongle page,
        // much as the no-dongle scan does.
        MainActivity.tellMainHandler(MainActivity.CALL_WEBVIEW);
        idle(1);
        WebViewHelper w = opened(a);
        WebView view = w.findViewById(R.id.mybrowser);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page finishes 4 seconds after it started, and no dialog has appeared 2 seconds
        // later. A second start left unfinished for 6 seconds brings the cannot-connect dialog, so
        // the timeout falls between those two spans.
        client.onPageStarted(view, "http://192.168.203.1", null);
        idle(4);
        client.onPageFinished(view, "http://192.168.203.1");
        idle(2);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        client.onPageStarted(view, "http://192.168.203.1", null);
        idle(6);
        assertEquals(w.getString(R.string.cannotconnect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void apkDownloadAsksForStorageThenReachesTheDownloadManager() throws Exception {
        WebViewHelper w = opened(click("en-rUS", R.id.ibtn_app));
        WebView view = w.findViewById(R.id.mybrowser);
        ShadowDownloadManager dm = shadowOf((DownloadManager) w.getSystemService(Context.DOWNLOAD_SERVICE));
        String apk = "http://www.vendor.example/evaapp/song.apk";
        // The first APK download asks for storage permission with the helper's request code and
        // enqueues nothing yet.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(w).getLastRequestedPermission();
        assertEquals(WebViewHelper.REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, dm.getRequestCount());

        // Once permission is granted and the result is delivered, exactly one request for the same
        // URL goes to the public Downloads directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        w.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals(apk, request.getUri().toString());
        assertTrue(request.getDestination().toString().endsWith("/Download/***.apk"));

        // With permission already held, a second start, this time with an empty MIME type, is
        // enqueued at once, raising the count to 2.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "", 1);
        assertEquals(2, dm.getRequestCount());
    }
}
