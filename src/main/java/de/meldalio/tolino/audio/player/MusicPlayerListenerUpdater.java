/*
 * Fans each playback event out to every registered listener, holding listeners in a map keyed by a
 * caller-chosen description. Each notify method loops over the map's values and calls the matching
 * listener method, so listeners are called in HashMap order, which is not fixed. Registering again
 * under an existing description replaces the earlier listener.
 */
package de.meldalio.tolino.audio.player;

import java.util.HashMap;
import java.util.Map;

public class MusicPlayerListenerUpdater {
	/**
	 * One listener per description key; a listener registered under two descriptions is called
	 * twice per event.
	 */
	private final Map<String, MusicPlayerListener> musicPlayerCallbacks = new HashMap<String, MusicPlayerListener>();

	public void notifyHideProgress() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onHideProgress();
		}
	}


	public void notifyPlay() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onPlay();
		}

	}


	public void notifyStartPlaylist() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onStartPlaylist();
		}

	}

	public void notifyPlaylistEnded() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onPlaylistEnded();
		}

	}


	public void notifyRepeatPlaylist() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onRepeatPlaylist();
		}

	}


	public void notifyShowProgress() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onShowProgress();
		}

	}


	public void notifyTrackChanged() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onTrackChanged();
		}

	}


	public void notifyTrackPaused() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onTrackPaused();
		}

	}


	/**
	 * Calls the no-argument onProgressUpdate; nothing here calls the int overload.
	 */
	public void notifyUpdateProgress() {
		for (MusicPlayerListener callback : musicPlayerCallbacks.values()) {
			callback.onProgressUpdate();
		}
	}

	public void registerPlayerCallback(String description, MusicPlayerListener callback) {
		musicPlayerCallbacks.put(description, callback);
	}

	/**
	 * Removing a description that was never registered leaves the map unchanged.
	 */
	public void unregisterPlayerCallback(String description) {
		musicPlayerCallbacks.remove(description);
	}
}
