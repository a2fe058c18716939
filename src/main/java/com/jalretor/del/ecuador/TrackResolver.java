package com.jalretor.del.ecuador;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Resolves an {@link AudioItem}'s URL to the stream to play, and looks up the track info of a stream,
 * off the main thread. Answers come on the main thread. One request at a time: a new request cancels
 * the one before.
 */
public class TrackResolver {

	/** The URL cannot be read. */
	static final int ERROR_UNREADABLE = -1;
	/** The request was cancelled. */
	static final int ERROR_CANCELLED = -2;
	/** The playlist holds no stream. */
	static final int ERROR_NO_STREAM = -3;

	/** Connect and read timeout; a track info lookup gives up when no title came within it. */
	static final int TIMEOUT_MILLIS = 15000;

	interface ResultListener {
		void onResolved(ResolvedTrack track);
		void onError(String message, int code);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Request request;

	/**
	 * Resolves the item's URL: a .pls or .m3u playlist gives its first stream, anything else (a stream,
	 * a file, a local path) gives itself. The listener hears exactly once.
	 */
	void resolve(final AudioItem item, final ResultListener listener) {
		start(new Request() {
			@Override
			void work() throws IOException {
				if (!isPlaylist(item.url)) {
					answer(() -> listener.onResolved(new ResolvedTrack(item.url)));
					return;
				}
				String stream = firstStream(item.url, readText(open(item.url)));
				if (stream == null) {
					answer(() -> listener.onError("No stream in " + item.url, ERROR_NO_STREAM));
				} else {
					answer(() -> listener.onResolved(new ResolvedTrack(stream)));
				}
			}

			@Override
			void failed(String message) {
				answer(() -> listener.onError("Unable to read " + item.url + ": " + message,
						ERROR_UNREADABLE));
			}

			@Override
			void cancelled() {
				listener.onError("Cancelled", ERROR_CANCELLED);
			}
		});
	}

	/**
	 * Reads the ICY metadata of the item's stream (the first of its playlist, for a playlist) until it
	 * carries a StreamTitle, and answers the callback with it; a stream without metadata, an error or
	 * the timeout posts onFailure instead.
	 */
	void lookUpTrackInfo(final AudioItem item, final TrackInfoCallback callback, final Runnable onFailure) {
		start(new Request() {
			@Override
			void work() throws IOException {
				long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
				String url = isPlaylist(item.url)
						? firstStream(item.url, readText(open(item.url))) : item.url;
				if (url == null) {
					throw new IOException("No stream in " + item.url);
				}
				HttpURLConnection icy = open(url);
				icy.setRequestProperty("Icy-MetaData", "1");
				int metaInt = icy.getHeaderFieldInt("icy-metaint", 0);
				if (metaInt <= 0) {
					throw new IOException("No metadata from " + url);
				}
				DataInputStream in = new DataInputStream(icy.getInputStream());
				byte[] audio = new byte[metaInt];
				while (!isDone() && System.currentTimeMillis() < deadline) {
					in.readFully(audio);
					byte[] block = new byte[in.readUnsignedByte() * 16];
					in.readFully(block);
					String streamTitle = streamTitle(new String(block, StandardCharsets.UTF_8));
					if (streamTitle != null && streamTitle.length() > 0) {
						final TrackInfo info = new TrackInfo();
						int dash = streamTitle.indexOf(" - ");
						info.artist = dash < 0 ? "" : streamTitle.substring(0, dash).trim();
						info.title = dash < 0 ? streamTitle : streamTitle.substring(dash + 3).trim();
						info.album = orEmpty(icy.getHeaderField("icy-name"));
						info.genre = orEmpty(icy.getHeaderField("icy-genre"));
						answer(() -> callback.onTrackInfo(info));
						return;
					}
				}
				throw new IOException("No track title from " + url);
			}

			@Override
			void failed(String message) {
				answer(onFailure);
			}
		});
	}

	/** Stops the running request; a resolve answers its listener with {@link #ERROR_CANCELLED}. */
	void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	private void start(Request next) {
		cancel();
		request = next;
		new Thread(next, "TrackResolver").start();
	}

	private static boolean isPlaylist(String url) {
		String path = url.toLowerCase(Locale.ROOT).replaceFirst("[?#].*", "");
		return path.endsWith(".pls") || path.endsWith(".m3u");
	}

	/**
	 * The first FileN= entry of a .pls, or the first line of an .m3u that is no comment; null for none.
	 */
	private static String firstStream(String url, String playlist) {
		boolean pls = url.toLowerCase(Locale.ROOT).replaceFirst("[?#].*", "").endsWith(".pls");
		for (String line : playlist.split("\r?\n|\r")) {
			line = line.trim();
			if (pls) {
				line = line.matches("(?i)file[0-9]+=.*") ? line.substring(line.indexOf('=') + 1).trim() : "";
			}
			if (line.length() > 0 && !line.startsWith("#")) {
				return line;
			}
		}
		return null;
	}

	/** The value of StreamTitle='…'; in a metadata block, or null. */
	private static String streamTitle(String metadata) {
		int start = metadata.indexOf("StreamTitle='");
		if (start < 0) {
			return null;
		}
		start += "StreamTitle='".length();
		int end = metadata.indexOf("';", start);
		if (end < 0) {
			end = metadata.lastIndexOf('\'');
		}
		if (end < start) {
			return null;
		}
		return metadata.substring(start, end).trim();
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	private static String readText(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				text.write(buffer, 0, n);
			}
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/** One request on its own thread. Whichever comes first, its answer or cancel(), is the only one. */
	private abstract class Request implements Runnable {
		private final AtomicBoolean done = new AtomicBoolean();
		private HttpURLConnection connection;

		abstract void work() throws IOException;

		/** On the worker thread, when work() failed. */
		abstract void failed(String message);

		/** On the main thread, after cancel(). */
		void cancelled() {
		}

		@Override
		public void run() {
			try {
				work();
			} catch (IOException | RuntimeException e) {
				failed(e.toString());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		HttpURLConnection open(String url) throws IOException {
			if (connection != null) {
				connection.disconnect();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			return connection;
		}

		boolean isDone() {
			return done.get();
		}

		/** Posts the answer to the main thread, unless the request was cancelled before it runs. */
		void answer(final Runnable answer) {
			handler.post(() -> {
				if (done.compareAndSet(false, true)) {
					answer.run();
				}
			});
		}

		void cancel() {
			if (done.compareAndSet(false, true)) {
				handler.post(this::cancelled);
			}
		}
	}
}
