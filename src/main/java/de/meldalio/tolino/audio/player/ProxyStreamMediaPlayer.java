/*
 * MediaPlayer that plays a local file directly once it reaches its expected size, and otherwise
 * plays the partial file through a local HTTP Streamer backed by a MediaProxyStream. The Streamer
 * is created and started on first need, reused for later sources through reset, detached on reset
 * and shut down on release.
 */
package de.meldalio.tolino.audio.player;

import android.media.MediaPlayer;

import com.meldalio.commons.logger.Logger;

import java.io.File;
import java.io.IOException;

public class ProxyStreamMediaPlayer extends MediaPlayer {

	public final static String TAG = ProxyStreamMediaPlayer.class.getSimpleName();
	
	protected Streamer streamer = null;
	
	protected MediaProxyStream mediaProxyStream = null;
	
	public ProxyStreamMediaPlayer() {
		super();
	}
	
	/**
	 * Complete means an existing regular file whose length equals expectedSize exactly; a larger
	 * file counts as incomplete too.
	 */
	public static boolean fileFullyAvailable(String path, long expectedSize) {
		File file = new File(path);
		return file.exists() && file.isFile() && file.length() == expectedSize;
	}
	
	public void setLocalFileDataSource(String path, long expectedSize) throws IllegalStateException, IllegalArgumentException, IOException {
		// The previous proxy stream is closed first; close errors are only logged, and the field
		// is cleared either way.
		if (mediaProxyStream != null) {
			try {
				mediaProxyStream.close();
			} catch(Exception ignore) {
				Logger.e("" + ignore.getMessage());
			}
			finally {
				mediaProxyStream = null;
			}
		}
		if (fileFullyAvailable(path, expectedSize)) {
			super.setDataSource(path);
		} else {		
			mediaProxyStream = new MediaProxyStream(path, expectedSize);
			if (streamer!=null) {
				streamer.reset(mediaProxyStream);
			} else {
				streamer = new Streamer(mediaProxyStream);
				streamer.start();
			}
			super.setDataSource(streamer.makeUri());
		}
	}
		
	@Override
	public void reset() {
		super.reset();
		if (streamer!=null) {
			streamer.reset(null); // detach the streamer from its current source
		}
	}

	@Override
	public void release() {
		if (streamer!=null) {
			streamer.shutdown();
			streamer = null;
		}
		
		super.release();
	}

}
