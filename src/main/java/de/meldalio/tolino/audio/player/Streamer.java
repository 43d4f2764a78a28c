/*
 * Serves a MediaProxyStream over local HTTP so MediaPlayer can play it from a URI. For each GET
 * request a fresh stream is taken from newInstance, opened, moved to the start of any requested
 * byte range, and wrapped in an entity that copies it to the socket until it ends. The source can
 * be swapped with reset or dropped with shutdown, and the listening port is read back with
 * getPort.
 */
package de.meldalio.tolino.audio.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class Streamer extends BaseStreamer {

	/**
	 * Template source; requests work on instances made from it by newInstance.
	 */
	protected MediaProxyStream mediaStream = null;

	private final HttpRequestHandler requestHandler = new HttpRequestHandler() {

		private void interpretRangeThenSeek(final HttpRequest request, final HttpResponse response,
				final MediaProxyStream mediaStream) throws IOException {
			final Header h = request.getLastHeader("Range");

			if (h == null) {
				// no range, start from beginning
				response.setStatusLine(new ProtocolVersion("HTTP", 1, 1),
						HttpStatus.SC_OK, "OK");
				response.setHeader("Content-Type", "audio/mpeg");
				response.setHeader("Accept-Ranges", "bytes");
			} else {
				// parse the requested range
				final String rangeValue = h.getValue();

				// HTTP range header type : Range: bytes=(\d+)-(\d+|.*)
				final Pattern p = Pattern.compile("bytes=(\\d+)-(\\d+|.*)");
				final Matcher m = p.matcher(rangeValue);

				// These defaults remain when the header does not match the pattern, so the reply
				// starts at byte 0.
				long startByte = 0, endByte = mediaStream.size();

				if (m.matches()) {
					try {
						startByte = Long.parseLong(m.group(1));
					} catch (NumberFormatException e) {}

					try {
						// A second group that is empty or not a number falls back to the stream
						// size; for bytes=500- the start is 500 and the end is the size.
						endByte = Long.parseLong(m.group(2));
					} catch (NumberFormatException e) {
						endByte = mediaStream.size();
					}
				}

				// The reply always runs to the stream's last byte; with size 1000 and
				// bytes=200-499 the header reads bytes 200-999/1000.
				mediaStream.seek(startByte);

				response.setStatusLine(new ProtocolVersion("HTTP", 1, 1),
						HttpStatus.SC_PARTIAL_CONTENT, "OK");
				response.setHeader("Content-Type", "audio/mpeg");
				response.setHeader("Accept-Ranges", "bytes");
				response.addHeader("Content-Range", "bytes " + startByte + "-"
						+ (mediaStream.size() - 1) + "/" + mediaStream.size());
			}
		}

		public void handle(final HttpRequest request, final HttpResponse response,
				final HttpContext context) throws HttpException, IOException {
			final RequestLine reqLine = request.getRequestLine();
			final String method = reqLine.getMethod().toUpperCase(Locale.ENGLISH);

			// Only GET is served; any other method raises MethodNotSupportedException for the HTTP
			// layer to answer.
			if (!method.equals("GET")) {
				throw new MethodNotSupportedException(method + " method not supported");
			}

			// newInstance is called per request, so the seek below acts on this request's instance
			// rather than on the field.
			final MediaProxyStream mediaStream = Streamer.this.mediaStream.newInstance();
			// The entity opens the stream in its constructor, which must happen before the range
			// seek below.
			final RandomAccessStreamEntity ent = new RandomAccessStreamEntity(
					mediaStream);

			interpretRangeThenSeek(request, response, mediaStream);

			response.setEntity(ent);
		}
	};

	/**
	 * Use reset
	 * 
	 * @throws IOException
	 */
	public Streamer() throws IOException {
		super(0);
		setRequestHandler(requestHandler);
	}

	public Streamer(final MediaProxyStream mediaStream) throws IOException {
		this();
		this.mediaStream = mediaStream;
	}

	/**
	 * Replaces the source served to later requests after the base reset.
	 */
	public void reset(MediaProxyStream mediaStream) {
		super.reset();
		this.mediaStream = mediaStream;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		mediaStream = null;
	}

	/**
	 * Loopback URI on the bound port; the path is irrelevant because handle never reads the
	 * request URI.
	 */
	public String makeUri() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public class RandomAccessStreamEntity extends AbstractHttpEntity {
		/**
		 * 8 KiB copy buffer.
		 */
		private final static int BUFFER_SIZE = 0x2000;

		private boolean contentConsumed = false;
		private final MediaProxyStream mediaStream;
		private final long contentLength;

		public RandomAccessStreamEntity(final MediaProxyStream mediaStream)
				throws IOException {
			this.mediaStream = mediaStream;
			this.mediaStream.open();
			this.contentLength = mediaStream.size();
		}

		@Override
		public long getContentLength() {
			// Asked when the response is sent, after the range seek: the bytes left from there.
			return mediaStream.available();
		}

		public void writeTo(final OutputStream outstream) throws IOException {
			try {
				final byte[] buffer = new byte[BUFFER_SIZE];
				while (true) {
					final int bytesRead = mediaStream.read(buffer);

					// A negative count marks end of stream; apart from an exception this is the
					// only way out of the loop.
					if (bytesRead < 0) {
						break;
					}

					outstream.write(buffer, 0, bytesRead);
				}

				this.contentConsumed = true;

			} finally {
				// Closed whether copying finished or failed.
				mediaStream.close();
			}
		}

		public InputStream getContent() throws IOException, IllegalStateException {
			return this.mediaStream;
		}

		/**
		 * Not repeatable, because the stream is read once from its seek position.
		 */
		public boolean isRepeatable() {
			return false;
		}

		public boolean isStreaming() {
			return !contentConsumed;
		}
	}
}
