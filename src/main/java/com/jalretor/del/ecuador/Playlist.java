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
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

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
	/** Further data of the playlist, carried over on expanding and kept on saving. */
	String album;
	String albumArtFilename;
	String albumArtUrl;
	String albumDescription;
	String albumTitle;
	String altDiskUrl;
	String artist;
	String artwork;
	String artworkUri;
	String artworkUrl;
	String aspect;
	String attributes;
	String author;
	String authors;
	String baseExtension;
	String baseFileName;
	String basePath;
	String baseUrl;
	String bytesEstimated;
	String cacheKey;
	String category;
	String comment;
	String copyright;
	String country;
	String cover;
	String coverArt;
	String coverUrl;
	String created;
	String createdBy;
	String creationDate;
	String creationTime;
	String currentTrack;
	String data;
	String date;
	String dateCreated;
	String defaultAlbum;
	String defaultArtist;
	String defaultArtUri;
	String defaultArtwork;
	String defaultDescription;
	String defaultTitle;
	String defaultTrackType;
	String description;
	String descriptions;
	String descriptionSource;
	String descriptionUrl;
	String destination;
	String details;
	String deviceHydrator;
	String diskUrl;
	String downloadDiskUrl;
	String expand;
	String expandedPlaylistEntries;
	String expandedTracks;
	String extra;
	String extras;
	String files;
	String filters;
	String flags;
	String folder;
	String format;
	String genre;
	String header;
	String homepage;
	String idPrefix;
	String imageName;
	String imagePath;
	String imageUri;
	String imageUrl;
	String infoUrl;
	String items;
	String language;
	String lastModified;
	String lastTrack;
	String lastUpdated;
	String link;
	String locale;
	String localPathPrefix;
	String localUrlPrefix;
	String location;
	String logo;
	String logoUri;
	String logoUriAtStart;
	String logoUrl;
	String manualPlaylistEntries;
	String manualTracks;
	String metadata;
	String mode;
	String modificationTime;
	String modified;
	String name;
	String namePrefix;
	String networkHydrator;
	String notes;
	String options;
	String password;
	String playbackPosition;
	String playlistImageUrl;
	String position;
	String repeat;
	String repeatMode;
	String resourceId;
	String settings;
	String shuffle;
	String shuffleMode;
	String songsDirDataSource;
	String sortOrder;
	String source;
	String sourceUrl;
	String subgenres;
	String subtitle;
	String time;
	String timeZone;
	String titles;
	String titleSource;
	String titleUrl;
	String trackBasePath;
	String trackDescriptions;
	String trackFileSuffix;
	String trackPackagePrefix;
	String tracksMap;
	String trackSource;
	String trackTitles;
	String trackType;
	String trackTypes;
	String trackUrls;
	String type;
	String typeSource;
	String typeUrl;
	String url;
	String userAgent;
	String useResources;
	String userName;
	String uuid;
	String version;
	String vhostDataSources;
	String vhostId;
	String website;
	/** The tracks, in the order they are shown and played. */
	List<Track> tracks = new ArrayList<Track>();

	/** Every String field above: what a save keeps and an expansion carries over. */
	private static final List<Field> DATA = new ArrayList<Field>();

	static {
		for (Field field : Playlist.class.getDeclaredFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				DATA.add(field);
			}
		}
	}

	public Playlist() {
	}

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** Reads a data field; they are all this class's own, so access cannot fail. */
	static String get(Field field, Playlist playlist) {
		try {
			return (String) field.get(playlist);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Field field, Playlist playlist, String value) {
		try {
			field.set(playlist, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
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
		private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoaderState> STATE =
				AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoaderState.class, "state");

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
			if (!advance(LoaderState.LOADING)) {
				return;
			}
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
				Playlist loaded = new Playlist();
				for (Field field : DATA) {
					set(field, loaded, json.optString(field.getName(), null));
				}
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
			if (!advance(LoaderState.SAVING)) {
				return;
			}
			try {
				JSONObject json = new JSONObject();
				timestamp = System.currentTimeMillis();
				json.put("timestamp", timestamp);
				for (Field field : DATA) {
					json.put(field.getName(), get(field, playlist));
				}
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
			advance(LoaderState.DONE);
		}

		/** Moves to next unless cancelled; false when cancelled. */
		private boolean advance(LoaderState next) {
			LoaderState current;
			do {
				current = state;
				if (current == LoaderState.CANCELLED) {
					return false;
				}
			} while (!STATE.compareAndSet(this, current, next));
			return true;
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
	 * Builds a new playlist from a station list's four string arrays. It holds the playlist's fields
	 * that a service carries over from the playlist it expands. It can be cancelled.
	 */
	public static class PlaylistExpander extends Playlist {
		private volatile boolean cancelled;
		private volatile boolean running;
		private volatile boolean started;

		public PlaylistExpander(String id, String title) {
			super(id, title);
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
			Playlist playlist = new Playlist();
			for (Field field : DATA) {
				set(field, playlist, get(field, this));
			}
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
