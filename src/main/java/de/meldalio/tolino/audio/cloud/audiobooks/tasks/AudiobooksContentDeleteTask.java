/*
 * Deletes releases remotely. It loads the given releases, builds a delete item for each one whose
 * content location matches the THALIA constant, and stops playback. When any items exist, it runs
 * the base task's authenticated flow, which calls doInBackground_ to send them. Because
 * doInBackground_ returns false, the base task always calls onFinish on its listeners;
 * onPostExecute then hands the original release ids to the result listener.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import com.meldalio.commons.logger.Logger;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.BOSHClient;
import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteItem;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class AudiobooksContentDeleteTask extends AudiobookBaseTask<Void> {

	private List<String> releaseIds;
	private List<ContentDeleteItem> content;
	private AsyncResultListener asyncResultListener;

	public AudiobooksContentDeleteTask(List<String> releaseIds, AsyncResultListener asyncResultListener) {
		// Passing true lets the token fetch show the login straight away.
		super(true);
		this.releaseIds = releaseIds;
		this.asyncResultListener = asyncResultListener;
	}

	@Override
	protected Void doInBackground(Void... arguments) {
		
		final List<LocalBeanRelease> releases = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectReleasesByIdsIn(releaseIds, null, -1, -1, true);
		content = new ArrayList<ContentDeleteItem>();

		// only releases stored at Thalia are deleted remotely
		for (LocalBeanRelease release : releases) {
			if (release.getContentLocation() == LocalContentLocation.THALIA.getId()) {
				final ContentDeleteItem contentDeleteItem = new ContentDeleteItem();
				contentDeleteItem.transactionId = release.getTransactionId();
				contentDeleteItem.deliverableId = release.getIdWithoutPrefix();
				content.add(contentDeleteItem);
			}
		}
		
		// Playback stops even when nothing is deleted remotely.
		AudioPlaybackController.getPlayer().stopWhilePlayback();
		
		if (content.size() > 0) {
			return super.doInBackground(arguments);
		}
		else {
			// With no matching releases, no base-task listener is notified, but onPostExecute
			// still runs.
			return null;
		}
	}

	@Override
	protected boolean doInBackground_(Void... arguments) {
		try {
			BOSHClient.get().contentDelete(authToken, content.toArray(new ContentDeleteItem[content.size()]));
		} catch (ConnectException e) {
			Logger.e(e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (asyncResultListener != null) {
			// Receives every requested id, including ones not deleted remotely, whatever the
			// outcome of the remote call.
			asyncResultListener.onFinished(releaseIds);
		}
	}


}
