/*
 * Deletes audio content from the device as a background Task that returns how many tracks were
 * affected. It first looks up the tracks of the given ids and deletes their files. Next it removes
 * album folders that became empty, but only below the public Audiobooks or Music directories and
 * never those two roots themselves. Then it deletes the database rows and finally notifies
 * MusicContentObserver so that listeners see the change.
 */
package de.meldalio.tolino.audio.common.persistence;

import android.os.Environment;
import android.text.TextUtils;

import com.meldalio.async.Task;
import com.meldalio.tolino.util.FileUtils;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tasks zum Löschen von Musik-Dateien vom Gerät
 * 
 * 
 */
public class TaskDeleteMusicFromDevice extends Task<Integer> {

	/**
	 * These ids are treated as release ids: they feed the track lookup and are matched by prefix
	 * against LocalContentLocation.
	 */
	private List<String> mediaIds;
	private boolean deleteFromCloud;

	public TaskDeleteMusicFromDevice(List<String> mediaIds, boolean deleteFromCloud) {
		this.mediaIds = mediaIds;
		this.deleteFromCloud = deleteFromCloud;
	}

	@Override
	public void cleanUpAndClose() {
	}

	/**
	 * Works in three stages: track files, then folders that became empty, then database rows. The
	 * returned count is the number of track ids found, including tracks whose file path was null
	 * or empty and that therefore had no file deleted.
	 */
	private int deleteReleases() {
		TolinoDbHelper dbHelper =  TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		List<String> trackIds = dbHelper.selectTrackIdsForReleases(mediaIds, true);
		// Dateien der Tracks löschen
		List<String> albumsPaths = new ArrayList<String>();
		List<String> trackPaths = dbHelper.selectTrackLocalPath(trackIds);
		for (String filaPath : trackPaths) {
			// Null and empty paths are skipped. Each usable folder is recorded once, however many
			// tracks it held.
			if (filaPath != null && !TextUtils.isEmpty(filaPath)) {
				FileUtils.deleteFile(filaPath, TolinoApplication.getInstance().getApplicationContext());
				String directoryPath = getDirectoryPathForTrack(filaPath);
				if (directoryPath != null && !albumsPaths.contains(directoryPath)) {
					albumsPaths.add(directoryPath);
				}
			}
		}
		// sind die Alben Verzeichnisse leer und sind keine Systemverzeichnisse löschen wir sie
		for (String filaPath : albumsPaths) {
			// A folder is only removed once it is empty after the file deletions above, so folders
			// that still hold other files stay.
			if (FileUtils.isDirectoryEmpty(filaPath)) {
				deleteAlbumDirectory(filaPath);
			}
		}
		// DB-Einträge der Tracks und der Alben aus allen Tabellen entfernen
		if (deleteFromCloud) {
			for (LocalContentLocation location : LocalContentLocation.values()) {
				if (location != LocalContentLocation.MEDIA_STORE) {
					dbHelper.deleteReleases(mediaIds);
				}
			}
		}
		// immer aus MediaStore löschen
		List<String> msIds = getIdsForContentLocation(mediaIds, LocalContentLocation.MEDIA_STORE);
		dbHelper.deleteReleases(msIds);
		return trackIds.size();
	}

	private String getDirectoryPathForTrack(String trackPath) {
		// The folder is everything before the last slash. For example, <music>/Artist/Album/01.mp3
		// gives <music>/Artist/Album. A path without any slash makes lastIndexOf return -1, and
		// substring then throws StringIndexOutOfBoundsException.
		String directoryPath = trackPath.substring(0, trackPath.lastIndexOf("/"));
		File dir = new File(directoryPath);
		File audiobooksDir = Environment.getExternalStoragePublicDirectory("Audiobooks");
		File musicDir = Environment.getExternalStoragePublicDirectory("Music");
		// Nicht die Verzeichnisse Audiobooks oder Music selbst verwenden
		// Wir löschen nur Unterverzeichnisse, die unterhalb des Audiobooks- oder Music-Verzeichnisses liegen
		if (directoryPath.equals(audiobooksDir.getPath()) || directoryPath.equals(musicDir.getPath()) || !dir.isDirectory()
				|| (!directoryPath.startsWith(audiobooksDir.getPath()) && !directoryPath.startsWith(musicDir.getPath()))) {
			directoryPath = null;
		}
		return directoryPath;
	}

	/**
	 * Climbs upward as long as each folder is empty and is neither root. For example, with
	 * <music>/Artist/Album empty, Album is deleted and then Artist is checked; if Artist is now
	 * empty it goes too, and the climb stops at <music>.
	 */
	private void deleteAlbumDirectory(String path) {
		File audiobooksDir = Environment.getExternalStoragePublicDirectory("Audiobooks");
		File musicDir = Environment.getExternalStoragePublicDirectory("Music");
		if (!path.equals(audiobooksDir.getPath()) && !path.equals(musicDir.getPath()) && FileUtils.isDirectoryEmpty(path)) {

			if( FileUtils.isDirectoryEmpty(path)) {
				FileUtils.deleteFile(path, TolinoApplication.getInstance().getApplicationContext());
			}
			// das nächst höherliegende Verzeichnis untersuchen, da ebenfalls leere Verzeichnisse nach dem Löschen hier
			// übrig bleiben
			deleteAlbumDirectory(path.substring(0, path.lastIndexOf("/")));
		}
	}

	@Override
	public Integer executeTask() throws Throwable {

		// If deleteReleases throws, the exception leaves executeTask before notifyObservers runs,
		// so observers are only told about a finished deletion.
		int deleteCuunt = deleteReleases();

		// Beobachter über die geänderten Inhalte informieren
			MusicContentObserver.getInstance().notifyObservers();
		return deleteCuunt;
	}

	/**
	 * Keeps the ids that start with the location's prefix, in their original order. Null entries
	 * are dropped.
	 */
	private List<String> getIdsForContentLocation(List<String> allLocationIds, LocalContentLocation location) {
		List<String> result = new ArrayList<String>();
		for (String releaseId : allLocationIds) {
			if (releaseId != null && releaseId.startsWith(location.getIdPrefix())) {
				result.add(releaseId);
			}
		}
		return result;
	}
}
