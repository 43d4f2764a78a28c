package de.meldalio.tolino.audio.common.mediastore.async;

import com.meldalio.async.Task;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.MediaStoreHelper;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseComparator;
import de.meldalio.tolino.audio.common.persistence.beans.LocalTrackComparator;
import de.meldalio.tolino.audio.player.AudioPlaybackController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Brings the database in line with the media store. A delta sync reports whether anything changed;
 * a complete sync always reports true.
 */
public class TaskSynchronizeMediaStore extends Task<Boolean>{

	private boolean syncDelta;
	
	public TaskSynchronizeMediaStore(boolean syncDelta) {
		this.syncDelta = syncDelta;
	}

	@Override
	public void cleanUpAndClose() {
	}

	/**
	 * Returns the entries of dbContent that are absent from mediaStoreContent, leaving both inputs
	 * unchanged. For example, db [a, b, c] and media store [b] give [a, c].
	 */
	private List<String> determineDeletedItems(List<String> dbContent, List<String> mediaStoreContent) {
		List<String> result = new ArrayList<>(dbContent);
		result.removeAll(mediaStoreContent);
		return result;
	}

	@Override
	public Boolean executeTask() throws Throwable {
		if (syncDelta) {
			return syncMediaStoreDelta();
		} else {
			syncCompleteMediaStore();
			return true;
		}
	}

	private void filterOrUpdateCloudReleases(List<LocalBeanRelease> mediaStoreReleases, TolinoDbHelper tdbh, LocalContentLocation lcl) throws SQLException {
		// media store releases matching a stored release of the given location update that release and are removed from the list
		Comparator<LocalBeanRelease> comperator = new LocalReleaseComparator();
		// binarySearch needs both lists sorted by the same comparator. This also reorders the
		// caller's list.
		Collections.sort(mediaStoreReleases, comperator);
		List<LocalBeanRelease> sdReleases = tdbh.selectReleasesByContentLocation(lcl, true);
		List<LocalBeanRelease> all = new ArrayList<>();
		Collections.sort(sdReleases, comperator);
		for (LocalBeanRelease thaliaRelease : sdReleases) {
			// A stored release without a media store counterpart gets a negative index and is left
			// as it is.
			int index = Collections.binarySearch(mediaStoreReleases, thaliaRelease, new LocalReleaseComparator());
				if (index >= 0) {
						LocalBeanRelease retrievedMediaStoreRelease = mediaStoreReleases.get(index);
						all.add(retrievedMediaStoreRelease);
						updateCloudRelease(thaliaRelease, retrievedMediaStoreRelease, tdbh);
				}
		}
		// Matches are collected and removed after the loop, so every stored release searches the
		// full sorted list. removeAll matches by equals, not by the comparator.
		mediaStoreReleases.removeAll(all);
	}


	/**
	 * Merges media store releases into stored THALIA releases and writes the rest. It then deletes
	 * stored MEDIA_STORE releases and tracks that the media store no longer lists.
	 */
	private void syncCompleteMediaStore() throws SQLException {
		TolinoDbHelper tdbh = TolinoDbHelper.getInstance(Core.getInstance().getApplicationContext());
		List<LocalBeanRelease> releases = MediaStoreHelper.readReleasesAll();
		// if content is on phone and sd card do the following:
		// check if the media content from the sd card is still the same
		// if some content is missing, then we set the isDeleted of the LocalBeanTrack to true
		filterOrUpdateCloudReleases(releases, tdbh, LocalContentLocation.THALIA);

        // at this point releases contains only the releases which are not on sd card
        // now we really write the content to thalia
        tdbh.writeReleases(releases);
		
		// select the media store releases available in the db
		List<String> dbReleases = tdbh.selectReleaseIdsForContentLocation(LocalContentLocation.MEDIA_STORE);
		
		// select all media store releases
		List<String> msReleases = MediaStoreHelper.selectReleseIdsFormMediaStore();
		// determines all deleted media store releases not anymore available in the media store
		List<String> deleteReleases = determineDeletedItems(dbReleases, msReleases);

		// deletes all release media store items which are not anymore available in the media store
		if (deleteReleases != null && !deleteReleases.isEmpty()) {
			tdbh.deleteReleases(deleteReleases);
		}

		// check if the player contains some content from a media store release which is at the moment not anymore available
		if (AudioPlaybackController.getPlayer().getCurrentTrack() != null) {
			// Playback is stopped only when the current track's release was just deleted.
			String currentlyPlayingReleaseId = AudioPlaybackController.getPlayer().getCurrentTrack().getRelease().getId();
			if (deleteReleases != null && deleteReleases.contains(currentlyPlayingReleaseId)) {

                // stop playback of a release that is no longer available
				AudioPlaybackController.getPlayer().stopWhilePlayback();
			}
		}

		// these are the track Ids which are in the Thalia database
		List<String> dbTracks = tdbh.selectTrackCloudIdsForMediaStoreContent();

		// these are the track Ids which are in the media store
		List<String> msTracks = MediaStoreHelper.selectTrackIdsFormMediaStore();

		// check if in the media store some tracks are deleted
		List<String> deleteTracks = determineDeletedItems(dbTracks, msTracks);

		// If there are some deletedTracks, delete them from the db.
		if (deleteTracks != null && !deleteTracks.isEmpty()) {
			tdbh.deleteTracksByCloudId(deleteTracks);
		}
	}

	private boolean syncMediaStoreDelta() throws SQLException {
		TolinoDbHelper tdbh = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		boolean hasChanged = false;
		List<LocalBeanRelease> msReleases = MediaStoreHelper.readReleasesAll();
		// Both difference lists are computed before anything is deleted or written. Both helpers
		// sort their inputs in place.
		List<LocalBeanRelease> dbReleases = tdbh.selectReleasesByContentLocation(LocalContentLocation.MEDIA_STORE, false);
		List<LocalBeanRelease> newReleases = determineNewReleases(dbReleases, msReleases);

		// releases stored in the db which are no longer in the media store
		List<LocalBeanRelease> deletedReleases = determineReleasesToDelete(dbReleases,msReleases);

		if (deletedReleases != null && !deletedReleases.isEmpty()) {
			tdbh.deleteReleasesList(deletedReleases);
			hasChanged = true;
		}

		// Only releases new to the database go through the merge and write below. If there are
		// none, nothing is written.
		List<LocalBeanRelease> releases = new ArrayList<>();
		if (newReleases != null && !newReleases.isEmpty()) {
			releases = newReleases;
		}

		if (releases != null && !releases.isEmpty()) {

			// if content is on phone and sd card do the following:
			// check if the media content from the sd card is still the same
			// if some content is missing, then we set the isDeleted of the LocalBeanTrack to true
			filterOrUpdateCloudReleases(releases, tdbh, LocalContentLocation.THALIA);

			// at this point releases contains only the releases which are not on sd card
			// now we really write the content to thalia
			tdbh.writeReleases(releases);

			hasChanged = true;
		}

		// these are the track Ids which are in the Thalia database
		List<String> dbTracks = tdbh.selectTrackCloudIdsForMediaStoreContent();

		// these are the track Ids which are in the media store
		List<String> msTracks = MediaStoreHelper.selectTrackIdsFormMediaStore();

		// check if in the media store some tracks are deleted
		List<String> deleteTracks = determineDeletedItems(dbTracks, msTracks);

		// If there are some deletedTracks, delete them from the db.
		if (deleteTracks != null && !deleteTracks.isEmpty()) {
			tdbh.deleteTracksByCloudId(deleteTracks);
			hasChanged = true;
		}

		// This must run after the track deletion so that the counts reflect it. Releases left with
		// no tracks are removed.
		List<String> dbReleasesIds = tdbh.selectReleaseIdsForContentLocation(LocalContentLocation.MEDIA_STORE);
		List<String> releasesWithZeroTracks = new ArrayList<>();
		for (String id : dbReleasesIds) {
			if (tdbh.getTrackCountForRelease(id, false) == 0L) {
				releasesWithZeroTracks.add(id);
			}
		}

		if (releasesWithZeroTracks != null && !releasesWithZeroTracks.isEmpty()) {
			tdbh.deleteReleases(releasesWithZeroTracks);
			hasChanged = true;
		}
		return hasChanged;
	}

	/**
	 * Each stored track that matches a media store track under LocalTrackComparator takes that
	 * track's data and is written back. When hasAllTracksDeleted reports true afterwards, the
	 * release is flagged deleted and written.
	 */
	private void updateCloudRelease(LocalBeanRelease thaliaRelease, LocalBeanRelease retrievedMediaStoreRelease, TolinoDbHelper tdbh) throws SQLException {
		LocalTrackComparator trackComparator = new LocalTrackComparator();
		List<LocalBeanTrack> thaliaReleaseTracks = thaliaRelease.getUniqueTracksAsList(false);
		List<LocalBeanTrack> mediaReleaseTracks = retrievedMediaStoreRelease.getUniqueTracksAsList(false);
		// Both track lists are sorted with the same comparator so binarySearch can be used.
		Collections.sort(thaliaReleaseTracks, trackComparator);
		Collections.sort(mediaReleaseTracks, trackComparator);
		for (LocalBeanTrack thaliaTrack : thaliaReleaseTracks) {
				int index = Collections.binarySearch(mediaReleaseTracks, thaliaTrack, trackComparator);
				if (index >= 0) {
					LocalBeanTrack retrievedMediaStoreTrack = mediaReleaseTracks.get(index);
					// updateCloudTrack always returns true, so every matched track is written.
					boolean updated = updateCloudTrack(thaliaTrack, retrievedMediaStoreTrack);
					if (updated) {
						tdbh.updateTrack(thaliaTrack);
					}
				}
		}
		if (thaliaRelease.hasAllTracksDeleted()) {
			thaliaRelease.setDeleted(true);
			tdbh.writeRelease(thaliaRelease);
		}
	}



	/**
	 * Copies path, duration and title of the media store track to the stored track,
	 * marking it deleted if the media store track has no path.
	 *
	 * @param thaliatrack stored LocalBeanTrack to update
	 * @param msTrack matching media store track
	 * @return always true
	 */
	private boolean updateCloudTrack(LocalBeanTrack thaliatrack, LocalBeanTrack msTrack) {
		String msPath = msTrack.getLocalPath();
		if (msPath != null) {
			thaliatrack.setLocalPath(msPath);
		} else {
			thaliatrack.setDeleted(true);
		}
		thaliatrack.setDuration(msTrack.getDuration());
		thaliatrack.setTitle(msTrack.getTitle());
		return true;
	}

	/**
	 * Returns the media store releases with no counterpart in thaliaReleases. For example, media
	 * store [A, B, C] and stored [B] give [A, C]. thaliaReleases is sorted in place;
	 * mediaStoreReleases is only copied.
	 */
	private List<LocalBeanRelease> determineNewReleases(List<LocalBeanRelease> thaliaReleases, List<LocalBeanRelease> mediaStoreReleases) {
		List<LocalBeanRelease> copylocalReleases = new ArrayList<>(mediaStoreReleases);
		LocalReleaseComparator comparator = new LocalReleaseComparator();
		Collections.sort(thaliaReleases, comparator);
		Collections.sort(copylocalReleases, comparator);
		for (LocalBeanRelease thaliaRelease : thaliaReleases) {
			int index = Collections.binarySearch(copylocalReleases, thaliaRelease, new LocalReleaseComparator());
			if (index >= 0) {
				copylocalReleases.remove(index);
			}
		}
		return copylocalReleases;
	}

	/**
	 * Returns the stored releases with no counterpart in mediaStoreReleases. mediaStoreReleases is
	 * sorted in place.
	 */
	private List<LocalBeanRelease> determineReleasesToDelete(List<LocalBeanRelease> thaliaReleases, List<LocalBeanRelease> mediaStoreReleases) {
		List<LocalBeanRelease> copySdLocalReleases = new ArrayList<>(thaliaReleases);
		LocalReleaseComparator comparator = new LocalReleaseComparator();
		Collections.sort(mediaStoreReleases, comparator);
		Collections.sort(copySdLocalReleases, comparator);
		for (LocalBeanRelease mediaStoreRelease : mediaStoreReleases) {
			int index = Collections.binarySearch(copySdLocalReleases, mediaStoreRelease, comparator);
			if (index >= 0) {
				copySdLocalReleases.remove(index);
			}
		}
		return copySdLocalReleases;
	}
}
