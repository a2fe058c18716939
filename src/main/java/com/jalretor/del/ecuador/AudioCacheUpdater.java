package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download (KEY downloaded to PATH) in the audio cache AUDIO_CACHE_FILENAME,
 * which is not the current one: in its map in memory, else in its saved file, and saves it. Answers
 * SAVED, CANCELLED (the downloaded file is gone, nothing to record) or ERROR, with the request's
 * extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT, ...). Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String BROADCAST = "com.jalretor.del.ecuador.AudioCacheUpdater.broadcast.";
    private static final String EXTRA = "com.jalretor.del.ecuador.extra.";

    // Id of this service's foreground notification
    private static final int NOTIFICATION_ID = 2;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService, it must go to the foreground; the channel is
        // AudioCacheService's
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String path = intent.getStringExtra(EXTRA + "PATH");
        String result = "SAVED";
        if ((path == null) || !new File(path).exists()) {
            result = "CANCELLED";
        } else {
            try {
                AudioCacheMap cache = AudioCacheService.getCache(filename);
                if (cache == null)
                    cache = AudioCacheLoader.read(this, filename);
                if (cache == null)
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                cache.setFilename(key, new File(path).getName());
                cache.setDownloaded(key, true);
                cache.setStatus(key, CacheItem.Status.DOWNLOADED);
                AudioCacheService.putCache(filename, cache);
                AudioCacheSaver.write(this, filename, cache);
            } catch (IOException | JSONException e) {
                result = "ERROR";
            }
        }
        Intent broadcast = new Intent(BROADCAST + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
