package com.dalvolor.retrofit;

import android.content.Context;

import com.dalvolor.utils.Log;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Answers of API calls kept on disk (DiskLruCache in the app's cache folder) with the time they came.
 */
public class CacheOperateImpl {

    /**
     * Index of the answer's bytes in each entry; open's value count of 2 must cover both indexes.
     */
    private static final int BODY = 0;
    /**
     * Index of the store time, kept as decimal milliseconds.
     */
    private static final int TIME = 1;

    private final DiskLruCache cache;

    private CacheOperateImpl(DiskLruCache cache) {
        this.cache = cache;
    }

    public static CacheOperateImpl createInstance(Context context) {
        try {
            // App version 1, two values per entry, at most 20 MiB (20,971,520 bytes); DiskLruCache
            // drops the least recently used entries past that.
            return new CacheOperateImpl(DiskLruCache.open(new File(context.getCacheDir(), "api"), 1, 2, 20 * 1024 * 1024));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The kept answer for the key, or null when there is none or it is older than maxAge.
     */
    public byte[] get(String key, long maxAge) {
        try (DiskLruCache.Snapshot snapshot = cache.get(key)) {
            // Stale when now minus the stored time exceeds maxAge; stored at 1,000 with maxAge
            // 600,000 it is served until 601,000.
            if (snapshot == null || System.currentTimeMillis() - Long.parseLong(snapshot.getString(TIME)) > maxAge) {
                return null;
            }
            InputStream in = snapshot.getInputStream(BODY);
            byte[] body = new byte[(int) snapshot.getLength(BODY)];
            int read = 0;
            // A read may fill less than asked, so keep reading until the array is full.
            while (read < body.length) {
                read += in.read(body, read, body.length - read);
            }
            return body;
        } catch (IOException | NumberFormatException e) {
            Log.e("CacheOperateImpl", e.getMessage());
            return null;
        }
    }

    public void put(String key, byte[] body) {
        try {
            DiskLruCache.Editor editor = cache.edit(key);
            // Null while another edit of the same key is open; this answer is then not kept.
            if (editor == null) {
                return;
            }
            try (OutputStream out = editor.newOutputStream(BODY)) {
                out.write(body);
            }
            // The time is set after the body so both are committed together.
            editor.set(TIME, String.valueOf(System.currentTimeMillis()));
            editor.commit();
        } catch (IOException e) {
            Log.e("CacheOperateImpl", e.getMessage());
        }
    }
}
