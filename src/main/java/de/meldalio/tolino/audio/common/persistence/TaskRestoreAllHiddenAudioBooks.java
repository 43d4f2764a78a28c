/*
 * Clears the hidden flag on audiobook tracks in the background. It then refreshes the song counts
 * of the affected releases and returns the number of restored rows.
 */
package de.meldalio.tolino.audio.common.persistence;

import com.meldalio.async.Task;

import de.meldalio.tolino.audio.TolinoApplication;

import java.util.List;

/**
 * Löscht alle Hidden Flags von allen versteckten Items
 * 
 */
public class TaskRestoreAllHiddenAudioBooks extends Task<Integer> {

	@Override
	public void cleanUpAndClose() {
	}

	@Override
	public Integer executeTask() throws Throwable {
		TolinoDbHelper dbHelper =  TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		// The hidden track ids must be read before the restore, because once their flag is cleared
		// this query can no longer find them.
		List<String> needsUpdateReleaseIds = dbHelper.selectHiddenAudiobooksTracks();
		int affectedRows = dbHelper.restoreAudioBooksHiddenTracks();
		needsUpdateReleaseIds = dbHelper.selectReleaseIdsForTrackIds(needsUpdateReleaseIds);
		dbHelper.updateNumberOfSongs(needsUpdateReleaseIds);
		return affectedRows;
	}

}
