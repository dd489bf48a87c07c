package com.brinoto.view.stickers;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of Cache.Entry entries keyed by string; every public method locks on this instance.
 */
public class BrinotoCache implements Cache {

    /**
     * The map of the contents of the cache, kept in access order.
     */
    private final Map<String, Cache.Entry> mEntries =
            new LinkedHashMap<>(16, (float) .75, true);
    /**
     * Fixed at 30 by the constructor; pruning compares mTotalSize against it.
     */
    private final int mMaxCacheSize;
    /**
     * Number of entries tracked by the cache.
     */
    private long mTotalSize = 0;

    public BrinotoCache() {
        mMaxCacheSize = 30;
    }

    /**
     * Drops the oldest entries once the cache has reached its maximum size.
     */
    private void pruneIfNeeded() {
        // Pruning runs only once mTotalSize + 1 reaches the limit; with a limit of 30 that means
        // mTotalSize of 29 or more.
        if ((mTotalSize + 1) < mMaxCacheSize) {
            return;
        }

        if (VolleyLog.DEBUG) {
            VolleyLog.d("Pruning old cache entries.");
        }

        // The map is access-ordered, so iteration starts at the least recently used entries.
        Iterator<Map.Entry<String, Cache.Entry>> iterator = mEntries.entrySet().iterator();
        int pruneIt = 0;
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
            mTotalSize--;
            pruneIt++;
            // pruneIt is checked after it is incremented, so the loop stops after at most eleven
            // removals.
            if (pruneIt > 10) {
                break;
            }
        }
    }

    /**
     * Removes the specified key from the cache if it exists.
     */
    private void removeEntry(String key) {
        // The count drops only when the key was present, so removing a missing key leaves it
        // unchanged.
        Cache.Entry entry = mEntries.get(key);
        if (entry != null) {
            mTotalSize--;
            mEntries.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        mEntries.clear();
        mTotalSize = 0;

    }

    /**
     * In an access-ordered map, a hit moves the entry to the most recently used end.
     */
    @Override
    public synchronized Cache.Entry get(String key) {
        return mEntries.get(key);
    }

    /**
     * Returns null, not an empty list, when the cache is empty. The copy lists keys from least to
     * most recently used and can be read after the lock is released.
     */
    public synchronized List<String> getKeysList() {
        if (mEntries != null && mEntries.size() > 0) {
            List<String> list = new ArrayList<>();
            list.addAll(mEntries.keySet());
            return list;
        }

        return null;
    }

    @Override
    public synchronized void initialize() {

    }

    /**
     * Zeroes softTtl, and ttl as well when fullExpire is set. The entry is changed in place and
     * then put back under the same key.
     */
    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Cache.Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }

    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        // Pruning happens before the insert, so this call never drops the entry being added.
        pruneIfNeeded();
        if (mEntries.put(key, entry) == null) {
            mTotalSize++;
        }

    }

    @Override
    public synchronized void remove(String key) {
        removeEntry(key);

    }
}
