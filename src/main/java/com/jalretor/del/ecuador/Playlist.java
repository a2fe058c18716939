package com.jalretor.del.ecuador;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of stations and tracks.
 */
public class Playlist {
	String id;
	String title;
	String creator;
	String annotation;
	String info;
	String image;
	/** The tracks, in the order they are shown and played. */
	final List<Track> tracks = new ArrayList<Track>();

	public Playlist() {
	}

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * One entry of a playlist: a stream or a file, with what a station list shows of it.
	 */
	public static class Track {
		String file;
		String title;
		String description;
		/** "stream" for a station, "file" for an audio file. */
		String type;

		public Track(String file, String title, String description, String type) {
			this.file = file;
			this.title = title;
			this.description = description;
			this.type = type;
		}
	}

	/**
	 * Saves a playlist to, or loads one from, a file in the app's files (JSON, with the time it
	 * was saved). It can be cancelled through its state.
	 */
	public static class PlaylistLoader {

		public enum LoaderState { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }

		/** Written by other threads to cancel the work. */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the loaded playlist was saved, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads the playlist saved as fileName.
		 *
		 * @throws FileNotFoundException when there is no such file
		 * @throws IOException when it cannot be read or is not a saved playlist
		 */
		public void load(Context context, String fileName) throws IOException {
			if (state == LoaderState.CANCELLED) {
				return;
			}
			state = LoaderState.LOADING;
			try {
				JSONObject json;
				InputStream in = context.openFileInput(fileName);
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						bytes.write(buffer, 0, n);
					}
					json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
				Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null));
				loaded.creator = json.optString("creator", null);
				loaded.annotation = json.optString("annotation", null);
				loaded.info = json.optString("info", null);
				loaded.image = json.optString("image", null);
				JSONArray array = json.getJSONArray("tracks");
				for (int i = 0; i < array.length(); i++) {
					if (state == LoaderState.CANCELLED) {
						return;
					}
					JSONObject track = array.getJSONObject(i);
					loaded.tracks.add(new Track(track.optString("file", null),
							track.optString("title", null), track.optString("description", null),
							track.optString("type", null)));
				}
				timestamp = json.getLong("timestamp");
				playlist = loaded;
				finish();
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Not a saved playlist: " + fileName, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/**
		 * Writes the playlist given to the constructor as fileName, with the time now.
		 */
		public void save(Context context, String fileName) throws IOException {
			if (state == LoaderState.CANCELLED) {
				return;
			}
			state = LoaderState.SAVING;
			try {
				JSONObject json = new JSONObject();
				timestamp = System.currentTimeMillis();
				json.put("timestamp", timestamp);
				json.put("id", playlist.id);
				json.put("title", playlist.title);
				json.put("creator", playlist.creator);
				json.put("annotation", playlist.annotation);
				json.put("info", playlist.info);
				json.put("image", playlist.image);
				JSONArray array = new JSONArray();
				for (Track track : playlist.tracks) {
					array.put(new JSONObject().put("file", track.file).put("title", track.title)
							.put("description", track.description).put("type", track.type));
				}
				json.put("tracks", array);
				OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				try {
					out.write(json.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
				finish();
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Cannot write playlist: " + fileName, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** Ends the work as DONE unless it was cancelled meanwhile. */
		private void finish() {
			if (state != LoaderState.CANCELLED) {
				state = LoaderState.DONE;
			}
		}

		/** The playlist loaded, or the one given to save; null before a load or after a failed one. */
		public Playlist getPlaylist(Context context) {
			return playlist;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isRunning() {
			return state == LoaderState.LOADING || state == LoaderState.SAVING;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isLoading() {
			return state == LoaderState.LOADING;
		}

		public boolean isSaving() {
			return state == LoaderState.SAVING;
		}
	}

	/**
	 * Builds a new playlist with the id, title and fields of another from a station list's four
	 * string arrays. It can be cancelled.
	 */
	public static class PlaylistExpander {
		String id;
		String title;
		String creator;
		String annotation;
		String info;
		String image;
		private final List<Track> tracks = new ArrayList<Track>();
		private volatile boolean cancelled;
		private volatile boolean running;
		private volatile boolean started;

		public PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * Adds one track for each file; the other arrays give its title, description and type
		 * (null where an array is shorter). Stops when cancelled.
		 */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
				String[] types) {
			started = true;
			running = true;
			try {
				for (int i = 0; i < files.length && !cancelled; i++) {
					tracks.add(new Track(files[i], at(titles, i), at(descriptions, i), at(types, i)));
				}
			} finally {
				running = false;
			}
			return this;
		}

		private static String at(String[] values, int i) {
			return values != null && i < values.length ? values[i] : null;
		}

		/** The new playlist, or null when cancelled. */
		public Playlist build() {
			if (cancelled) {
				return null;
			}
			Playlist playlist = new Playlist(id, title);
			playlist.creator = creator;
			playlist.annotation = annotation;
			playlist.info = info;
			playlist.image = image;
			playlist.tracks.addAll(tracks);
			return playlist;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isPending() {
			return !started && !cancelled;
		}
	}
}
