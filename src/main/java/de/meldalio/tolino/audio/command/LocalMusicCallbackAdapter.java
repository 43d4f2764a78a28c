/*
 * Gives empty bodies for the LocalMusicCallback methods shown, so a subclass overrides only the
 * notifications it needs and ignores the rest.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicCallback;

import java.util.List;

public abstract class LocalMusicCallbackAdapter implements LocalMusicCallback {

	@Override
	public void beforeCommandStarted() {
	}

	@Override
	public void onCommandCompleted() {
	}

	@Override
	public void onResult(List<LocalBeanTrack> musicPlaylist) {
	}

	@Override
	public void onCommandError(Callback.ErrorType... errors) {
	}

}
