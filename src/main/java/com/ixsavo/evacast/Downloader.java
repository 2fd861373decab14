/*
 * Queues one file download with the platform DownloadManager: the request for the given URL saves
 * under the given file name in the public Downloads directory and keeps its notification shown
 * after completion.
 */
package com.ixsavo.evacast;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * Hands a download to the system's DownloadManager, saved in the public Downloads folder.
 */
public class Downloader {
    Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    public void downloadAPK(String url, String fileName) {
        Log.d("abc", "download " + url + " as " + fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The service is looked up from the stored context on every call, and the id that enqueue
        // returns is not kept, so this class cannot track or cancel the download.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }
}
