package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import android.os.AsyncTask;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.event.ThaliaSyncEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds every track of the releases stored at THALIA to the default audiobook shelf, then to the
 * all-audio shelf if there is one. listener.onFinish fires once on every path.
 */
public class AudiobooksAddToShelfTask extends AsyncTask<Void, Void, Void> {

	private TaskListener listener;
	
	public AudiobooksAddToShelfTask(TaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... unused) {
		final List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
		final List<LocalBeanRelease> releases = TolinoDbHelper.getInstance(TolinoApplication.getInstance()).selectReleasesByContentLocation(LocalContentLocation.THALIA, false);

		for (LocalBeanRelease release: releases) {
			for (LocalBeanTrack track : release.getTracks()) {
				// One shelf item per track; all items of a release share its id.
				shelfItems.add(new ShelfItem(release.getId(), track.getIdAsString(), ContentType.AUDIOBOOK));
			}
		}
		
		final Shelf audiobookShelf = Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK);
		final Shelf allContentShelf = Core.getInstance().getDefaultShelf(Shelf.ShelfType.ALL_AUDIO_MEDIA);
		
		if (audiobookShelf != null) {
			if (shelfItems.size() > 0) {
				Core.getInstance().addContentToShelf(audiobookShelf.getId(), shelfItems, new AddContentToShelfCallback() {
					@Override
					public void onCommandCompleted(Shelf shelf) {
						// Without an all-audio shelf the task finishes after the first add.
						if (allContentShelf == null) {
							if (listener != null) {
								listener.onFinish();
							}
							OttoBusManager.getBus().post(new ThaliaSyncEvent(ThaliaSyncEvent.Action.ACTION_SYNC_FINISHED));
							return;
						}
						// The all-audio shelf is filled only from the audiobook shelf's completion
						// callback, after the first add.
						Core.getInstance().addContentToShelf(allContentShelf.getId(), shelfItems, new AddContentToShelfCallback() {
							@Override
							public void onCommandCompleted(Shelf shelf) {
								if (listener != null) {
									listener.onFinish();
								}
								
								// The sync-finished event is posted only after the adds, not when
								// there is nothing to add or no audiobook shelf.
								OttoBusManager.getBus().post(new ThaliaSyncEvent(ThaliaSyncEvent.Action.ACTION_SYNC_FINISHED));
							}
						});
					}
				});
			}
			else {
				// Nothing to add: finish is reported directly on the worker thread, with no shelf
				// calls.
				if (listener != null) {
					listener.onFinish();
				}
			}
		}
		else {
			if (listener != null) {
				listener.onFinish();
			}
		}
		
		return null;
	}
}
