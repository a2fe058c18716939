/*
 * Keeps one in-memory AudioCacheMap of audio items as the current cache, tied to a cache file
 * name, and hands downloads, saves, loads and background updates to separate services started by
 * intents. Those services answer with local broadcasts, which four inner receivers turn into item
 * status changes, foreground-notification bookkeeping and the service's own
 * "AudioCache.broadcast." events. Shared state ties the paths together: the static caches map lets
 * a map be found by file name, savingFile and loadingFile suppress duplicate requests, and
 * lastChangeTime against lastSaveTime decides whether a save is needed. onCreate must register the
 * receivers before any request is handled, and onDestroy unregisters them, then saves if dirty.
 */
package com.jalretor.del.ecuador;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public getters and setters forward to currentCache and fall back to empty results while it
 * is null. Every outgoing broadcast goes through LocalBroadcastManager, so only receivers in this
 * process get it.
 */
public class AudioCacheService extends Service implements AudioCacheListener {
    // Cache currently in use
    private AudioCacheMap currentCache;
    /**
     * An empty name means the current map has no file yet; setCurrentFile then merges that unnamed
     * map into the first file chosen instead of saving it.
     */
    private String currentFile = "";

    // A reference to the broadcast manager
    LocalBroadcastManager broadcastManager;

    // A reference to the FileDownloader broadcast receiver
    private FileDownloaderReceiver downloaderReceiver;

    // A reference to the AudioCacheSaver broadcast receiver
    private AudioCacheSaverReceiver saverReceiver;

    // A reference to the AudioCacheLoader broadcast receiver
    private AudioCacheLoaderReceiver loaderReceiver;

    // A reference to the AudioCacheUpdater broadcast receiver
    private AudioCacheUpdaterReceiver updaterReceiver;

    // The current listener for status changes
    private AudioCacheListener.StatusListener listener;

    // Current file being saved
    private String savingFile;

    // Current file being loaded
    private String loadingFile;

    // Next file to be loaded
    private String nextFile = "";

    // Timestamp of the last data change and last data save
    private long lastChangeTime;
    /**
     * isDirty compares these two: a change at 1000 ms and a save at 2000 ms is clean, and a later
     * change at 2500 ms makes it dirty again. lastChangeTime is set by status changes and loads;
     * lastSaveTime is set only when the saver confirms the file in savingFile.
     */
    private long lastSaveTime;

    // Reference to the shared notification manager
    private NotificationManager notificationManager;

    // Reference to the shared notification builder
    private NotificationCompat.Builder notificationBuilder;

    // Number of active foreground downloads
    private int activeDownloads;

    // Set of files being downloaded
    private Set<String> pendingDownloads;

    // Default cache size
    static int defaultCacheSize() {
        // Passed as the first AudioCacheMap constructor argument both in onCreate and when
        // switchToFile builds a placeholder map.
        return 1024;
    }

    // Reports the result of file deletions
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(String key, String file, boolean success) {
            // A successful deletion is reported as DELETED with the item key and file; a failure
            // becomes an ERROR broadcast carrying a localized message that names the file.
            if (success) {
                broadcastDeleted(key, file);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, file));
            }
        }
    };

    /**
     * Installed on each map that becomes current. Every status change stamps lastChangeTime, which
     * makes isDirty true until the next confirmed save.
     */
    private AudioCacheListener.StatusListener statusListener = new AudioCacheListener.StatusListener() {
        @Override
        public void onStatusChanged(String file, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status travels as its enum constant name, so receivers must parse it back with
            // CacheItem.Status.valueOf or compare names.
            intent.putExtra("com.jalretor.del.ecuador.extra.STATUS", status.name());
            intent.putExtra("com.jalretor.del.ecuador.extra.FILE", file);
            broadcastManager.sendBroadcast(intent);
            // The external listener is optional; the broadcast above is sent whether or not one is
            // set.
            if (listener != null)
                listener.onStatusChanged(file, status);
        }
    };

    private void showForegroundNotification(Notification notification) {
        // Each call adds one to the counter, and each receiver path that releases a foreground
        // download takes one away; stopForeground runs only when the count reaches zero. All
        // downloads share one notification id, so a second call updates the same notification
        // instead of adding another.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    // Map of caches (filename => cache)
    private static Map<String, AudioCacheMap> caches;

    /**
     * A null or empty name is ignored, and a null cache removes the entry instead of storing null,
     * which ConcurrentHashMap would reject. The map itself is created on first use.
     */
    public static void putCache(String filename, AudioCacheMap cache) {
        if ((filename != null) && (filename.length() > 0)) {
            if (caches == null)
                caches = new ConcurrentHashMap<>();
            // The static map outlives any single service instance, so maps registered here can
            // still be looked up after the service is recreated.
            if (caches != null) {
                if (cache != null)
                    caches.put(filename, cache);
                else
                    caches.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name and before any map has been registered.
     */
    public static AudioCacheMap getCache(String filename) {
        if ((filename != null) && (filename.length() > 0) && (caches != null))
            return caches.get(filename);
        return null;
    }

    private static final String PREFS_NAME = "AudioCacheService";

    /**
     * Stores a true flag under "notfound_" plus the file name; mergeFile reads the same key and
     * skips files flagged this way. apply writes the preference asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    private void startSaving(String filename, AudioCacheMap cache) {
        // A save for a name that is already being saved is dropped, not queued; savingFile is
        // cleared only when the saver reports SAVED, CANCELLED or ERROR for that name.
        if ((filename == null) || (filename.length() == 0) || (cache == null) || filename.equals(savingFile))
            return;

        Intent saverIntent = new Intent(this, AudioCacheSaver.class);
        // The map is registered under its file name before the saver starts, so it can be looked
        // up through getCache by the name sent in the FILENAME extra.
        putCache(filename, cache);
        saverIntent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
        savingFile = filename;
        // Started through startForegroundService, which on Android 8.0 and later obliges the
        // started service to call startForeground promptly.
        ContextCompat.startForegroundService(this, saverIntent);
    }

    /**
     * If no map is registered for the name, a placeholder becomes current at once (empty, or
     * holding the current map's entries when merging) and an
     * asynchronous load is started. When LOADED arrives for this file, switchToFile runs again
     * with merge on: the loaded map takes over and the placeholder's entries are merged into it.
     */
    private void switchToFile(String filename, boolean mergeCurrent) {
        // A map already registered under the name is reused without loading, for example one
        // stored when setCurrentFile switched away from that file earlier.
        AudioCacheMap newCache = getCache(filename);
        if (newCache == null) {
            AudioCacheMap previous = currentCache;
            // The placeholder gets the delete listener through its constructor and the status
            // listener just below, matching what the else branch attaches to an existing map.
            currentCache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            if (mergeCurrent && (previous != null))
                currentCache.merge(previous);
            currentCache.statusListener = statusListener;
            putCache(filename, currentCache);
            // loadFile ignores the request when the same name is already loading, so repeated
            // switches to one unloaded file start only one load.
            loadFile(filename);
        } else {
            // Both listeners are attached again so that callbacks from a map registered elsewhere
            // reach this service.
            newCache.deleteListener = deleteListener;
            newCache.statusListener = statusListener;
            // The identity check matters when LOADED arrives but the name still maps to the
            // placeholder that is already current: merging a map into itself is skipped.
            if (mergeCurrent && (currentCache != null) && (newCache != currentCache))
                newCache.merge(currentCache);
            currentCache = newCache;
        }
        currentFile = filename;
    }

    /**
     * Starts a save only when there are unsaved changes and the current map has a file name; an
     * unnamed map is not saved here.
     */
    private void saveIfChanged() {
        if (isDirty()) {
            long now = System.currentTimeMillis();
            if ((currentFile != null) && (currentFile.length() > 0) && (currentCache != null))
                startSaving(currentFile, currentCache);
        }
    }

    /**
     * Sent instead of starting a download when the item is recorded as downloaded and its file
     * exists on disk.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", fromUri);
        intent.putExtra("com.jalretor.del.ecuador.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Takes the text after the last forward slash, and looks for a backslash only when there is no
     * forward slash: "music/a/song.mp3" gives "song.mp3", "C:\\x\\y.mp3" gives "y.mp3", a null
     * path gives "" and a bare name is returned unchanged.
     */
    private static String basename(String file) {
        if (file == null)
            return "";
        int slashpos = file.lastIndexOf('/');
        if (slashpos < 0)
            slashpos = file.lastIndexOf('\\');
        if (slashpos >= 0) {
            file = file.substring(slashpos + 1);
        }
        return file;
    }

    // Returns TRUE if data has been modified but not yet saved
    private boolean isDirty() {
        // Strictly greater, so a change stamped in the same millisecond as the last save does not
        // count as dirty.
        return lastChangeTime > lastSaveTime;
    }

    // Return the notification builder
    private NotificationCompat.Builder getNotificationBuilder() {
        // Built once and reused. Callers set the content text and progress on this shared builder,
        // so those values stay on it for the next build. The channel id must match the channel
        // created in onCreate.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    // Set the current filename and try to load the corresponding audio cache file
    public void setCurrentFile(String filename) {
        // filename must not be null, since length() is called on it; an empty name does nothing.
        // Switching from "a" to "b" registers and saves the map for "a", then switches to "b"
        // without merging, while switching from the unnamed state merges the existing entries into
        // "b".
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFile))
                    return;
                if ((currentFile == null) || (currentFile.length() <= 0)) {
                    switchToFile(filename, true);
                    return;
                }
                // Save the current file before switching
                putCache(currentFile, currentCache);
                saveCacheFor(currentFile);
            }
            // Also reached when there is no current map yet, in which case nothing is saved and
            // nothing is merged.
            switchToFile(filename, false);
        }
    }

    // Remember that a file is being downloaded so we can un-foreground the service
    private void markPending(String key) {
        // The receivers set this field back to null whenever the set becomes empty, so it is
        // created again here on the next download.
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(key);
    }

    // Merge a saved audio cache file into the current one, then delete it
    public final void mergeFile(String filename) {
        // filename must not be null. Files flagged by markNotFound and the current file itself are
        // skipped; otherwise the loader is started with MERGE_AND_DELETE, and
        // AudioCacheLoaderReceiver does the merge when LOADED arrives.
        if (filename.length() > 0) {
            boolean notFound = false;
            SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
            if (preferences != null)
                notFound = preferences.getBoolean("notfound_" + filename, false);
            if (!notFound && !filename.equals(currentFile)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
                loaderIntent.putExtra("com.jalretor.del.ecuador.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    // Is a file pending?
    boolean isPending(String key) {
        // False for a null key and while no download is pending, because the set is null then.
        return (pendingDownloads != null) && (key != null) && pendingDownloads.contains(key);
    }

    // Requests the download of the file pointed by the specified URI
    // The file will be stored on the cache. Downloads will happen in background.
    public boolean requestDownload(String key) {
        // A plain request with no overwrite, no autoplay and no pending intent to fire; the result
        // is that of startDownload.
        return startDownload(key, false, false, null);
    }

    // Cancel a download
    public void cancelDownload(String key) {
        // Only items of the current map that are QUEUED or DOWNLOADING are cancelled. The status
        // does not change here; it changes when the downloader answers with a CANCELLED broadcast
        // handled in FileDownloaderReceiver.
        if ((currentCache != null) && (key != null) && (key.length() > 0)) {
            CacheItem.Status status = currentCache.getStatus(key);
            if ((status == CacheItem.Status.QUEUED) || (status == CacheItem.Status.DOWNLOADING)) {
                // The cancel intent names FileDownloader as its component and carries the same
                // FROM_URI and AUDIO_CACHE_FILENAME extras that startDownload sends, plus a fresh
                // timestamp.
                Intent intent = new Intent("com.jalretor.del.ecuador.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", key);
                intent.putExtra("com.jalretor.del.ecuador.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.jalretor.del.ecuador.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(intent);
            }
        }
    }

    // Delete a downloaded file
    public boolean deleteCachedFile(String key) {
        // Returns false when there is no current map, the key is empty, NetworkUtils reports no
        // network, or the item is not recorded as downloaded. Any other case returns true, even
        // when the path is empty or the deletion later fails, so the result means only that the
        // request was accepted.
        if ((currentCache == null) || (key == null) || (key.length() <= 0) || (!NetworkUtils.isAvailable()) || !currentCache.isDownloaded(key))
            return false;
        final String path = currentCache.getFilePath(key);
        if ((path != null) && (path.length() > 0)) {
            File file = new File(path);
            if (file.exists()) {
                // The callback resets the item to not downloaded and READY and then broadcasts
                // DELETED; on failure the item keeps its downloaded state and an ERROR naming the
                // path is sent.
                new FileDeleter(new FileDeleter.DeleteCallback() {
                    @Override
                    public void onCheckComplete(boolean success) {
                        if (success) {
                            currentCache.setDownloaded(key, false);
                            currentCache.setStatus(key, CacheItem.Status.READY);
                            broadcastDeleted(key, path);
                        } else {
                            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                        }
                    }
                }).execute(path);
            } else {
                // If the file is already gone, the item is reset at once and no DELETED broadcast
                // is sent.
                currentCache.setDownloaded(key, false);
                currentCache.setStatus(key, CacheItem.Status.READY);
            }
        }
        return true;
    }

    // Loads an audio cache file into memory
    final void loadFile(String filename) {
        // A null or empty name, or one whose load is still running, is ignored. loadingFile is
        // cleared by the loader receiver on LOADED for the current file, on CANCELLED, on
        // FILE_NOT_FOUND and on ERROR.
        if ((filename == null) || (filename.length() <= 0) || filename.equals(loadingFile))
            return;
        Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
        loaderIntent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
        loadingFile = filename;
        startService(loaderIntent);
        // A load that was waiting in nextFile counts as started now, so it is not started again
        // once a save finishes.
        if (filename.equals(nextFile))
            nextFile = "";
    }

    // These methods just forward to the inner cache object

    // Returns the item pointed by the specified key
    public CacheItem getItem(String key) { return (currentCache != null)?currentCache.getItem(key):CacheItem.empty(); }

    // Returns TRUE if the object contains an item identified by the specified key
    public boolean hasItem(String key) { return (currentCache != null)?currentCache.hasItem(key):false; }

    // Returns TRUE if the file has been downloaded already
    public boolean isDownloaded(String key) { return (currentCache != null)?currentCache.isDownloaded(key):false; }

    // Return the file path (if the file has been downloaded) or an empty string
    public String getFilePath(String key) { return (currentCache != null)?currentCache.getFilePath(key):""; }

    // Return the matching key for the specified item
    public String getItemKey(String path) { return (currentCache != null)?currentCache.getKey(path):""; }

    // Return the path to the cache directory
    public String getCachePath() { return (currentCache != null)?currentCache.getPath():""; }

    /**
     * These setters do nothing while there is no current map; when there is one, any change the
     * map reports through its status listener reaches statusListener.
     */
    public void setItemDownloaded(String path, boolean downloaded) {
        if (currentCache != null)
            currentCache.setDownloaded(path, downloaded);
    }

    public void setItemStatus(String path, CacheItem.Status status) {
        if (currentCache != null)
            currentCache.setStatus(path, status);
    }

    public void setItemProgress(String path, int progress) {
        if (currentCache != null)
            currentCache.setProgress(path, progress);
    }

    public void setItemStatusAt(String path, int progress, CacheItem.Status status) {
        if (currentCache != null)
            currentCache.setProgressAndStatus(path, progress, status);
    }

    /*********** Broadcasters ***********/

    // Broadcast that the file has been downloaded
    void broadcastDownloaded(String fromUri, String toPath) {
        // Sent both for downloads into the current map and for downloads recorded by the updater
        // service in another cache file.
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", fromUri);
        intent.putExtra("com.jalretor.del.ecuador.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    // Broadcast that the file has been deleted
    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", fromUri);
        intent.putExtra("com.jalretor.del.ecuador.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    // Broadcast an error
    void broadcastErrorMessage(String fromUri, String error) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.jalretor.del.ecuador.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    // Broadcast a generic error
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    // Broadcast that a file has been loaded
    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    // Broadcast that a file has been cancelled
    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /*********** Private methods ***********/

    private void saveCacheFor(String filename) {
        // Always saves the current map, under whatever name is given; a SAVE_CACHE intent with an
        // explicit name therefore writes the current entries to that file.
        startSaving(filename, currentCache);
    }

    /*********** Service overrides ***********/

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder constructed with this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when new clients bind after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because every broadcaster and every receiver registration
        // below uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // If the VERSION.SDK is Android Oreo (API 26) or above, we need to create the notification channel
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0; the id "audio_cache" must match the
        // one getNotificationBuilder uses. Low importance keeps the download notification silent,
        // and secret visibility hides it on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                "audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Create the cache object
        if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY))
            currentCache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        currentCache.statusListener = statusListener;

        // Register for the FileDownloader broadcast
        if (downloaderReceiver == null) {
            // The service listens for downloader, saver, loader and updater actions, while its own
            // broadcasts use the "AudioCache.broadcast." prefix, so none of them reach these
            // receivers.
            IntentFilter intentFilter = new IntentFilter("com.jalretor.del.ecuador.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.jalretor.del.ecuador.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.jalretor.del.ecuador.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.jalretor.del.ecuador.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.jalretor.del.ecuador.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }

        // Register for the AudioCacheSaver broadcast
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Registering the saver receiver starts with no save in progress, so the first
                // startSaving is not rejected as a duplicate.
                savingFile = "";
            }
        }

        // Register for the AudioCacheLoader broadcast
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Likewise, no load is marked as running when the loader receiver is registered.
                loadingFile = "";
            }
        }

        // Register for the AudioCacheUpdater broadcast
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister for the FileDownloader broadcast
        if (downloaderReceiver != null) {
            // Receivers are removed first, so replies arriving after this point no longer touch
            // the map that is about to be cleared.
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        // Unregister for the AudioCacheSaver broadcast
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFile before saveIfChanged below means the final save is not dropped
            // as a duplicate of one still in progress.
            savingFile = "";
        }
        // Unregister for the AudioCacheLoader broadcast
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        // Unregister for the AudioCacheUpdater broadcast
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Save if needed
        saveIfChanged();
        if (currentCache != null) {
            // The map can stay reachable through the static caches map; clearing its listeners
            // stops it from calling back into this service once it is destroyed.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() { super.onLowMemory(); }

    @Override
    public void onTaskRemoved(Intent intent) { super.onTaskRemoved(intent); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent and its action must not be null here. START_NOT_STICKY, returned below, means
        // Android does not recreate the service with a null intent after killing it.
        String action = intent.getAction();
        // START and SET_ITEM do no work; starting the service is enough to create it and register
        // the receivers.
        if (action.equals("com.jalretor.del.ecuador.AudioCache.action.START")) {
            // Nothing to do
        } else if (action.equals("com.jalretor.del.ecuador.AudioCache.action.DOWNLOAD")) {
            startDownload(intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI"),
                intent.getBooleanExtra("com.jalretor.del.ecuador.extra.OVERWRITE", false),
                intent.getBooleanExtra("com.jalretor.del.ecuador.extra.AUTOPLAY", false),
                (PendingIntent) intent.getParcelableExtra("com.jalretor.del.ecuador.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.jalretor.del.ecuador.AudioCache.action.SAVE_CACHE")) {
            // Get the filename to save
            String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
            // An empty or missing FILENAME falls back to the current file name.
            if (((filename == null) || (filename.length() == 0)) && (currentFile != null) && (currentFile.length() > 0))
                filename = currentFile;
            // With ONLY_IF_CHANGED set, a clean cache is not saved; without it, the save starts
            // even when nothing changed.
            if (!intent.getBooleanExtra("com.jalretor.del.ecuador.extra.ONLY_IF_CHANGED", false) || isDirty())
                saveCacheFor(filename);
        } else if (action.equals("com.jalretor.del.ecuador.AudioCache.action.LOAD_CACHE")) {
            // Get the filename to load
            String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
            if (((filename == null) || (filename.length() == 0)) && (currentFile != null) && (currentFile.length() > 0))
                filename = currentFile;
            loadFile(filename);
        } else if (action.equals("com.jalretor.del.ecuador.AudioCache.action.SET_ITEM")) {
            // Nothing to do
        } else if (action.equals("com.jalretor.del.ecuador.AudioCache.action.DELETE")) {
            // The boolean result of deleteCachedFile is dropped for intent-driven deletes;
            // failures surface only as ERROR broadcasts from the deletion callback.
            deleteCachedFile(intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
    }

    // Start downloading a file; return TRUE on success
    public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        // Ignore request for files already downloading
        if (isPending(fromUri))
            return true;
        // The notification is built before any check, with its text cleared; it is shown only if a
        // download is actually started.
        Notification notification = getNotificationBuilder()
            .setContentText("")
            .build();
        if ((currentCache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            // If the item is already cached, send a broadcast about it
            if (!overwrite && currentCache.isDownloaded(fromUri)) {
                String toPath = currentCache.getFilePath(fromUri);
                File file = new File(toPath);
                if (file.exists()) {
                    // Broadcast that the item is already cached
                    currentCache.setStatus(fromUri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }

            // Queue the item only if NetworkUtils reports availability
            if (NetworkUtils.isAvailable()) {
                // Set the item as queued
                currentCache.setStatus(fromUri, CacheItem.Status.QUEUED);

                // Create the path and target file name
                (new File(currentCache.getPath())).mkdirs();
                String filename = currentCache.createFilename(fromUri);
                // The generated name is stored on the item first; TO_PATH below is then read back
                // through getFilePath.
                currentCache.setFilename(fromUri, filename);

                // Start the downloader service for this item
                Intent downloaderService = new Intent(this, FileDownloader.class);
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", fromUri);
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.TO_PATH", currentCache.getFilePath(fromUri));
                // The downloader is told to accept audio types and to refuse text/html.
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.ACCEPT_HEADER", "audio/*");
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.AUTOPLAY", autoplay);
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.AUDIO_CACHE_FILENAME", currentFile);
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null)
                    downloaderService.putExtra("com.jalretor.del.ecuador.extra.AUTOPLAY_INTENT", pendingIntent);
                // The downloader receives OVERWRITE false whatever the caller passed; the
                // overwrite argument affects only the already-cached check above.
                downloaderService.putExtra("com.jalretor.del.ecuador.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                downloaderService.putStringArrayListExtra("com.jalretor.del.ecuador.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                // Going foreground and incrementing activeDownloads comes before the downloader
                // starts, and the URI is marked pending after; every later release removes both.
                showForegroundNotification(notification);
                startService(downloaderService);
                markPending(fromUri);
                return true;
            }
        }
        return false;
    }


    /*********** Broadcast Receivers ***********/

    // Classes responsible for receiving broadcasts from the different services

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isCurrentFile compares the cache file name the download was started for with the
            // current file; events for other files are still applied when the current map holds
            // the same key.
            String action = intent.getAction();
            String audioCacheFilename = intent.getStringExtra("com.jalretor.del.ecuador.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = (audioCacheFilename != null) && audioCacheFilename.equals(currentFile);
            if ("com.jalretor.del.ecuador.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // Check if the item is being cached in memory
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0) && (isCurrentFile || currentCache.hasItem(fromUri))) {
                    // Set the item as downloading
                    String toPath = intent.getStringExtra("com.jalretor.del.ecuador.extra.TO_PATH");
                    // The item is marked pending again here, so a download that was queued before
                    // this service was recreated is tracked too.
                    currentCache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    markPending(fromUri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.jalretor.del.ecuador.extra.FROM_URI", fromUri);
                    downloadingIntent.putExtra("com.jalretor.del.ecuador.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(downloadingIntent);
                }
            } else if ("com.jalretor.del.ecuador.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || currentCache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.jalretor.del.ecuador.extra.TO_PATH");
                        // Once a download finishes, the item is recorded as downloaded and given
                        // DOWNLOADED status; an autoplay intent, if one was sent, is fired, and a
                        // CanceledException from it is ignored.
                        currentCache.setDownloaded(fromUri, true);
                        currentCache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        if (intent.getBooleanExtra("com.jalretor.del.ecuador.extra.AUTOPLAY", false)) {
                            // Execute the autoplay Intent
                            PendingIntent autoplay = intent.getParcelableExtra("com.jalretor.del.ecuador.extra.AUTOPLAY_INTENT");
                            if (autoplay != null) {
                                try {
                                    autoplay.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // wasForeground is computed before the URI is removed from the pending
                        // set; computed afterwards, isPending would be false for it.
                        boolean wasForeground = isCurrentFile || isPending(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, toPath);
                        // With two downloads running the count is 2; the first finish leaves 1 and
                        // the notification stays, the second brings it to 0, saves if dirty and
                        // removes the notification.
                        if (wasForeground) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // When the item belongs to another cache file and the current map lacks the
                    // key, its pending entry stays set here and AudioCacheUpdaterReceiver releases
                    // it after the updater reports.
                    if (!isCurrentFile) {
                        // The file belongs to another audio cache file, so let the updater record it there
                        String toPathBG = intent.getStringExtra("com.jalretor.del.ecuador.extra.TO_PATH");
                        if ((audioCacheFilename != null) && !audioCacheFilename.isEmpty()) {
                            if ((fromUri != null) && !fromUri.isEmpty()) {
                                if ((toPathBG != null) && !toPathBG.isEmpty()) {
                                    // Start the updater service
                                    Intent updaterService = new Intent("com.jalretor.del.ecuador.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                        getApplicationContext(), AudioCacheUpdater.class);
                                    if (intent != null)
                                        updaterService.putExtras(intent.getExtras());
                                    updaterService.putExtra("com.jalretor.del.ecuador.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                                    updaterService.putExtra("com.jalretor.del.ecuador.extra.KEY", fromUri);
                                    updaterService.putExtra("com.jalretor.del.ecuador.extra.PATH", toPathBG);
                                    ContextCompat.startForegroundService(AudioCacheService.this, updaterService);
                                }
                            }
                        }
                    }
                }
            } else if ("com.jalretor.del.ecuador.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || currentCache.hasItem(fromUri)) {
                        // The byte counts come from the downloader; with a total of 2000 and
                        // progress of 500, the bar shows a quarter.
                        long progress = intent.getLongExtra("com.jalretor.del.ecuador.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.jalretor.del.ecuador.extra.TOTAL_BYTES", 0);
                        String basename = basename(intent.getStringExtra("com.jalretor.del.ecuador.extra.TO_PATH"));
                        Notification notification = getNotificationBuilder()
                            .setContentText(basename)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                        // Uses the same id as startForeground, so the foreground notification is
                        // updated in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.jalretor.del.ecuador.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || currentCache.hasItem(fromUri)) {
                        // Unlike DOWNLOADED, the pending entry is removed only for downloads
                        // counted as foreground.
                        currentCache.setStatus(fromUri, CacheItem.Status.CANCELLED);
                        boolean wasForeground = isCurrentFile || isPending(fromUri);
                        if (wasForeground) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }

                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if ("com.jalretor.del.ecuador.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isCurrentFile || currentCache.hasItem(fromUri)) {
                        currentCache.setStatus(fromUri, CacheItem.Status.ERROR);
                        // A message from the downloader is forwarded with the item key; without
                        // one, the generic error with an empty FILE extra is sent.
                        String errorMessage = intent.getStringExtra("com.jalretor.del.ecuador.extra.ERROR_MESSAGE");
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.jalretor.del.ecuador.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.jalretor.del.ecuador.extra.FILE", fromUri);
                            broadcastManager.sendBroadcast(errorIntent);
                        } else
                            broadcastError();
                        // Each ERROR, CANCELLED or DOWNLOADED release takes one from the count,
                        // and the clamp keeps it at zero or above.
                        boolean wasForeground = isCurrentFile || isPending(fromUri);
                        if (wasForeground) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    // This class is the broadcast receiver for the AudioCacheUpdater intent service
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SAVED means the updater recorded a finished download in another cache file; the key
            // is required and an empty key ends handling.
            if ("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                // Broadcast that the file has been downloaded
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.KEY");
                if ((fromUri == null) || (fromUri.length() <= 0))
                    return;

                String toPath = intent.getStringExtra("com.jalretor.del.ecuador.extra.PATH");

                // Does the file need to be played?
                if (intent.getBooleanExtra("com.jalretor.del.ecuador.extra.AUTOPLAY", false)) {
                    // Execute the autoplay Intent
                    PendingIntent autoplay = intent.getParcelableExtra("com.jalretor.del.ecuador.extra.AUTOPLAY_INTENT");
                    if (autoplay != null) {
                        try {
                            autoplay.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }

                // Is the file already pending?
                if (isPending(fromUri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    broadcastDownloaded(fromUri, toPath);
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(fromUri, toPath);
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // Release the pending download
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.KEY");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // Release the pending download
                String fromUri = intent.getStringExtra("com.jalretor.del.ecuador.extra.KEY");
                if ((fromUri != null) && (fromUri.length() > 0) && isPending(fromUri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // This class is the broadcast receiver for the AudioCacheSaver intent service
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                // Broadcast that the file has been saved
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // Replies for any name other than the save in progress are ignored. A confirmed
                // save stamps lastSaveTime, so isDirty stays false until the next change.
                if ((filename != null) && filename.equals(savingFile)) {
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.jalretor.del.ecuador.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.jalretor.del.ecuador.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    savingFile = "";
                    // A load waiting in nextFile starts only after the save has finished,
                    // cancelled or failed.
                    if ((nextFile != null) && (nextFile.length() > 0)) {
                        loadFile(nextFile);
                        nextFile = "";
                    }
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // Broadcast that the save has been cancelled
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // A cancelled save clears savingFile but leaves lastSaveTime unchanged, so the
                // cache stays dirty and a later save can run.
                if ((filename != null) && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if ((nextFile != null) && (nextFile.length() > 0)) {
                        loadFile(nextFile);
                        nextFile = "";
                    }
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // Broadcast a generic error
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // A failed save is handled the same way: a generic error is sent and the cache
                // stays dirty.
                if ((filename != null) && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if ((nextFile != null) && (nextFile.length() > 0)) {
                        loadFile(nextFile);
                        nextFile = "";
                    }
                }
            }
        }
    }

    // This class is the broadcast receiver for the AudioCacheLoader intent service
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                // Broadcast that the file has been loaded
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // LOADED is handled two ways: a MERGE_AND_DELETE load merges another file into the
                // current map, and a plain load takes effect only if its file is still current.
                if ((filename != null) && (filename.length() > 0)) {
                    // Update the current cache
                    if (intent.getBooleanExtra("com.jalretor.del.ecuador.extra.MERGE_AND_DELETE", false)) {
                        // A merge request for the current file itself is ignored here.
                        if (!filename.equals(currentFile)) {
                            // This is a delayed merge operation
                            boolean ok = false;
                            // If no map is registered under the merged file's name, nothing
                            // changes and no LOADED is sent.
                            AudioCacheMap source = getCache(filename);
                            if (source != null) {
                                ok = true;
                                source.deleteListener = deleteListener;
                                source.statusListener = statusListener;
                                // The loaded map absorbs the current entries, becomes current and
                                // is registered under the current file name, so the current file
                                // now holds both sets.
                                if ((source != currentCache) && (currentCache != null))
                                    source.merge(currentCache);
                                currentCache = source;
                                putCache(currentFile, currentCache);

                                // Delete the cache file
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public void onCheckComplete(boolean success) {
                                        }
                                    }).execute(path);
                                }

                                // Remember that the merged file is gone and forget its cache
                                markNotFound(AudioCacheService.this, filename);
                                if ((filename.length() > 0) && (caches != null))
                                    caches.remove(filename);
                            }
                            if (ok) {
                                // Stamping the change time marks the merged cache dirty, so the
                                // next saveIfChanged writes it under the current file name.
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    } else if (filename.equals(currentFile)) {
                        // Loads for a file that is no longer current are ignored here. loadingFile
                        // is cleared last, so the same name can be loaded again later.
                        switchToFile(filename, true);
                        if (filename.equals(nextFile))
                            nextFile = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    }
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Broadcast that the file load has been cancelled
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // Only the load in progress can be cancelled this way; other names are ignored.
                if ((filename != null) && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // The file doesn't exist
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // A missing merge source is flagged so mergeFile does not try it again;
                // markNotFound ignores a null or empty name. A missing file for an ordinary load
                // is reported as a generic error.
                if (intent.getBooleanExtra("com.jalretor.del.ecuador.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else if ((filename != null) && filename.equals(loadingFile)) {
                    // Broadcast a generic error
                    broadcastError();
                    loadingFile = "";
                }
            } else if ("com.jalretor.del.ecuador.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // Broadcast that the loader had an error
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME");
                // Errors from merge loads are dropped without a broadcast; only the load in
                // progress reports an error and clears loadingFile.
                if (!intent.getBooleanExtra("com.jalretor.del.ecuador.extra.MERGE_AND_DELETE", false) && (filename != null) && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }
}
