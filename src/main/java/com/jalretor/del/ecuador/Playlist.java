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
	/** Further data of the playlist, carried over on expanding and kept on saving. */
	String album;
	String albumArtUrl;
	String altDiskUrl;
	String artist;
	String artwork;
	String artworkUri;
	String artworkUrl;
	String aspect;
	String attributes;
	String author;
	String baseUrl;
	String bytesEstimated;
	String cacheKey;
	String category;
	String comment;
	String copyright;
	String country;
	String coverArt;
	String coverUrl;
	String createdBy;
	String creationDate;
	String currentTrack;
	String data;
	String date;
	String dateCreated;
	String defaultDescription;
	String defaultTitle;
	String defaultTrackType;
	String description;
	String descriptionSource;
	String descriptionUrl;
	String descriptions;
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
	String imageUri;
	String imageUrl;
	String infoUrl;
	String items;
	String language;
	String lastModified;
	String lastUpdated;
	String link;
	String localPathPrefix;
	String localUrlPrefix;
	String locale;
	String location;
	String logo;
	String logoUrl;
	String manualPlaylistEntries;
	String manualTracks;
	String metadata;
	String mode;
	String networkHydrator;
	String notes;
	String options;
	String password;
	String playbackPosition;
	String position;
	String repeat;
	String repeatMode;
	String settings;
	String shuffle;
	String shuffleMode;
	String songsDirDataSource;
	String source;
	String sourceUrl;
	String subgenres;
	String subtitle;
	String timeZone;
	String titleSource;
	String titleUrl;
	String titles;
	String trackBasePath;
	String trackDescriptions;
	String trackFileSuffix;
	String trackPackagePrefix;
	String trackSource;
	String trackTitles;
	String trackTypes;
	String trackUrls;
	String tracksMap;
	String type;
	String typeSource;
	String typeUrl;
	String url;
	String useResources;
	String userAgent;
	String userName;
	String uuid;
	String version;
	String vhostDataSources;
	String vhostId;
	String website;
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
				loaded.album = json.optString("album", null);
				loaded.albumArtUrl = json.optString("albumArtUrl", null);
				loaded.altDiskUrl = json.optString("altDiskUrl", null);
				loaded.artist = json.optString("artist", null);
				loaded.artwork = json.optString("artwork", null);
				loaded.artworkUri = json.optString("artworkUri", null);
				loaded.artworkUrl = json.optString("artworkUrl", null);
				loaded.aspect = json.optString("aspect", null);
				loaded.attributes = json.optString("attributes", null);
				loaded.author = json.optString("author", null);
				loaded.baseUrl = json.optString("baseUrl", null);
				loaded.bytesEstimated = json.optString("bytesEstimated", null);
				loaded.cacheKey = json.optString("cacheKey", null);
				loaded.category = json.optString("category", null);
				loaded.comment = json.optString("comment", null);
				loaded.copyright = json.optString("copyright", null);
				loaded.country = json.optString("country", null);
				loaded.coverArt = json.optString("coverArt", null);
				loaded.coverUrl = json.optString("coverUrl", null);
				loaded.createdBy = json.optString("createdBy", null);
				loaded.creationDate = json.optString("creationDate", null);
				loaded.currentTrack = json.optString("currentTrack", null);
				loaded.data = json.optString("data", null);
				loaded.date = json.optString("date", null);
				loaded.dateCreated = json.optString("dateCreated", null);
				loaded.defaultDescription = json.optString("defaultDescription", null);
				loaded.defaultTitle = json.optString("defaultTitle", null);
				loaded.defaultTrackType = json.optString("defaultTrackType", null);
				loaded.description = json.optString("description", null);
				loaded.descriptionSource = json.optString("descriptionSource", null);
				loaded.descriptionUrl = json.optString("descriptionUrl", null);
				loaded.descriptions = json.optString("descriptions", null);
				loaded.destination = json.optString("destination", null);
				loaded.details = json.optString("details", null);
				loaded.deviceHydrator = json.optString("deviceHydrator", null);
				loaded.diskUrl = json.optString("diskUrl", null);
				loaded.downloadDiskUrl = json.optString("downloadDiskUrl", null);
				loaded.expand = json.optString("expand", null);
				loaded.expandedPlaylistEntries = json.optString("expandedPlaylistEntries", null);
				loaded.expandedTracks = json.optString("expandedTracks", null);
				loaded.extra = json.optString("extra", null);
				loaded.extras = json.optString("extras", null);
				loaded.files = json.optString("files", null);
				loaded.filters = json.optString("filters", null);
				loaded.flags = json.optString("flags", null);
				loaded.folder = json.optString("folder", null);
				loaded.format = json.optString("format", null);
				loaded.genre = json.optString("genre", null);
				loaded.header = json.optString("header", null);
				loaded.homepage = json.optString("homepage", null);
				loaded.imageUri = json.optString("imageUri", null);
				loaded.imageUrl = json.optString("imageUrl", null);
				loaded.infoUrl = json.optString("infoUrl", null);
				loaded.items = json.optString("items", null);
				loaded.language = json.optString("language", null);
				loaded.lastModified = json.optString("lastModified", null);
				loaded.lastUpdated = json.optString("lastUpdated", null);
				loaded.link = json.optString("link", null);
				loaded.localPathPrefix = json.optString("localPathPrefix", null);
				loaded.localUrlPrefix = json.optString("localUrlPrefix", null);
				loaded.locale = json.optString("locale", null);
				loaded.location = json.optString("location", null);
				loaded.logo = json.optString("logo", null);
				loaded.logoUrl = json.optString("logoUrl", null);
				loaded.manualPlaylistEntries = json.optString("manualPlaylistEntries", null);
				loaded.manualTracks = json.optString("manualTracks", null);
				loaded.metadata = json.optString("metadata", null);
				loaded.mode = json.optString("mode", null);
				loaded.networkHydrator = json.optString("networkHydrator", null);
				loaded.notes = json.optString("notes", null);
				loaded.options = json.optString("options", null);
				loaded.password = json.optString("password", null);
				loaded.playbackPosition = json.optString("playbackPosition", null);
				loaded.position = json.optString("position", null);
				loaded.repeat = json.optString("repeat", null);
				loaded.repeatMode = json.optString("repeatMode", null);
				loaded.settings = json.optString("settings", null);
				loaded.shuffle = json.optString("shuffle", null);
				loaded.shuffleMode = json.optString("shuffleMode", null);
				loaded.songsDirDataSource = json.optString("songsDirDataSource", null);
				loaded.source = json.optString("source", null);
				loaded.sourceUrl = json.optString("sourceUrl", null);
				loaded.subgenres = json.optString("subgenres", null);
				loaded.subtitle = json.optString("subtitle", null);
				loaded.timeZone = json.optString("timeZone", null);
				loaded.titleSource = json.optString("titleSource", null);
				loaded.titleUrl = json.optString("titleUrl", null);
				loaded.titles = json.optString("titles", null);
				loaded.trackBasePath = json.optString("trackBasePath", null);
				loaded.trackDescriptions = json.optString("trackDescriptions", null);
				loaded.trackFileSuffix = json.optString("trackFileSuffix", null);
				loaded.trackPackagePrefix = json.optString("trackPackagePrefix", null);
				loaded.trackSource = json.optString("trackSource", null);
				loaded.trackTitles = json.optString("trackTitles", null);
				loaded.trackTypes = json.optString("trackTypes", null);
				loaded.trackUrls = json.optString("trackUrls", null);
				loaded.tracksMap = json.optString("tracksMap", null);
				loaded.type = json.optString("type", null);
				loaded.typeSource = json.optString("typeSource", null);
				loaded.typeUrl = json.optString("typeUrl", null);
				loaded.url = json.optString("url", null);
				loaded.useResources = json.optString("useResources", null);
				loaded.userAgent = json.optString("userAgent", null);
				loaded.userName = json.optString("userName", null);
				loaded.uuid = json.optString("uuid", null);
				loaded.version = json.optString("version", null);
				loaded.vhostDataSources = json.optString("vhostDataSources", null);
				loaded.vhostId = json.optString("vhostId", null);
				loaded.website = json.optString("website", null);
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
				json.put("album", playlist.album);
				json.put("albumArtUrl", playlist.albumArtUrl);
				json.put("altDiskUrl", playlist.altDiskUrl);
				json.put("artist", playlist.artist);
				json.put("artwork", playlist.artwork);
				json.put("artworkUri", playlist.artworkUri);
				json.put("artworkUrl", playlist.artworkUrl);
				json.put("aspect", playlist.aspect);
				json.put("attributes", playlist.attributes);
				json.put("author", playlist.author);
				json.put("baseUrl", playlist.baseUrl);
				json.put("bytesEstimated", playlist.bytesEstimated);
				json.put("cacheKey", playlist.cacheKey);
				json.put("category", playlist.category);
				json.put("comment", playlist.comment);
				json.put("copyright", playlist.copyright);
				json.put("country", playlist.country);
				json.put("coverArt", playlist.coverArt);
				json.put("coverUrl", playlist.coverUrl);
				json.put("createdBy", playlist.createdBy);
				json.put("creationDate", playlist.creationDate);
				json.put("currentTrack", playlist.currentTrack);
				json.put("data", playlist.data);
				json.put("date", playlist.date);
				json.put("dateCreated", playlist.dateCreated);
				json.put("defaultDescription", playlist.defaultDescription);
				json.put("defaultTitle", playlist.defaultTitle);
				json.put("defaultTrackType", playlist.defaultTrackType);
				json.put("description", playlist.description);
				json.put("descriptionSource", playlist.descriptionSource);
				json.put("descriptionUrl", playlist.descriptionUrl);
				json.put("descriptions", playlist.descriptions);
				json.put("destination", playlist.destination);
				json.put("details", playlist.details);
				json.put("deviceHydrator", playlist.deviceHydrator);
				json.put("diskUrl", playlist.diskUrl);
				json.put("downloadDiskUrl", playlist.downloadDiskUrl);
				json.put("expand", playlist.expand);
				json.put("expandedPlaylistEntries", playlist.expandedPlaylistEntries);
				json.put("expandedTracks", playlist.expandedTracks);
				json.put("extra", playlist.extra);
				json.put("extras", playlist.extras);
				json.put("files", playlist.files);
				json.put("filters", playlist.filters);
				json.put("flags", playlist.flags);
				json.put("folder", playlist.folder);
				json.put("format", playlist.format);
				json.put("genre", playlist.genre);
				json.put("header", playlist.header);
				json.put("homepage", playlist.homepage);
				json.put("imageUri", playlist.imageUri);
				json.put("imageUrl", playlist.imageUrl);
				json.put("infoUrl", playlist.infoUrl);
				json.put("items", playlist.items);
				json.put("language", playlist.language);
				json.put("lastModified", playlist.lastModified);
				json.put("lastUpdated", playlist.lastUpdated);
				json.put("link", playlist.link);
				json.put("localPathPrefix", playlist.localPathPrefix);
				json.put("localUrlPrefix", playlist.localUrlPrefix);
				json.put("locale", playlist.locale);
				json.put("location", playlist.location);
				json.put("logo", playlist.logo);
				json.put("logoUrl", playlist.logoUrl);
				json.put("manualPlaylistEntries", playlist.manualPlaylistEntries);
				json.put("manualTracks", playlist.manualTracks);
				json.put("metadata", playlist.metadata);
				json.put("mode", playlist.mode);
				json.put("networkHydrator", playlist.networkHydrator);
				json.put("notes", playlist.notes);
				json.put("options", playlist.options);
				json.put("password", playlist.password);
				json.put("playbackPosition", playlist.playbackPosition);
				json.put("position", playlist.position);
				json.put("repeat", playlist.repeat);
				json.put("repeatMode", playlist.repeatMode);
				json.put("settings", playlist.settings);
				json.put("shuffle", playlist.shuffle);
				json.put("shuffleMode", playlist.shuffleMode);
				json.put("songsDirDataSource", playlist.songsDirDataSource);
				json.put("source", playlist.source);
				json.put("sourceUrl", playlist.sourceUrl);
				json.put("subgenres", playlist.subgenres);
				json.put("subtitle", playlist.subtitle);
				json.put("timeZone", playlist.timeZone);
				json.put("titleSource", playlist.titleSource);
				json.put("titleUrl", playlist.titleUrl);
				json.put("titles", playlist.titles);
				json.put("trackBasePath", playlist.trackBasePath);
				json.put("trackDescriptions", playlist.trackDescriptions);
				json.put("trackFileSuffix", playlist.trackFileSuffix);
				json.put("trackPackagePrefix", playlist.trackPackagePrefix);
				json.put("trackSource", playlist.trackSource);
				json.put("trackTitles", playlist.trackTitles);
				json.put("trackTypes", playlist.trackTypes);
				json.put("trackUrls", playlist.trackUrls);
				json.put("tracksMap", playlist.tracksMap);
				json.put("type", playlist.type);
				json.put("typeSource", playlist.typeSource);
				json.put("typeUrl", playlist.typeUrl);
				json.put("url", playlist.url);
				json.put("useResources", playlist.useResources);
				json.put("userAgent", playlist.userAgent);
				json.put("userName", playlist.userName);
				json.put("uuid", playlist.uuid);
				json.put("version", playlist.version);
				json.put("vhostDataSources", playlist.vhostDataSources);
				json.put("vhostId", playlist.vhostId);
				json.put("website", playlist.website);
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
		String album;
		String albumArtUrl;
		String altDiskUrl;
		String artist;
		String artwork;
		String artworkUri;
		String artworkUrl;
		String aspect;
		String attributes;
		String author;
		String baseUrl;
		String bytesEstimated;
		String cacheKey;
		String category;
		String comment;
		String copyright;
		String country;
		String coverArt;
		String coverUrl;
		String createdBy;
		String creationDate;
		String currentTrack;
		String data;
		String date;
		String dateCreated;
		String defaultDescription;
		String defaultTitle;
		String defaultTrackType;
		String description;
		String descriptionSource;
		String descriptionUrl;
		String descriptions;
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
		String imageUri;
		String imageUrl;
		String infoUrl;
		String items;
		String language;
		String lastModified;
		String lastUpdated;
		String link;
		String localPathPrefix;
		String localUrlPrefix;
		String locale;
		String location;
		String logo;
		String logoUrl;
		String manualPlaylistEntries;
		String manualTracks;
		String metadata;
		String mode;
		String networkHydrator;
		String notes;
		String options;
		String password;
		String playbackPosition;
		String position;
		String repeat;
		String repeatMode;
		String settings;
		String shuffle;
		String shuffleMode;
		String songsDirDataSource;
		String source;
		String sourceUrl;
		String subgenres;
		String subtitle;
		String timeZone;
		String titleSource;
		String titleUrl;
		String titles;
		String trackBasePath;
		String trackDescriptions;
		String trackFileSuffix;
		String trackPackagePrefix;
		String trackSource;
		String trackTitles;
		String trackTypes;
		String trackUrls;
		String tracksMap;
		String type;
		String typeSource;
		String typeUrl;
		String url;
		String useResources;
		String userAgent;
		String userName;
		String uuid;
		String version;
		String vhostDataSources;
		String vhostId;
		String website;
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
			playlist.album = album;
			playlist.albumArtUrl = albumArtUrl;
			playlist.altDiskUrl = altDiskUrl;
			playlist.artist = artist;
			playlist.artwork = artwork;
			playlist.artworkUri = artworkUri;
			playlist.artworkUrl = artworkUrl;
			playlist.aspect = aspect;
			playlist.attributes = attributes;
			playlist.author = author;
			playlist.baseUrl = baseUrl;
			playlist.bytesEstimated = bytesEstimated;
			playlist.cacheKey = cacheKey;
			playlist.category = category;
			playlist.comment = comment;
			playlist.copyright = copyright;
			playlist.country = country;
			playlist.coverArt = coverArt;
			playlist.coverUrl = coverUrl;
			playlist.createdBy = createdBy;
			playlist.creationDate = creationDate;
			playlist.currentTrack = currentTrack;
			playlist.data = data;
			playlist.date = date;
			playlist.dateCreated = dateCreated;
			playlist.defaultDescription = defaultDescription;
			playlist.defaultTitle = defaultTitle;
			playlist.defaultTrackType = defaultTrackType;
			playlist.description = description;
			playlist.descriptionSource = descriptionSource;
			playlist.descriptionUrl = descriptionUrl;
			playlist.descriptions = descriptions;
			playlist.destination = destination;
			playlist.details = details;
			playlist.deviceHydrator = deviceHydrator;
			playlist.diskUrl = diskUrl;
			playlist.downloadDiskUrl = downloadDiskUrl;
			playlist.expand = expand;
			playlist.expandedPlaylistEntries = expandedPlaylistEntries;
			playlist.expandedTracks = expandedTracks;
			playlist.extra = extra;
			playlist.extras = extras;
			playlist.files = files;
			playlist.filters = filters;
			playlist.flags = flags;
			playlist.folder = folder;
			playlist.format = format;
			playlist.genre = genre;
			playlist.header = header;
			playlist.homepage = homepage;
			playlist.imageUri = imageUri;
			playlist.imageUrl = imageUrl;
			playlist.infoUrl = infoUrl;
			playlist.items = items;
			playlist.language = language;
			playlist.lastModified = lastModified;
			playlist.lastUpdated = lastUpdated;
			playlist.link = link;
			playlist.localPathPrefix = localPathPrefix;
			playlist.localUrlPrefix = localUrlPrefix;
			playlist.locale = locale;
			playlist.location = location;
			playlist.logo = logo;
			playlist.logoUrl = logoUrl;
			playlist.manualPlaylistEntries = manualPlaylistEntries;
			playlist.manualTracks = manualTracks;
			playlist.metadata = metadata;
			playlist.mode = mode;
			playlist.networkHydrator = networkHydrator;
			playlist.notes = notes;
			playlist.options = options;
			playlist.password = password;
			playlist.playbackPosition = playbackPosition;
			playlist.position = position;
			playlist.repeat = repeat;
			playlist.repeatMode = repeatMode;
			playlist.settings = settings;
			playlist.shuffle = shuffle;
			playlist.shuffleMode = shuffleMode;
			playlist.songsDirDataSource = songsDirDataSource;
			playlist.source = source;
			playlist.sourceUrl = sourceUrl;
			playlist.subgenres = subgenres;
			playlist.subtitle = subtitle;
			playlist.timeZone = timeZone;
			playlist.titleSource = titleSource;
			playlist.titleUrl = titleUrl;
			playlist.titles = titles;
			playlist.trackBasePath = trackBasePath;
			playlist.trackDescriptions = trackDescriptions;
			playlist.trackFileSuffix = trackFileSuffix;
			playlist.trackPackagePrefix = trackPackagePrefix;
			playlist.trackSource = trackSource;
			playlist.trackTitles = trackTitles;
			playlist.trackTypes = trackTypes;
			playlist.trackUrls = trackUrls;
			playlist.tracksMap = tracksMap;
			playlist.type = type;
			playlist.typeSource = typeSource;
			playlist.typeUrl = typeUrl;
			playlist.url = url;
			playlist.useResources = useResources;
			playlist.userAgent = userAgent;
			playlist.userName = userName;
			playlist.uuid = uuid;
			playlist.version = version;
			playlist.vhostDataSources = vhostDataSources;
			playlist.vhostId = vhostId;
			playlist.website = website;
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
