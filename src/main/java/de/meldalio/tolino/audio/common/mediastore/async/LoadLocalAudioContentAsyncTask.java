/*
 * Loads every stored local track, sorted by title ascending, away from the UI thread, then hands
 * the list to the callback given at construction once loading finishes.
 */
package de.meldalio.tolino.audio.common.mediastore.async;

import android.os.AsyncTask;

import de.meldalio.tolino.audio.common.mediastore.listeners.LocalAudioContentCallback;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public class LoadLocalAudioContentAsyncTask extends AsyncTask<Void, List<LocalBeanTrack>, List<LocalBeanTrack>>{

	private final LocalAudioContentCallback callback;
	
	public LoadLocalAudioContentAsyncTask(LocalAudioContentCallback callback) {
		this.callback = callback;
	}

	@Override
	protected List<LocalBeanTrack> doInBackground(Void... params) {
		return LocalContentFacade.getAllTracks(SortType.TITLE_ASC, false);
	}
	
	@Override
	protected void onPostExecute(List<LocalBeanTrack> localBeanTracks) {
		super.onPostExecute(localBeanTracks);
		// onPostExecute runs on the UI thread after doInBackground returns, so the callback
		// receives the list there.
		callback.onResult(localBeanTracks);
	}
}
