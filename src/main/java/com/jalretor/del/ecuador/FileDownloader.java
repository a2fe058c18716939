/*
 * Downloads requests one after another on a single worker thread, broadcasting each step locally
 * with the request's extras copied in. A CANCEL is recorded at once in the static cancelTimes
 * before being queued, so a running download sees it at its next read and a queued one before it
 * connects. Data is written to a .part file that is renamed over the target only when complete.
 * Each queued task calls stopSelf with its own start id.
 */
package com.jalretor.del.ecuador;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH, one request after another on a worker thread, and broadcasts
 * DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR. Every broadcast carries the extras
 * of its request (FROM_URI, TO_PATH, AUDIO_CACHE_FILENAME, AUTOPLAY, AUTOPLAY_INTENT, ...). The
 * CANCEL action is taken at once on the main thread: it cancels the downloads of FROM_URI
 * requested at or before its TIMESTAMP, whether running or still queued.
 */
public class FileDownloader extends Service {
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.jalretor.del.ecuador.FileDownloader.broadcast.";
    private static final String EXTRA = "com.jalretor.del.ecuador.extra.";

    // Bytes between two PROGRESS broadcasts
    private static final int PROGRESS_STEP = 64 * 1024;

    // Latest cancel time by URI
    private static final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread keeps downloads in arrival order, with at most one running.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final boolean cancel = ACTION_CANCEL.equals(intent.getAction());
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        // A cancel without TIMESTAMP uses the current time; a cancel without FROM_URI records
        // nothing but still passes through the queue.
        if (cancel && (fromUri != null))
            cancelTimes.put(fromUri, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
        // Like an IntentService: the service stops itself once the last request is done
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!cancel)
                    download(intent);
                // stopSelf(startId) stops the service only if no later start has arrived, so it
                // lives on while requests remain queued.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancelled when the cancel time is at or after the request's; a request timed 1000 is caught
     * by a cancel at 1000 but one timed 1500 is not. A request without TIMESTAMP counts as 0, so
     * any recorded cancel for its URI catches it.
     */
    private static boolean isCancelled(String fromUri, long timestamp) {
        Long cancelTime = cancelTimes.get(fromUri);
        return (cancelTime != null) && (cancelTime >= timestamp);
    }

    private void download(Intent request) {
        String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        String toPath = request.getStringExtra(EXTRA + "TO_PATH");
        long timestamp = request.getLongExtra(EXTRA + "TIMESTAMP", 0);
        if (isCancelled(fromUri, timestamp)) {
            send(result("CANCELLED", request));
            return;
        }
        File target = new File(toPath);
        // Without OVERWRITE a file already in place is kept as the download
        if (target.exists() && !request.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            send(result("DOWNLOADED", request));
            return;
        }
        send(result("DOWNLOADING", request));
        // Writing to a side file means the target appears only once the whole download has landed.
        File part = new File(toPath + ".part");
        URLConnection connection = null;
        try {
            connection = new URL(fromUri).openConnection();
            // Timeouts of 15 s to connect and 30 s per read end as an IOException and so an ERROR
            // broadcast.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Any status outside 200 to 299 goes down the error path, with code and message in
                // ERROR_MESSAGE.
                if ((code < 200) || (code >= 300))
                    throw new IOException("HTTP " + code + " " + ((HttpURLConnection) connection).getResponseMessage());
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if ((type != null) && (unacceptable != null)) {
                // Only the type before any parameters is compared, lowercased: "Audio/MPEG;
                // charset=x" becomes "audio/mpeg", so list entries must be lowercase to match.
                String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptable.contains(mimeType))
                    throw new IOException("Unacceptable content type " + mimeType);
            }
            // The content length is -1 when the server gives none.
            long total = connection.getContentLength();
            long done = 0;
            long reported = 0;
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    // Checked after each read and before writing, so a cancelled buffer of up to
                    // 8192 bytes is dropped.
                    if (isCancelled(fromUri, timestamp)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    // Reports each time 64 KiB have arrived since the last report; with full
                    // 8192-byte reads that is every eighth read, at 65536, 131072 and on.
                    if (done - reported >= PROGRESS_STEP) {
                        reported = done;
                        send(progress(request, done, total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                part.delete();
                send(result("CANCELLED", request));
                return;
            }
            // Removing the old target lets the rename succeed when OVERWRITE replaces a file.
            target.delete();
            if (!part.renameTo(target))
                throw new IOException("Unable to write " + toPath);
            // When the length was unknown the total is reported as the bytes done, so the last
            // progress reads as complete.
            send(progress(request, done, (total > 0) ? total : done));
            send(result("DOWNLOADED", request));
        } catch (IOException | RuntimeException e) {
            // The partial file is removed on any failure, including a failed rename.
            part.delete();
            Intent error = result("ERROR", request);
            // Some exceptions have no message, so toString stands in.
            error.putExtra(EXTRA + "ERROR_MESSAGE", (e.getMessage() != null) ? e.getMessage() : e.toString());
            send(error);
        } finally {
            // Runs on every outcome, including the cancelled return.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }

    private static Intent result(String name, Intent request) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying all request extras lets receivers match a broadcast to its request by FROM_URI,
        // TO_PATH or any other extra.
        intent.putExtras(request);
        return intent;
    }

    private static Intent progress(Intent request, long done, long total) {
        Intent intent = result("PROGRESS", request);
        intent.putExtra(EXTRA + "PROGRESS_BYTES", done);
        intent.putExtra(EXTRA + "TOTAL_BYTES", total);
        return intent;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
