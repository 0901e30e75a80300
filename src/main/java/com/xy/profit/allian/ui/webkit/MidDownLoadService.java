/*
 * Queues a file download with the system DownloadManager, saving it in the public Downloads folder
 * under the URL's last path segment, with a notification shown during and after the download. The
 * returned download id is written to the "xw" preferences under "taskid", replacing any earlier
 * id, so other screens can look up that download.
 */
package com.xy.profit.allian.ui.webkit;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 任务 apk 下载：加入系统下载队列，下载 id 存入 "xw" 的 "taskid" 供详情页查询进度
 */
public class MidDownLoadService {

    public static void startDownload(Context context, String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        // A URL with no path segments gives no file name, so a fixed default is used.
        if (fileName == null) {
            fileName = "task.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long taskId = manager.enqueue(request);
        context.getSharedPreferences("xw", Context.MODE_PRIVATE).edit().putLong("taskid", taskId).commit();
    }
}
