package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs every copy of the playlist service that the manifest declares under a name pattern, as
 * Android runs it: LOAD of a missing file, EXPAND of the station list with save, LOAD of the saved
 * file (AudioService is handed what each makes current), and CANCEL, LOAD and EXPAND (AudioService
 * is handed nothing), each with the copy's own action prefix. Fails naming every copy that went
 * wrong.
 */
final class PlaylistServiceCopies {

	/** Each copy names its actions after a tag of its own, found in its source. */
	private static final Pattern TAG = Pattern.compile("Shoutcastradio_\\d{10}_[0-9a-f]{10}_[0-9a-f]{10}");
	/** The extra names every copy reads and writes. */
	private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	private PlaylistServiceCopies() {
	}

	static void assertEveryCopyWorks(String namePattern, int expectedCopies) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> failures = new ArrayList<String>();
		int count = 0;
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			if (!name.matches(namePattern)) {
				continue;
			}
			count++;
			try {
				String failure = check(app, Class.forName(info.name).asSubclass(IntentService.class), name);
				if (failure != null) {
					failures.add(name + ": " + failure);
				}
			} catch (Exception | AssertionError e) {
				failures.add(name + ": " + e);
			}
		}
		assertEquals(failures.size() + " failed:\n" + String.join("\n", failures), 0, failures.size());
		assertEquals(expectedCopies, count);
	}

	/** Runs the three jobs; returns what went wrong, or null. */
	private static String check(Application app, Class<? extends IntentService> service, String name)
			throws Exception {
		final String prefix = prefix(name);
		Field current = current(service);
		// Each broadcast as "ACTION STATUS" (the status only where one is sent).
		final List<String> received = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra(EXTRA + "STATUS");
				received.add(intent.getAction().substring((prefix + "broadcast.").length())
						+ (status != null ? " " + status : ""));
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(prefix + "broadcast." + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		try {
			String file = name + ".json";
			current.set(null, null);
			List<String> missing = run(app, service, received, new Intent(prefix + "action.LOAD")
					.putExtra(EXTRA + "FILENAME", "missing.json"));
			current.set(null, new Playlist("stations", "Radio Ecuador"));
			Intent expand = expandIntent(prefix)
					.putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
			List<String> expanded = run(app, service, received, expand);
			boolean audioHasExpanded = current.get(null) == ReflectionHelpers.getStaticField(AudioService.class, "playlist");
			current.set(null, null);
			List<String> loaded = run(app, service, received, new Intent(prefix + "action.LOAD")
					.putExtra(EXTRA + "FILENAME", file));
			Playlist playlist = (Playlist) current.get(null);
			boolean audioHasLoaded = playlist == ReflectionHelpers.getStaticField(AudioService.class, "playlist");
			ReflectionHelpers.setStaticField(AudioService.class, "playlist", null);
			List<String> cancelled = run(app, service, received, new Intent(prefix + "action.CANCEL"),
					new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file), expand);
			String got = missing + " " + expanded + " " + audioHasExpanded + " " + loaded + " " + audioHasLoaded + " "
					+ cancelled + " " + ReflectionHelpers.getStaticField(AudioService.class, "playlist") + " "
					+ (playlist == null ? null : playlist.id + " " + playlist.title + " " + playlist.tracks.size());
			String want = "[PLAYLIST_NOT_LOADED NOT_FOUND] [PLAYLIST_EXPANDED, PLAYLIST_SAVED] true [PLAYLIST_LOADED] true "
					+ "[ERROR CANCELLED_LOADING, ERROR CANCELLED_EXPANDING] null "
					+ "stations Radio Ecuador " + app.getResources().getStringArray(R.array.station_files).length;
			return want.equals(got) ? null : got;
		} finally {
			LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		}
	}

	/**
	 * Runs EXPAND, without save, on the named copy with the given current playlist and returns the
	 * playlist that AudioService is handed.
	 */
	static Playlist expand(String name, Playlist playlist) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Class<? extends IntentService> service = Class.forName("com.jalretor.del.ecuador." + name)
				.asSubclass(IntentService.class);
		current(service).set(null, playlist);
		ReflectionHelpers.setStaticField(AudioService.class, "playlist", null);
		run(app, service, new ArrayList<String>(), expandIntent(prefix(name)));
		return ReflectionHelpers.getStaticField(AudioService.class, "playlist");
	}

	/** EXPAND of the station list, as the copy with this action prefix takes it. */
	private static Intent expandIntent(String prefix) {
		return new Intent(prefix + "action.EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.station_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.station_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.station_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.station_track_types);
	}

	/** The copy's action prefix, after the tag found in its source. */
	private static String prefix(String name) throws Exception {
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/jalretor/del/ecuador",
				name + ".java")), StandardCharsets.UTF_8);
		Matcher tag = TAG.matcher(source);
		tag.find();
		return "com.jalretor.del.ecuador." + tag.group() + ".PlaylistManager.";
	}

	/** The copy's static current playlist. */
	private static Field current(Class<? extends IntentService> service) {
		Field current = null;
		for (Field field : service.getDeclaredFields()) {
			if (field.getType() == Playlist.class && Modifier.isStatic(field.getModifiers())) {
				current = field;
				current.setAccessible(true);
			}
		}
		return current;
	}

	/**
	 * Starts a new instance of the service with each intent in turn, as Android does (onStartCommand,
	 * then onHandleIntent on the service's worker thread, then onDestroy), and returns what it
	 * broadcast.
	 */
	private static List<String> run(Application app, Class<? extends IntentService> service,
			List<String> received, Intent... intents) {
		IntentService instance = Robolectric.buildIntentService(service).create().get();
		Looper worker = ReflectionHelpers.getField(instance, "mServiceLooper");
		int startId = 1;
		for (Intent intent : intents) {
			instance.onStartCommand(intent.setClass(app, service), 0, startId++);
			shadowOf(worker).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		instance.onDestroy();
		List<String> answers = new ArrayList<String>(received);
		received.clear();
		return answers;
	}
}
