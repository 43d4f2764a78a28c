package de.meldalio.tolino.audio.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a local audio file that may still be growing while it downloads. size() is the expected
 * full size; a read that reaches the bytes written so far waits for more until the expected size
 * is reached (or the file stops growing for READ_TIMEOUT_MS). Each HTTP request of the Streamer
 * reads through its own copy from newInstance().
 */
public class MediaProxyStream extends InputStream {

	/** Pause between checks for new bytes in a growing file. */
	private static final long WAIT_STEP_MS = 50;

	/** A file that does not grow for this long is served as far as it goes. */
	private static final long READ_TIMEOUT_MS = 30000;

	private final String path;
	private final long expectedSize;
	private RandomAccessFile file;
	private long position;

	public MediaProxyStream(String path, long expectedSize) {
		this.path = path;
		this.expectedSize = expectedSize;
	}

	/**
	 * A new, unopened stream over the same file.
	 */
	public MediaProxyStream newInstance() {
		return new MediaProxyStream(path, expectedSize);
	}

	public void open() throws IOException {
		file = new RandomAccessFile(path, "r");
		file.seek(position);
	}

	/**
	 * The full size of the content, even if the file holds fewer bytes yet.
	 */
	public long size() {
		return expectedSize;
	}

	public void seek(long offset) throws IOException {
		position = offset;
		if (file != null) {
			file.seek(offset);
		}
	}

	/**
	 * The bytes from the current position to the expected end, including those not written yet.
	 */
	@Override
	public int available() {
		return (int) Math.max(0, expectedSize - position);
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n < 0 ? -1 : (one[0] & 0xff);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (position >= expectedSize) {
			return -1;
		}
		long waited = 0;
		while (file.length() <= position) {
			if (waited >= READ_TIMEOUT_MS) {
				return -1;
			}
			try {
				Thread.sleep(WAIT_STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
			waited += WAIT_STEP_MS;
		}
		int max = (int) Math.min(length, Math.min(file.length(), expectedSize) - position);
		int n = file.read(buffer, offset, max);
		if (n > 0) {
			position += n;
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}
}
