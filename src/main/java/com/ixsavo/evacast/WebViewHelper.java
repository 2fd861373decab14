/*
 * Hosts a WebView that loads the link passed in the intent extras under "webLink", with JavaScript
 * and zoom controls on. Downloads a page starts go to Downloader once write-storage permission is
 * held. If the permission is missing, the URL waits in the static url1 field until
 * onRequestPermissionsResult resumes the download. Only for the fixed local link, each page start
 * posts a 5-second check on the shared static handler, which shows a cannot-connect dialog unless
 * onPageFinished has cleared the timeout flag and the pending posts first. Back and destroy also
 * clear the handler.
 */
package com.ixsavo.evacast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper extends Activity {
    public Intent intent;
    public Bundle bundle;
    public Downloader dl;
    /**
     * Holds the URL of the latest download request so the permission callback can resume it; each
     * new download overwrites it.
     */
    public static String url1 = "";
    public static Context mc;
    /**
     * Request code that onRequestPermissionsResult matches; any other code goes to the superclass.
     */
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 1018;
    /**
     * True from a page start until that page finishes; the delayed check reads it after 5 seconds.
     */
    public static boolean timeout;
    /**
     * Static, so it is shared across instances; removeCallbacksAndMessages(null) on it drops every
     * pending post, not only those of this activity.
     */
    public static Handler myHandler = new Handler();
    public Runnable run;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view);
        WebView myWebView = findViewById(R.id.mybrowser);
        mc = getApplicationContext();
        //get the webLink from the previous activity using bundle(carries data)
        intent = getIntent();
        bundle = intent.getExtras();
        // The caller must supply extras with "webLink"; getExtras returns null when there are
        // none, and this line then throws.
        final String webLink = bundle.getString("webLink");
        dl = new Downloader(mc);
        //define the settings of the webView
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.d("abc", "start download");
                // Stored before the permission check because the grant arrives later in a separate
                // callback.
                url1 = url;
                WebViewHelper.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without the permission it only asks and stops; the download restarts
                        // from url1 once the permission is granted.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WebViewHelper.this, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                            Log.d("abc", "start download1");
                        } else {
                            Log.d("abc", "start download2");
                            dl.downloadAPK(url, "***.apk");
                        }
                    }
                });
            }
        });

        //implement webView client
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) return false;
                try {
                    // Links with any other scheme, such as "mailto:", are handed to another app
                    // through ACTION_VIEW instead of being loaded here.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // startActivity throws when no app handles the scheme; returning true swallows
                    // that so the WebView does not try the link either.
                    return true;
                }
                // http and https links stay inside this WebView rather than opening a browser.
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("abc", "page start");
                timeout = true;
                // Compares against the initial webLink, not the page url, so every page start in
                // an activity opened with that link posts the check again.
                if (webLink.equals("http://192.168.203.1")) {
                    myHandler.postDelayed(run, 5000);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("abc", "page finish");
                timeout = false;
                // Clears every pending post on the shared handler, which cancels the 5-second
                // check.
                myHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Legacy callback; it logs only below API 23, where the request-based overload is
                // not used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.d("abc", "page error");
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Result if you target API 23 & higher
                if (request.isForMainFrame()) {
                    Log.d("abc", "page error2");
                }
            }
        };
        run = new Runnable() {
            @Override
            public void run() {
                Log.d("abc", "thread run");
                // If the page finished within 5 seconds, timeout is false and nothing is shown;
                // the dialog's button only dismisses it.
                if (timeout) {
                    new AlertDialog.Builder(WebViewHelper.this)
                            .setTitle(R.string.sorry)//show the no find host page
                            .setIcon(R.drawable.alert)
                            .setMessage(R.string.cannotconnect)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    Log.d("abc", "thread run quit");

                }
            }
        };

        myWebView.setWebViewClient(webViewClient);
        //load the web page
        myWebView.loadUrl(webLink);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("abc", "web view quit");
        // Drops the pending check so it cannot build a dialog on a destroyed activity.
        myHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back cancels the pending check and closes the activity without stepping back through
        // WebView history.
        myHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS:
                // User interaction result.
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("abc", "downloadn4");
                    // Copied to a local so the Runnable captures the value held when the result
                    // arrived.
                    String url = url1;
                    WebViewHelper.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dl.downloadAPK(url, "***.apk");
                        }
                    });
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    } else {
                        Log.d("abc", "downloadn334");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
