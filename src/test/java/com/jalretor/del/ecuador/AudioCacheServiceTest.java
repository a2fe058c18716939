/*
 * Tests AudioCacheService under Robolectric through its binder, downloading from a local station
 * host and checking item status, files on disk, foreground state and the local broadcasts the
 * service sends. setUp points java.io.tmpdir at the app's cache directory, records the chosen
 * broadcasts, and creates the service and takes it from its binder. tearDown undoes those steps
 * and clears the in-memory caches named a and b. Tests wait through runUntil, which holds out
 * until its condition is true and no started service is pending.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService through its binder, against the station host's files
 * (bash stationhost/stationhost.sh start). The test plays Android's part: it runs the services the
 * app starts and delivers the local broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * A finite file: downloadThenDelete checks the saved file's length against the Content-Length
     * the host reports for it.
     */
    private static final String TRACK = StationHost.BASE + "/track.mp3";
    // An endless stream: a download that runs until it is cancelled
    private static final String STREAM = StationHost.BASE + "/station1";
    /**
     * received() builds each full action name from this prefix.
     */
    private static final String BROADCAST = "com.jalretor.del.ecuador.AudioCache.broadcast.";

    private Application app;
    private String tmpdir;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * Every recorded broadcast, in arrival order. JUnit makes a new instance for each test, so
     * none carry over.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As Android does, java.io.tmpdir names the app's cache directory
        tmpdir = System.getProperty("java.io.tmpdir");
        // The old value was saved just above so tearDown can put it back for later tests.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        IntentFilter filter = new IntentFilter();
        // STATUS_CHANGE is not recorded, so tests that wait on DOWNLOADING or CANCELLED poll
        // getItem instead.
        for (String action : new String[] {"DOWNLOADED", "DELETED", "SAVED", "LOADED", "ERROR"})
            filter.addAction(BROADCAST + action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // onBind is called directly on the created service, not through bindService. The cast
        // assumes its binder is a ServiceBinder.
        service = ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent(app, AudioCacheService.class))).getService();
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: its receivers go
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
        // The caches are static and outlive the destroyed service, so maps left under these names
        // would reach the next test.
        AudioCacheService.putCache("a", null);
        AudioCacheService.putCache("b", null);
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    @Test
    public void downloadThenDelete() throws Exception {
        assertTrue(service.requestDownload(TRACK));
        runUntil(() -> received("DOWNLOADED", null));
        File file = new File(service.getFilePath(TRACK));
        // A fresh connection's Content-Length is the expected size, so a cut-short download fails
        // here.
        assertEquals(new URL(TRACK).openConnection().getContentLength(), file.length());
        assertTrue(service.isDownloaded(TRACK));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(TRACK).status);
        // Asked again, it is found in the cache and the service stays out of the foreground
        assertTrue(service.requestDownload(TRACK));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        assertTrue(service.deleteCachedFile(TRACK));
        runUntil(() -> received("DELETED", null));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(TRACK));
        // Deleting keeps the item in the cache, back at READY.
        assertEquals(CacheItem.Status.READY, service.getItem(TRACK).status);
    }

    @Test
    public void failedDownloadReportsItsUrlAndMessage() throws Exception {
        // The test expects this URL's download to fail with an ERROR broadcast.
        String missing = StationHost.BASE + "/missing.mp3";
        assertTrue(service.requestDownload(missing));
        runUntil(() -> received("ERROR", null));
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(missing, error.getStringExtra("com.jalretor.del.ecuador.extra.FILE"));
        assertTrue(error.getStringExtra("com.jalretor.del.ecuador.extra.ERROR_MESSAGE").length() > 0);
        // A failed download also leaves the service out of the foreground.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void runningDownloadCancelled() throws Exception {
        assertTrue(service.requestDownload(STREAM));
        // Waiting for DOWNLOADING makes the cancel hit a running download, not a queued one.
        runUntil(() -> service.getItem(STREAM).status == CacheItem.Status.DOWNLOADING);
        service.cancelDownload(STREAM);
        runUntil(() -> service.getItem(STREAM).status == CacheItem.Status.CANCELLED);
        assertFalse(service.isDownloaded(STREAM));
        // A cancelled download leaves no partial file at its path.
        assertFalse(new File(service.getFilePath(STREAM)).exists());
    }

    @Test
    public void switchingFilesSavesAndLoads() throws Exception {
        saveItemIn("a");
        // "b" is current now, so TRACK, recorded only in "a", is not downloaded here.
        assertFalse(service.isDownloaded(TRACK));
        // Forget the map in memory, so that switching back reads the file
        AudioCacheService.putCache("a", null);
        service.setCurrentFile("a");
        runUntil(() -> received("LOADED", "a"));
        assertTrue(service.isDownloaded(TRACK));
    }

    @Test
    public void firstFileKeepsWhatTheUnnamedCacheHolds() {
        service.setItemDownloaded(TRACK, true);
        service.setCurrentFile("a");
        // A condition of true waits only until no started service is left.
        runUntil(() -> true);
        assertTrue(service.isDownloaded(TRACK));
    }

    @Test
    public void mergeFileMergesAndDeletesIt() throws Exception {
        saveItemIn("a");
        service.mergeFile("a");
        // mergeFile both loads the items from "a" and deletes the file, so the wait covers both.
        runUntil(() -> received("LOADED", "a") && !app.getFileStreamPath("a").exists());
        assertTrue(service.isDownloaded(TRACK));
        // A merged file is not looked for again
        service.mergeFile("a");
        // A second merge of the same name starts no service.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void downloadEndingInAnotherFileIsRecordedThere() throws Exception {
        service.setCurrentFile("a");
        service.requestDownload(TRACK);
        // The download was requested while "a" was current and ends after the switch to "b", so
        // "a" must record it and "b" must not.
        service.setCurrentFile("b");
        runUntil(() -> received("DOWNLOADED", null));
        assertFalse(service.isDownloaded(TRACK));
        AudioCacheService.putCache("a", null);
        service.setCurrentFile("a");
        runUntil(() -> received("LOADED", "a"));
        assertTrue(service.isDownloaded(TRACK));
    }

    @Test
    public void emptyOrUnknownKeyRefused() {
        assertFalse(service.requestDownload(""));
        assertFalse(service.deleteCachedFile(""));
        assertFalse(service.deleteCachedFile(TRACK));
        service.cancelDownload(TRACK);
        // None of these calls may hand work to a service: the empty key, a key never cached, and a
        // cancel of it are all refused.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    // Leaves TRACK marked downloaded in the saved file of that name, and "b" current
    private void saveItemIn(String name) throws Exception {
        // Switching away from name saves it and sends SAVED with name as its FILENAME extra.
        service.setCurrentFile(name);
        service.setItemDownloaded(TRACK, true);
        service.setCurrentFile("b");
        runUntil(() -> received("SAVED", name));
        assertTrue(app.getFileStreamPath(name).exists());
    }

    /**
     * True if any recorded broadcast has the action; with a non-null filename, its FILENAME extra
     * must also match. Null matches any file.
     */
    private boolean received(String action, String filename) {
        for (Intent intent : broadcasts)
            if (intent.getAction().equals(BROADCAST + action)
                    && ((filename == null) || filename.equals(intent.getStringExtra("com.jalretor.del.ecuador.extra.FILENAME"))))
                return true;
        return false;
    }

    /** Android's part, until done holds and nothing is left to start (StationHost runs it). */
    private void runUntil(BooleanSupplier done) {
        // Both parts must hold together: the condition alone could pass while a started service
        // still has work pending.
        StationHost.await("the audio cache", () -> done.getAsBoolean()
                && (shadowOf(app).peekNextStartedService() == null));
    }
}
