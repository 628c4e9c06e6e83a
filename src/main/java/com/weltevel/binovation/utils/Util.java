/*
 * Queues a file download with the system DownloadManager, using the context given at construction.
 * The file is saved under fileName in the public Downloads directory.
 */
package com.weltevel.binovation.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class Util {

    private Context context;

    public Util(Context context){
        this.context = context;
    }

    public void executeDownload(String url, String fileName) {
        DownloadManager downloadManager;
        DownloadManager.Request request;
        downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        // The download notification stays visible after completion until the user dismisses it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once and the system service performs the download. The returned id is
        // not kept, so this class cannot query or cancel it later.
        downloadManager.enqueue(request);
    }
}
