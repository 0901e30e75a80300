/*
 * Keeps bitmaps as compressed files, named from their keys, in one directory and indexes them in
 * an access-ordered map from key to file path. open checks the directory and builds the cache;
 * putBitmap writes a new key's bitmap, indexes it and trims, while getBitmap decodes an indexed
 * file or adopts a matching file already on disk. Eviction deletes the least recently accessed
 * entries when the count passes 64 or the tracked byte total passes the size limit. Both public
 * methods lock the index, so lookup, write and bookkeeping happen as one step.
 */
package com.xy.profit.allian.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {



    /**
     * Matches the cache_ prefix that keyToPath gives every cache file name.
     */
    private static final FilenameFilter cacheFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };
    private final File directory;
    private final int maxEntries = 64;
    private int entryCount = 0;
    /**
     * Defaults to 5 MiB, replaced by the value passed to open.
     */
    private long maxSize = 5 * 1024 * 1024;
    /**
     * Running byte total of indexed files, raised in addEntry and lowered on each eviction.
     */
    private int cacheSize = 0;
    /**
     * PNG is lossless, so compress ignores the quality value for this format.
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 70;
    private final int bufferSize = 4 * 1024;
    /**
     * Access order (true) moves each get or put to the tail, so the iterator's first entry is the
     * least recently used; 32 is only an initial sizing hint.
     */
    private final Map<String, String> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskBitmapCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Only builds a path under the app's cache directory; nothing is created on disk.
     */
    public static File getCacheFile(Context context, String path) {
        String root = context.getCacheDir().getPath();
        return new File(root + File.separator + path);
    }

    public static DiskBitmapCache open(Context context, File directory,
                                       long maxSize) {
        // mkdir creates only the last path element, so with a missing parent the directory stays
        // absent and open returns null.
        if (!directory.exists()) {
            directory.mkdir();
        }
        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;
        }
        return new DiskBitmapCache(directory, maxSize);
    }

    public static String keyToPath(File directory, String key) {
        try {
            return directory.getAbsolutePath() + File.separator + "cache_"
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    // Evicts at most four least recently used entries per call
    private void trimToSize() {
        int i = 0;
        // Either too many entries or too many bytes triggers eviction; with the per-call cap the
        // cache can stay over a limit until later puts trim further.
        while ((i < 4) && (entryCount > maxEntries || cacheSize > maxSize)) {
            Map.Entry<String, String> toRemove = entries.entrySet().iterator().next();
            File file = new File(toRemove.getValue());
            // The length is read before deletion because a deleted file reports length 0.
            long fileSize = file.length();
            entries.remove(toRemove.getKey());
            file.delete();
            entryCount = entries.size();
            cacheSize -= fileSize;
            i++;
        }
    }

    private void addEntry(String key, String path) {
        entries.put(key, path);
        entryCount = entries.size();
        cacheSize += new File(path).length();
    }

    private boolean writeBitmap(Bitmap bitmap, String path) throws IOException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
            return bitmap.compress(this.compressFormat, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public Bitmap getBitmap(String key) {
        synchronized (entries) {
            try {
                // get also moves the key to the most recently used end of the access order.
                String path = entries.get(key);
                if (path == null) {
                    // A file left by an earlier cache instance is adopted into the index here, so
                    // its bytes count toward the limit from then on.
                    String keyPath = keyToPath(directory, key);
                    File file = new File(keyPath);
                    if (file.exists()) {
                        addEntry(key, keyPath);
                        return BitmapFactory.decodeFile(keyPath);
                    }
                    return null;
                }
                return BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding a large image is reported as a miss rather
                // than thrown.
                return null;
            }
        }
    }

    public void putBitmap(String key, Bitmap bmp) {
        synchronized (entries) {
            // An indexed key is never rewritten, so a later put with a different bitmap keeps the
            // first image.
            if (entries.get(key) == null) {
                try {
                    String path = keyToPath(directory, key);
                    // The entry is indexed only when compress reports success; an IOException from
                    // opening or closing the file leaves the index unchanged and is ignored.
                    if (writeBitmap(bmp, path)) {
                        addEntry(key, path);
                        trimToSize();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
