package com.jalretor.del.ecuador;

/**
 * The audio cache as AudioCacheService offers it. StatusListener hears of every status change of
 * an item of the current cache.
 */
public interface AudioCacheListener {
    interface StatusListener {
        void onStatusChanged(String file, CacheItem.Status status);
    }
}
