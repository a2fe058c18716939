package com.jalretor.del.ecuador;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of one audio cache, by key (the URI an item is downloaded from). It holds at most
 * capacity items: adding one more drops the least recently used item and deletes its file, which
 * deleteListener hears of. Status changes go to statusListener. The files live in one cache folder,
 * "audio_cache" under java.io.tmpdir, which Android points at the app's cache directory.
 */
public class AudioCacheMap {
    // A map that holds nothing: anything added to it is dropped at once
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface DeleteListener {
        void onDeleted(String key, String file, boolean success);
    }

    public DeleteListener deleteListener;

    public AudioCacheListener.StatusListener statusListener;

    private final int capacity;

    private final String path;

    // Kept in access order, so the eldest entry is the least recently used
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        path = new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();
    }

    // Returns the item for the key, adding a new one if there is none
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            put(key, item);
        }
        return item;
    }

    private void put(String key, CacheItem item) {
        items.put(key, item);
        while (items.size() > capacity) {
            Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
            items.remove(eldest.getKey());
            deleteFile(eldest.getKey(), eldest.getValue());
        }
    }

    private void deleteFile(final String key, CacheItem item) {
        if (!item.downloaded || (item.filename.length() == 0))
            return;
        final String file = new File(path, item.filename).getPath();
        new FileDeleter(new FileDeleter.DeleteCallback() {
            @Override
            public void onCheckComplete(boolean success) {
                if (deleteListener != null)
                    deleteListener.onDeleted(key, file, success);
            }
        }).execute(file);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = (key != null) ? items.get(key) : null;
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized boolean hasItem(String key) {
        return (key != null) && items.containsKey(key);
    }

    public CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public boolean isDownloaded(String key) {
        return getItem(key).downloaded;
    }

    // Path of the item's file once it has a filename, else an empty string
    public String getFilePath(String key) {
        String filename = getItem(key).filename;
        return (filename.length() > 0) ? new File(path, filename).getPath() : "";
    }

    // Returns the key of the item stored at the path, or an empty string
    public synchronized String getKey(String filePath) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            String filename = entry.getValue().filename;
            if ((filename.length() > 0) && new File(path, filename).getPath().equals(filePath))
                return entry.getKey();
        }
        return "";
    }

    // Path of the cache folder
    public String getPath() {
        return path;
    }

    // A file name for the URI: its last path segment, made safe, after the URI's hash
    public String createFilename(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        if ((name == null) || (name.length() == 0))
            name = "audio";
        return Integer.toHexString(key.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public synchronized void setFilename(String key, String filename) {
        item(key).filename = (filename != null) ? filename : "";
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    // statusListener hears of the new status only if it differs from the old one
    public void setStatus(String key, CacheItem.Status status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(key);
            changed = (item.status != status);
            item.status = status;
        }
        AudioCacheListener.StatusListener listener = statusListener;
        if (changed && (listener != null))
            listener.onStatusChanged(key, status);
    }

    public void setProgressAndStatus(String key, int progress, CacheItem.Status status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    // Takes every item of the other map for which this one holds no downloaded file
    public void merge(AudioCacheMap other) {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem mine = items.get(entry.getKey());
                if ((mine == null) || !mine.downloaded)
                    put(entry.getKey(), entry.getValue().copy());
            }
        }
    }

    // The saved form, read back by fromJson: each item's key, filename and whether it is downloaded
    synchronized JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("key", entry.getKey());
            object.put("filename", entry.getValue().filename);
            object.put("downloaded", entry.getValue().downloaded);
            array.put(object);
        }
        return new JSONObject().put("items", array);
    }

    // A loaded item is READY, downloaded or not
    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CacheItem item = CacheItem.empty();
            item.filename = object.optString("filename", "");
            item.downloaded = object.optBoolean("downloaded", false);
            map.put(object.getString("key"), item);
        }
        return map;
    }
}
