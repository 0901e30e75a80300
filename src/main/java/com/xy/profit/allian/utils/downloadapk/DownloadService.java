/*
 * Queues an apk download with the system DownloadManager. It does so either when a bound client
 * calls the binder's startDownload or when the service is started with a "dlurl" extra. The system
 * runs the transfer, so the service stops itself as soon as the request is queued.
 */
package com.xy.profit.allian.utils.downloadapk;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.xy.profit.allian.R;

/**
 * 通过系统 DownloadManager 下载新版本 apk，启动时传入 "dlurl"
 */
public class DownloadService extends Service {

    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        // 加入下载队列，返回下载 id
        public long startDownload(String url) {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            // A URL with no path, such as a bare host, has no last segment, so the file falls back
            // to a fixed name.
            if (fileName == null) {
                fileName = "update.apk";
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(getString(R.string.app_name));
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved in the app's own external Downloads folder under the URL's last
            // segment.
            request.setDestinationInExternalFilesDir(DownloadService.this, Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            Log.d("DownloadService", "download id: " + id);
            return id;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("dlurl") != null) {
            binder.startDownload(intent.getStringExtra("dlurl"));
        }
        // Stopping by startId leaves the service running if a newer start has arrived.
        // START_NOT_STICKY keeps the system from restarting it with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
