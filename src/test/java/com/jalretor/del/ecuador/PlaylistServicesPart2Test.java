package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Every playlist service of part 2 (the copies Shoutcastradio_157889* to Shoutcastradio_157922*),
 * as the manifest declares them, run as Android runs them under its own action prefix.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServicesPart2Test {

	/** The extra names every copy reads and writes. */
	private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String[] BROADCASTS = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
			"PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"};

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> received = new ArrayList<String>();

	/**
	 * The copy's action prefix: its getActionPrefix(), or for a copy without one the prefix its
	 * action literals share (com.jalretor.del.ecuador.STAMP.PlaylistManager.).
	 */
	private static String prefix(Class<?> service) throws Exception {
		for (Method method : service.getDeclaredMethods()) {
			if (method.getName().equals("getActionPrefix") && method.getParameterTypes().length == 0) {
				method.setAccessible(true);
				return (String) method.invoke(null);
			}
		}
		return "com.jalretor.del.ecuador." + service.getSimpleName().replace("_PlaylistManager", "")
				+ ".PlaylistManager.";
	}

	/** The copy's one static Playlist: the current playlist that EXPAND works on. */
	private static Field currentPlaylist(Class<?> service) {
		for (Field field : service.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == Playlist.class) {
				field.setAccessible(true);
				return field;
			}
		}
		throw new AssertionError("no static Playlist");
	}

	/** Starts the service with the intent as Android does and returns the broadcasts' names. */
	private List<String> run(Class<? extends IntentService> service, Intent intent, String prefix) {
		IntentService instance = Robolectric.buildIntentService(service).create().get();
		instance.onStartCommand(intent, 0, 1);
		shadowOf((Looper) ReflectionHelpers.getField(instance, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
		instance.onDestroy();
		List<String> names = new ArrayList<String>();
		for (String action : received) {
			names.add(action.substring(prefix.length() + "broadcast.".length()));
		}
		received.clear();
		return names;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyServiceLoadsExpandsSavesAndLoadsAgain() throws Exception {
		List<String> failures = new ArrayList<String>();
		int count = 0;
		int stations = app.getResources().getStringArray(R.array.station_files).length;
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			if (!info.name.matches(".*\\.Shoutcastradio_(157889|15789|1579)\\d*_\\w+_PlaylistManager")) {
				continue;
			}
			count++;
			Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(info.name);
			String prefix = prefix(service);
			Field current = currentPlaylist(service);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					received.add(intent.getAction());
				}
			};
			IntentFilter filter = new IntentFilter();
			for (String name : BROADCASTS) {
				filter.addAction(prefix + "broadcast." + name);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
			String file = service.getSimpleName() + ".json";
			try {
				List<String> missing = run(service, new Intent(prefix + "action.LOAD", null, app, service)
						.putExtra(EXTRA + "FILENAME", "missing.json"), prefix);
				current.set(null, new Playlist("stations", "Radio Ecuador"));
				List<String> expanded = run(service, new Intent(prefix + "action.EXPAND", null, app, service)
						.putExtra(EXTRA + "FILENAME", file)
						.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
						.putExtra(EXTRA + "FILES_RES_ID", R.array.station_files)
						.putExtra(EXTRA + "TITLES_RES_ID", R.array.station_titles)
						.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.station_descriptions)
						.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.station_track_types), prefix);
				current.set(null, null);
				List<String> loaded = run(service, new Intent(prefix + "action.LOAD", null, app, service)
						.putExtra(EXTRA + "FILENAME", file), prefix);
				Playlist playlist = (Playlist) current.get(null);
				assertEquals(List.of("PLAYLIST_NOT_LOADED"), missing);
				assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), expanded);
				assertEquals(List.of("PLAYLIST_LOADED"), loaded);
				assertEquals("Radio Ecuador", playlist.title);
				assertEquals(stations, playlist.tracks.size());
			} catch (Throwable e) {
				failures.add(service.getSimpleName() + ": " + e);
			} finally {
				LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
				received.clear();
			}
		}
		assertEquals(120, count);
		assertTrue(failures.size() + " failed:\n" + String.join("\n", failures), failures.isEmpty());
	}
}
