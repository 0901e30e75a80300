/*
 * Shows network images in ImageViews: load puts up a placeholder, then a background thread reads
 * the bitmap from the disk cache or downloads it and stores it there. The result is posted back to
 * the main thread. It is applied only if the view is still tagged with the same url. One shared
 * instance holds the cache, a three-thread pool and a main-thread Handler.
 */
package com.xy.profit.allian.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示占位图，后台下载（或从 DiskBitmapCache 读取）后再显示
 */
public class ImageLoader {

    /**
     * Created lazily by get and then reused for the whole process.
     */
    private static ImageLoader instance;

    /**
     * Can be null; every read and write below checks it first, so loading still works without
     * caching, only by downloading each time.
     */
    private final DiskBitmapCache diskCache;
    /**
     * Three worker threads, so at most three cache reads or downloads run at once; further
     * requests wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper because ImageView may only be changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        diskCache = DiskBitmapCache.open(context,
                DiskBitmapCache.getCacheFile(context, "images"), 5 * 1024 * 1024);
    }

    public static synchronized ImageLoader get(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the long-lived singleton does
            // not hold on to an Activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 显示 url 对应的图片；加载完成时若该 ImageView 已改为显示别的 url（被复用），则不再设置。
     */
    public void load(final ImageView imageView, final String url, int placeholderResId) {
        // The placeholder and tag are set before the empty-url check, so a reused view always
        // drops its old image, and the tag marks which url this view now expects.
        imageView.setImageResource(placeholderResId);
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a list row was reused for url B while url A was still loading, the
                        // tag is now B, so A's bitmap is dropped here instead of showing in the
                        // wrong row.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        // The disk cache is tried first; only a miss leads to a network download, and only a
        // decoded bitmap is written back.
        if (diskCache != null) {
            Bitmap cached = diskCache.getBitmap(url);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap = download(url);
        if (bitmap != null && diskCache != null) {
            diskCache.putBitmap(url, bitmap);
        }
        return bitmap;
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 yields null, and load then keeps the placeholder.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Bad urls, timeouts (10 s to connect, 10 s per read) and decode failures all end as
            // null rather than an exception.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
