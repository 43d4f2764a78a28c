/*
 * Gives callers one static entry point to the stored library, hiding the database and the file
 * layout behind it. Reads go straight to the TolinoDbHelper singleton, which is fetched on every
 * call with the application context. Deletes, restores and media store syncs are wrapped as Tasks
 * and started through a TaskExecutor. The async variants return at once with a TaskBean around
 * that executor and report their result to the given listener. The shorter overloads fill in null
 * for the sort order and -1 for limit and offset, then fall through to the full variant.
 */
package de.meldalio.tolino.audio.common.persistence;

import android.text.TextUtils;
import android.util.Log;

import com.meldalio.async.Task;
import com.meldalio.async.TaskBean;
import com.meldalio.async.TaskExecutor;
import com.meldalio.async.TaskListener;
import com.meldalio.tolino.util.FileUtils;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.async.TaskSynchronizeMediaStore;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade repräsentiert das Datenmodell der Anwendung.
 * 
 * Datenhaltung/Strukturen (DB, Files/Dateistruktur) werden hinter dieser Facade verborgen,
 * über die Daten abgefragt werden.
 * 
 */
public class LocalContentFacade {
	/**
	 * Starts the delete task on its own thread and returns a handle to it straight away. The
	 * listener later gets the Integer the task returns. deleteFromCloud is handed to the task,
	 * where it decides whether rows outside the media store are removed as well.
	 */
	public static TaskBean deleteReleases(List<String> releaseIds, TaskListener<Integer> taskListener, boolean deleteFromCloud) {
		Task<Integer> task = new TaskDeleteMusicFromDevice(releaseIds, deleteFromCloud);
		final TaskExecutor<Integer> taskExecutor = new TaskExecutor<Integer>(task);
		taskExecutor.startAsync(taskListener);
		return new TaskBean(taskExecutor);
	}

	/**
	 * Runs the same delete task as deleteReleases with the given ids, but with deleteFromCloud
	 * fixed to false. Inside the task, rows are then only removed for ids that carry the media
	 * store prefix.
	 */
	public static TaskBean deleteTracks(List<String> trackIds, TaskListener<Integer> taskListener) {
		Task<Integer> task = new TaskDeleteMusicFromDevice(trackIds, false);
		final TaskExecutor<Integer> taskExecutor = new TaskExecutor<Integer>(task);
		taskExecutor.startAsync(taskListener);
		return new TaskBean(taskExecutor);
	}

	public static List<LocalBeanRelease> getAllReleases(boolean includeHidden) {
		// A null sort order is passed to the helper unchanged, so the helper decides the ordering.
		return getAllReleases(null, includeHidden);
	}

	public static List<LocalBeanRelease> getAllReleases(SortType sortBy, boolean includeHidden) {
		// The value -1 for limit and offset is handed down as is, and the helper gives it its
		// meaning.
		return getAllReleases(sortBy, -1, -1, includeHidden);
	}

	public static List<LocalBeanRelease> getAllReleases(SortType sortBy, int limit, int offset, boolean includeHidden) {
		// This is the only query here that takes its context from Core rather than from
		// TolinoApplication.
		return TolinoDbHelper.getInstance(Core.getInstance().getApplicationContext()).selectAllReleases(sortBy, limit, offset, includeHidden);
	}

	public static List<LocalBeanTrack> getAllTracks(boolean includeHidden) {
		return getAllTracks(null, includeHidden);
	}

	public static List<LocalBeanTrack> getAllTracks(SortType sortType, boolean includeHidden) {
		return getAllTracks(sortType, -1, -1, includeHidden);
	}

	public static List<LocalBeanTrack> getAllTracks(SortType sortType, int limit, int offset, boolean includeHidden) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectAllTracks(sortType, limit, offset, includeHidden);
	}

	public static long getCountOfReleases(boolean includeHidden) {
		return getCountOfReleases(null, includeHidden);
	}

	public static long getCountOfReleases(LocalContentLocation location, boolean includeHidden) {
		// A null location is passed through unchanged, so the helper decides what a count without
		// a location filter means.
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).getCountOfReleases(location, includeHidden);
	}

	public static long getCountOfTracks(boolean includeHidden) {
		return getCountOfTracks(null, includeHidden);
	}

	public static long getCountOfTracks(LocalContentLocation locationMarker, boolean includeHidden) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).getCountOfTracks(locationMarker, includeHidden);
	}

	public static LocalBeanRelease getReleaseById(String releaseId) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectReleaseById(releaseId);
	}

	public static List<LocalBeanRelease> getReleasesById(List<String> releaseIds, boolean notInIds, boolean includeHidden) {
		return getReleasesById(releaseIds, notInIds, null, includeHidden);
	}

	public static List<LocalBeanRelease> getReleasesById(List<String> releaseIds, boolean notInIds, SortType sortType, boolean includeHidden) {
		return getReleasesById(releaseIds, notInIds, sortType, -1, -1, includeHidden);
	}

	/**
	 * With notInIds true, the NOT IN query runs and returns every release whose id is absent from
	 * the list. For example, ids [a, b] with notInIds true yields all releases except a and b.
	 * Otherwise the IN query returns only the listed ones. The empty ArrayList is replaced in
	 * either branch, so the caller always gets exactly what the helper returned.
	 */
	public static List<LocalBeanRelease> getReleasesById(List<String> releaseIds, boolean notInIds, SortType sortType, int limit, int offset, boolean includeHidden) {
		List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();
		if (notInIds) {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectReleasesByIdsNotIn(releaseIds, sortType, limit, offset, includeHidden);
		} else {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().
					getApplicationContext()).selectReleasesByIdsIn(releaseIds, sortType, limit, offset, includeHidden);
		}
		return result;
	}

	public static LocalBeanTrack getTrackByCloudId(String cloudId) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTrackByCloudId(cloudId);
	}

	/**
	 * This lookup takes the numeric local id, while the list lookups further down take ids as
	 * strings.
	 */
	public static LocalBeanTrack getTrackById(int localId) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTrackById(localId);
	}

	public static LocalBeanTrack getTrackByPath(String localFilePath) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTrackByPath(localFilePath);
	}

	public static List<String> getTrackIdsForRelease(String releaseId, boolean includeHidden) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTrackIdsForRelease(releaseId, includeHidden);
	}

	public static List<LocalBeanTrack> getTracksByCloudId(List<String> cloudIds, boolean notInIds, boolean includeHidden) {
		return getTracksByCloudId(cloudIds, notInIds, null, -1, -1, includeHidden);
	}

	public static List<LocalBeanTrack> getTracksByCloudId(List<String> cloudIds, boolean notInIds, SortType sortType, boolean includeHidden) {
		return getTracksByCloudId(cloudIds, notInIds, sortType, -1, -1, includeHidden);
	}

	/**
	 * Follows the same IN / NOT IN choice as getReleasesById, but matches on cloud ids instead of
	 * local ids.
	 */
	public static List<LocalBeanTrack> getTracksByCloudId(List<String> cloudIds, boolean notInIds, SortType sortType, int limit, int offset, boolean includeHidden) {
		List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
		if (notInIds) {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTracksByCloudIdsNotIn(cloudIds, sortType, limit, offset, includeHidden);
		} else {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTracksByCloudIdsIn(cloudIds, sortType, limit, offset, includeHidden);
		}
		return result;
	}

	public static List<LocalBeanTrack> getTracksById(List<String> ids, boolean notInIds, boolean includeHidden) {
		return getTracksById(ids, notInIds, null, -1, -1, includeHidden);
	}

	public static List<LocalBeanTrack> getTracksById(List<String> ids, boolean notInIds, SortType sortType, boolean includeHidden) {
		return getTracksById(ids, notInIds, sortType, -1, -1, includeHidden);
	}

	/**
	 * Follows the same IN / NOT IN choice, this time on local track ids. limit, offset and the
	 * hidden flag are forwarded unchanged.
	 */
	public static List<LocalBeanTrack> getTracksById(List<String> ids, boolean notInIds, SortType sortType, int limit, int offset, boolean includeHidden) {
		List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
		if (notInIds) {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTracksByIdsNotIn(ids, sortType, limit, offset, includeHidden);
		} else {
			result = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTracksByIdsIn(ids, sortType, limit, offset, includeHidden);
		}

		return result;
	}

	public static List<LocalBeanTrack> getTracksForLocalPaths(List<String> localPaths, boolean includeHidden) {
		return TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).selectTracksForLocalPaths(localPaths, includeHidden);
	}

	/**
	 * Clears the hidden flag in the background. The listener receives the number of rows the
	 * restore task reports as changed.
	 */
	public static TaskBean restoreDeletedContent(TaskListener<Integer> taskListener) {
		// hidden Flag von allen versteckten Items wieder entfernen
		Task<Integer> task = new TaskRestoreAllHiddenReleaseAndTracks();
		final TaskExecutor<Integer> taskExecutor = new TaskExecutor<Integer>(task);
		taskExecutor.startAsync(taskListener);
		return new TaskBean(taskExecutor);
	}

	/**
	 * This is the audiobook-only counterpart of restoreDeletedContent and follows the same async
	 * path.
	 */
	public static TaskBean restoreAudioBooksDeletedContent(TaskListener<Integer> taskListener) {
		// hidden Flag von allen versteckten Items wieder entfernen
		Task<Integer> task = new TaskRestoreAllHiddenAudioBooks();
		final TaskExecutor<Integer> taskExecutor = new TaskExecutor<Integer>(task);
		taskExecutor.startAsync(taskListener);
		return new TaskBean(taskExecutor);
	}

	/**
	 * Startet einen synchronen MediaStore-Synchronisationsvorgang. Unbedingt
	 * von UI-Thread fernhalten. Für den asynchronen Aufruf
	 * synchronizeMediaStore(TaskListener) benutzen.
	 * 
	 */
	public static boolean seqentialSynchronizeMediaStore() {
		// Runs on the calling thread and blocks until the task finishes. Any Throwable, including
		// Errors, is logged under the tag "DataFacade" and turned into false. Callers therefore
		// cannot tell a failed run from one that returned false.
		Task<Boolean> task = new TaskSynchronizeMediaStore(false);
		final TaskExecutor<Boolean> taskExecutor = new TaskExecutor<Boolean>(task);
		try {
			return taskExecutor.startSync();
		} catch (Throwable t) {
			Log.e("DataFacade", t.toString());
			return false;
		}
	}

	/**
	 * Startet einen asynchronen MediaStore-Synchronisationsvorgang.
	 * 
	 */
	public static TaskBean synchronizeMediaStore(TaskListener<Boolean> taskListener) {

		Task<Boolean> task = new TaskSynchronizeMediaStore(false);
		final TaskExecutor<Boolean> taskExecutor = new TaskExecutor<Boolean>(task);
		// startAsync returns without waiting, so the sync may still be running when the TaskBean
		// comes back.
		taskExecutor.startAsync(taskListener);

		return new TaskBean(taskExecutor);
	}

	public static TaskBean synchronizeMediaStoreDelta(TaskListener<Boolean> taskListener) {

		// Builds the same task, with the same constructor argument, as synchronizeMediaStore, so
		// both methods start identical runs.
		Task<Boolean> task = new TaskSynchronizeMediaStore(false);
		final TaskExecutor<Boolean> taskExecutor = new TaskExecutor<Boolean>(task);
		taskExecutor.startAsync(taskListener);

		return new TaskBean(taskExecutor);
	}

	/**
	 * Removes a whole content location in three steps. First it deletes the folders on disk, then
	 * it takes the collected release ids off every shelf, and finally it deletes the database rows
	 * for the location. The selection has to run first, because it reads the rows that the last
	 * step removes.
	 */
	public static void deleteAllForContentLocation(LocalContentLocation location) {
		TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		// Auswahl der zu löschenden content_location
		List<String> idListToDelete = new ArrayList<String>();
		List<LocalBeanRelease> releases = dbHelper.selectReleasesByContentLocation(location, false);
		for (LocalBeanRelease release : releases) {
			if (release.getTracks() != null && release.getTracks().size() > 0) {
				// Only the first track's path is used, and its parent folder is deleted
				// recursively. That removes every file in that folder, not just this release's
				// tracks. For example, a first track at /x/Album/01.mp3 deletes /x/Album and
				// everything below it.
				String localPath = release.getTracks().iterator().next().getLocalPath();
				// A release without tracks, or with an empty first path, leaves files untouched,
				// but its id is still collected for the shelf and row cleanup.
				if (!TextUtils.isEmpty(localPath)) {
					FileUtils.deleteFileRecursive(new File(localPath).getParent(), Core.getInstance().getApplicationContext());
				}
			}
			// The contains check keeps each release id in the list only once.
			if (!idListToDelete.contains(release.getId())) {
				idListToDelete.add(release.getId());
			}
		}
		// delete all items from shelves
		dbHelper.deleteReleasesFromAllShelves(idListToDelete);
		dbHelper.deleteAllForContentLocation(location);
	}

}
