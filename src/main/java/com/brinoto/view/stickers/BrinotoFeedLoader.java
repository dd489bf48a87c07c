/*
 * Serves sticker data from two levels: an in-memory BrinotoCache first, then a file found through
 * SDCardManager by type and key. When a typed lookup misses in memory but finds a file, it reads
 * the file's bytes, wraps them in a fresh entry and stores that entry in memory, so later lookups
 * skip the disk. remove clears both levels. writeBitmap fills only the disk level, and memory
 * picks the data up on the next typed get.
 */
package com.brinoto.view.stickers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.UrlTypes;
import com.android.volley.Cache;
import com.brinoto.managers.SDCardManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BrinotoFeedLoader {
    private static BrinotoFeedLoader mBrinotoFeedLoader;
    private BrinotoCache mCache;

    private BrinotoFeedLoader() {
        mCache = new BrinotoCache();
    }

    /**
     * Both expiry times are set 86400 ms past the current clock reading, and lastModified is set
     * to the clock reading itself.
     */
    private BrinotoEntry createEntry() {
        BrinotoEntry entry = new BrinotoEntry();
        entry.softTtl = System.currentTimeMillis()+(86400);
        entry.lastModified = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis()+(86400);

        return entry;
    }

    /**
     * The instance is created on the first call, and every later call returns that same object, so
     * all callers share one memory cache.
     */
    public static BrinotoFeedLoader getLoader() {
        if (mBrinotoFeedLoader == null)
            mBrinotoFeedLoader = new BrinotoFeedLoader();
        return mBrinotoFeedLoader;
    }

    /**
     * Reads the contents of an InputStream into a byte[].
     * */
    private static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        // read may return fewer bytes than asked, so the loop keeps asking for the remaining
        // length - pos bytes until it has them all or reaches end of stream; e.g. with length 100,
        // reads of 60 then 40 end with pos 100.
        while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        // A stream that ends early, say after 70 of 100 bytes, raises an IOException rather than
        // returning a partly filled array.
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    public BrinotoEntry get(String key) {
        return (BrinotoEntry) mCache.get(key);
    }

    public void put(String key, Cache.Entry entry) {
        mCache.put(key, entry);
    }

    public void remove(String key, UrlTypes.TYPE type) {
        // A null or empty key does nothing at all.
        if (!TextUtils.isEmpty(key)) {
            mCache.remove(key);
            File f = SDCardManager.getInstance().getFile(type, key);
            if (f.exists()) {
                try {
                    // Any exception from delete is caught, so the memory entry stays removed even
                    // if the file remains.
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    public void writeBitmap(UrlTypes.TYPE type, String key, Bitmap bitmap) {
        try {
            File f = SDCardManager.getInstance().getFile(type, key);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // IOExceptions from opening or writing the file are caught, and the method returns
                // normally.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (IOException e) {

        }
    }

    /**
     * Checks memory first and reads the file only on a miss. Any failure while reading makes the
     * result null, and memory is updated only after a full read.
     */
    public Cache.Entry get(String key, UrlTypes.TYPE type) {
        BrinotoEntry entry = (BrinotoEntry) mCache.get(key);
        if (entry == null) {
            File f = SDCardManager.getInstance().getFile(type, key);
            if (f.exists()) {
                try {
                    entry = createEntry();
                    byte[] data;
                    try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
                        data = streamToBytes(in, (int) f.length());
                    }
                    entry.data = data;
                    mCache.put(key, entry);
                } catch (Exception e) {
                    entry = null;
                }

            }
        }
        return entry;
    }
}
