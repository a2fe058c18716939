package com.jalretor.del.ecuador;

/**
 * One entry of an AudioCacheMap: the file a URI is downloaded to, whether that download is
 * complete, and where the item stands now.
 */
public class CacheItem {
    // READY is an item at rest, downloaded or not; the others follow a download's course
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    // Name of the file inside the cache folder, or an empty string
    public String filename = "";

    // TRUE once the file has been downloaded completely
    public boolean downloaded;

    // Download progress as the service sets it
    public int progress;

    public Status status = Status.READY;

    // Returns a new item that is not downloaded and READY
    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.filename = filename;
        item.downloaded = downloaded;
        item.progress = progress;
        item.status = status;
        return item;
    }
}
