/*
 * Reads albums, tracks and genres from the Android MediaStore audio tables through the
 * application's ContentResolver and maps the rows to LocalBean objects. Every id handed out is a
 * MediaStore row id with the MEDIA_STORE prefix added, and the methods that take ids strip that
 * prefix before binding them as selection arguments. An album read first builds a
 * track-id-to-genre map, then runs one track query per album row, so its cost grows with both
 * genres and albums. The column constants are positions in the projection arrays and must follow
 * their order.
 */
package de.meldalio.tolino.audio.common.mediastore;

import android.database.Cursor;
import android.provider.MediaStore;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class MediaStoreHelper {

	/**
	 * These are positions in ALBUM_PROJECTION, so reordering that array without updating these
	 * breaks every album read.
	 */
	private static final int ALBUM_ID = 0;

	private static final int ALBUM_COVER = 1;

	private static final int ALBUM = 2;

	private static final int ALBUM_SONGS_NUMBER = 3;

	private static final int ALBUM_FIRST_YEAR = 4;

	private static final int ALBUM_LAST_YEAR = 5;

	private static final int ALBUM_ARTIST_ID = 6;

	private static final int ALBUM_ARTIST_NAME = 7;

	private static final String RELEASE_WHERE = MediaStore.Audio.Albums._ID + "=?";

	private static final String[] ALBUM_PROJECTION = new String[] { MediaStore.Audio.Albums._ID,
			MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
			MediaStore.Audio.Albums.FIRST_YEAR, MediaStore.Audio.Albums.LAST_YEAR,
			MediaStore.Audio.Albums.ARTIST_ID, MediaStore.Audio.Albums.ARTIST };

	private static final int TRACK_ID = 0;

	private static final int TRACK_TITLE = 1;

	private static final int TRACK_DURATION = 2;

	private static final int TRACK_DATA = 3;

	private static final int TRACK_DATE_ADDED = 4;

	private static final int TRACK_NUMBER = 5;

	private static final String TRACK_WHERE = MediaStore.Audio.Media.ALBUM_ID + "=?";

	/**
	 * Reuses album indexes 6 and 7 because TRACK_PROJECTION also has ARTIST_ID and ARTIST at those
	 * positions, which lets readArtist serve both cursors.
	 */
	private static final int TRACK_ARTIST_ID = ALBUM_ARTIST_ID;

	private static final int TRACK_ARTIST_NAME = ALBUM_ARTIST_NAME;

	private static final int TRACK_ALBUM_ID = 8;

	private static final String[] TRACK_PROJECTION = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID };

	private static final int GENRE_ID = 0;

	private static final int GENRE_NAME = 1;

	private static final String[] GENRE_PROJECTION = new String[] { MediaStore.Audio.Genres._ID,
			MediaStore.Audio.Genres.NAME };

	private static String[] GENRE_TRACK_PROJECTION = new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID };

	private static final int GENRE_TRACK_ID = 0;

	/**
	 * The argument is an album row id without prefix, matched against Albums._ID. The result is
	 * the first release after sorting, or null when no album matches. Each call also runs the full
	 * genre scan inside readReleases.
	 */
	public static LocalBeanRelease getReleaseForID(String audioId) {

		String where = MediaStore.Audio.Albums._ID + "=?";
		String[] selectionArgs = new String[] { audioId };
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, where,
						selectionArgs, null);
		List<LocalBeanRelease> releases = readReleases(cursor);
		if (releases == null || releases.isEmpty())
			return null;
		return releases.get(0);
	}

	private static List<LocalBeanRelease> readReleases(Cursor cursor) {
		List<LocalBeanRelease> releases = new ArrayList<LocalBeanRelease>();
		// The TreeSet ordered by LocalReleaseComparator drops any row that compares equal to one
		// already added and keeps the first. The returned list follows the comparator's order, not
		// the cursor's.
		SortedSet<LocalBeanRelease> uniqueReleaseList = Collections
				.synchronizedSortedSet(new TreeSet<LocalBeanRelease>(new LocalReleaseComparator()));
		// Genres are read once per call and shared by the tracks of every album.
		Map<String, LocalBeanGenre> genres = getAllGenre();
		while (cursor.moveToNext()) {
			uniqueReleaseList.add(readRelease(cursor, genres));
		}
		// The cursor is closed here, so callers hand it over and must not use it afterwards.
		cursor.close();
		releases.addAll(uniqueReleaseList);
		return releases;
	}

	/**
	 * Gets the release ids of the given track ids, each release only once.
	 */
	public static List<String> getReleasesIdForTracks(List<String> trackIds) {
		StringBuilder whereIn = getQueryINConstruction(trackIds.size());
		String where = MediaStore.Audio.Media._ID + " IN " + whereIn.toString();
		String[] selectionArgs = new String[trackIds.size()];
		for (int index = 0; index < trackIds.size(); index++) {
			// String.replace removes every occurrence of the prefix, leaving the raw row id for
			// the IN clause.
			String idWithoutPrefix = trackIds.get(index).replace(LocalContentLocation.MEDIA_STORE.getIdPrefix(), "");
			selectionArgs[index] = idWithoutPrefix;
		}
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.ALBUM_ID },
						where, selectionArgs, null);
		List<String> releaseIds = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String releaseId = LocalContentLocation.MEDIA_STORE.getIdPrefix() + cursor.getString(0);
			// The contains check keeps each album id once, in first-seen order. For example,
			// tracks 5 and 9 that both belong to album 3 give a single entry for album 3.
			if (!releaseIds.contains(releaseId)) {
				releaseIds.add(releaseId);
			}
		}
		cursor.close();
		return releaseIds;
	}

	/**
	 * Gets the {@link LocalBeanRelease} of the given list of Album Titles
	 * 
	 * @param albumTitles
	 *            List of Album Titles
	 * @return List of {@link LocalBeanRelease}
	 */
	public static List<LocalBeanRelease> readReleases(List<String> albumTitles) {
		StringBuilder whereIn = getQueryINConstruction(albumTitles.size());
		String where = MediaStore.Audio.Albums.ALBUM + " IN " + whereIn.toString();
		// Titles are bound to the placeholders in list order and must match the ALBUM column
		// exactly.
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, where,
						albumTitles.toArray(new String[albumTitles.size()]), null);
		List<LocalBeanRelease> releases = readReleases(cursor);
		return releases;
	}

	/**
	 * @return the placeholder list "(?,?,...)" for a where-in statement.
	 */
	private static StringBuilder getQueryINConstruction(int numberOfElements) {
		StringBuilder whereIn = new StringBuilder();
		whereIn.append("(");
		whereIn.append("?");
		for (int index = 1; index < numberOfElements; index++) {
			whereIn.append(",?");
		}
		whereIn.append(")");
		return whereIn;
	}

	public static List<LocalBeanRelease> readReleasesAll() {
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, null, null, null);
		List<LocalBeanRelease> releases = readReleases(cursor);
		return releases;
	}

	private static LocalBeanRelease readRelease(Cursor cursor, Map<String, LocalBeanGenre> genres) {
		LocalBeanRelease release = new LocalBeanRelease();
		release.setContentLocationAsType(LocalContentLocation.MEDIA_STORE);
		release.setId(LocalContentLocation.MEDIA_STORE.getIdPrefix() + cursor.getString(ALBUM_ID));
		// ALBUM_ART is looked up by name, while the other columns use their fixed positions.
		release.setImageUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)));
		release.setTitle(cursor.getString(ALBUM));
		release.setType("Album");
		release.setNumberOfTracks(Integer.valueOf(cursor.getString(ALBUM_SONGS_NUMBER)));
		// Calendar.set changes only year, month and day, so both dates fall on 1 February of the
		// stored year with the current time of day. getTime returns a new Date, so reusing the
		// Calendar for the last year leaves the first date intact.
		Calendar calendar = Calendar.getInstance();
		calendar.set(cursor.getInt(ALBUM_FIRST_YEAR), Calendar.FEBRUARY, 1);
		release.setReleaseDateFirst(calendar.getTime());
		calendar.set(cursor.getInt(ALBUM_LAST_YEAR), Calendar.FEBRUARY, 1);
		release.setReleaseDateLast(calendar.getTime());
		release.setArtist(readArtist(cursor, ALBUM_ARTIST_ID, ALBUM_ARTIST_NAME));
		// Tracks are read before the purchase date and genre because both are derived from them.
		final List<LocalBeanTrack> tracks = readTracks(release, genres);
		release.setTracks(tracks);
		release.setPurchaseDate(getReleasePurchaseDate(tracks));
		setGenre(release, tracks);
		return release;
	}

	/**
	 * Takes the first non-empty track genre as release genre, falls back to an empty genre.
	 */
	private static void setGenre(LocalBeanRelease release, List<LocalBeanTrack> tracks) {
		if (tracks != null) {
			for (LocalBeanTrack item : tracks) {
				if (item != null && item.getGenre() != null && item.getGenre().getName() != null
						&& item.getGenre().getName().length() > 0) {
					release.setGenre(item.getGenre());
					break;
				}
			}
		}
		// Ensures the release genre is never null: it gets an empty name when no track supplied
		// one.
		if (release.getGenre() == null) {
			LocalBeanGenre genre = new LocalBeanGenre();
			genre.setName("");
			release.setGenre(genre);
		}
	}

	/**
	 * Returns the purchase date of the first track in cursor order that has one, otherwise the
	 * current time.
	 */
	private static Date getReleasePurchaseDate(List<LocalBeanTrack> tracks) {
		if (tracks != null) {
			for (LocalBeanTrack track : tracks) {
				if (track.getPurchaseDate() != null) {
					try {
						return track.getPurchaseDate();
					} catch (Exception exception) {
						return new Date();
					}
				}
			}
		}
		return new Date();
	}

	private static LocalBeanArtist readArtist(Cursor cursor, int idKey, int nameKey) {
		LocalBeanArtist artist = new LocalBeanArtist();
		String artistId = cursor.getString(idKey);
		// The artist name fills both name and appearsAs.
		String appearsAs = cursor.getString(nameKey);
		artist.setId(LocalContentLocation.MEDIA_STORE.getIdPrefix() + artistId);
		artist.setName(appearsAs);
		artist.setAppearsAs(appearsAs);
		return artist;
	}

	/**
	 * Tracks whose file no longer exists are skipped, so the list can be shorter than
	 * NUMBER_OF_SONGS.
	 */
	public static List<LocalBeanTrack> readTracks(LocalBeanRelease release, Map<String, LocalBeanGenre> genres) {
		// Selects only tracks whose ALBUM_ID equals the release id without prefix.
		String[] selectionArgs = new String[] { String.valueOf(release.getIdWithoutPrefix()) };
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, TRACK_WHERE, selectionArgs, null);
		List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();
		while (cursor.moveToNext()) {
			String dataColumn = cursor.getString(TRACK_DATA);
			File musicFile = new File(dataColumn);
			if (musicFile.exists()) {
				tracks.add(readTrack(cursor, release, genres));
			}
		}
		cursor.close();
		return tracks;
	}

	private static LocalBeanTrack readTrack(Cursor cursor, LocalBeanRelease release,
			Map<String, LocalBeanGenre> genres) {
		LocalBeanTrack track = new LocalBeanTrack();
		String id = cursor.getString(TRACK_ID);
		String title = cursor.getString(TRACK_TITLE);
		int trackNumber = cursor.getInt(TRACK_NUMBER);
		long duration = cursor.getLong(TRACK_DURATION);
		// DATE_ADDED is in seconds, so it is multiplied by 1000 for the millisecond Date
		// constructor. For example, 60 becomes 60000 ms.
		Date purchaseDate = new Date(cursor.getLong(TRACK_DATE_ADDED) * 1000L);
		String dataPath = cursor.getString(TRACK_DATA);
		track.setCloudId(LocalContentLocation.MEDIA_STORE.getIdPrefix() + id);
		track.setTitle(title);
		track.setRelease(release);
		track.setTrackNo(trackNumber);
		track.setDuration(duration);
		track.setPurchaseDate(purchaseDate);
		track.setDownloadInfoList(new ArrayList<>());
		track.setContentLocationAsType(LocalContentLocation.MEDIA_STORE);
		track.setLocalPath(dataPath);
		// Genres are keyed by the raw track id, which matches the AUDIO_ID keys from getAllGenre.
		// With a null map or no entry, the track gets an empty-named genre.
		LocalBeanGenre theGenre = null;
		if (genres != null)
			theGenre = genres.get(id);
		if (theGenre == null) {
			theGenre = new LocalBeanGenre();
			theGenre.setName("");
		}
		track.setGenre(theGenre);
		track.setArtist(readArtist(cursor, TRACK_ARTIST_ID, TRACK_ARTIST_NAME));
		return track;
	}

	/**
	 * Gets the genre for each track.
	 * 
	 * @return map of track id to genre
	 */
	public static Map<String, LocalBeanGenre> getAllGenre() {
		Map<String, LocalBeanGenre> files = new HashMap<String, LocalBeanGenre>();
		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GENRE_PROJECTION, null, null, null);
		// A null cursor yields an empty map, so every track then falls back to an empty genre.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LocalBeanGenre genre = new LocalBeanGenre();
				genre.setName(cursor.getString(GENRE_NAME));

				long id = cursor.getLong(GENRE_ID);
				Cursor members = TolinoApplication
						.getInstance()
						.getApplicationContext()
						.getContentResolver()
						.query(MediaStore.Audio.Genres.Members.getContentUri("external", id), GENRE_TRACK_PROJECTION,
								null, null, null);
				// Runs one members query per genre. A track listed under several genres keeps the
				// genre put last, and all tracks of one genre share the same LocalBeanGenre
				// object.
				while (members.moveToNext()) {
					files.put(members.getString(GENRE_TRACK_ID), genre);
				}
				members.close();
			}
			cursor.close();
		}
		return files;

	}

	/**
	 * Deletes the files from MediaStore
	 * 
	 * @param ids
	 */
	public static void deleteTracks(List<String> ids) {

		StringBuilder whereIn = getQueryINConstruction(ids.size());
		String where = MediaStore.Audio.Media._ID + " IN " + whereIn.toString();

		// Prefixes are stripped as in getReleasesIdForTracks, and every row whose _ID is in the
		// list is deleted through the ContentResolver.
		String[] selectionArgs = new String[ids.size()];
		for (int index = 0; index < ids.size(); index++) {
			String idWithoutPrefix = ids.get(index).replace(LocalContentLocation.MEDIA_STORE.getIdPrefix(), "");
			selectionArgs[index] = idWithoutPrefix;
		}

		TolinoApplication.getInstance().getApplicationContext().getContentResolver()
				.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
	}

	/**
	 * Querying MediaStore for TrackIds
	 *
	 * @return List of TrackIds
	 */
	public static List<String> selectTrackIdsFormMediaStore() {

		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID }, null,
						null, null);
		List<String> trackIds = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Collects every audio row id, prefixed, in cursor order.
			trackIds.add(LocalContentLocation.MEDIA_STORE.getIdPrefix() + cursor.getString(0));
		}
		cursor.close();

		return trackIds;
	}

	/**
	 * Querying MediaStore for the tracks at the given paths
	 *
	 * @param paths
	 *            paths to select
	 * @return List of LocalBeanTracks
	 */
	public static List<LocalBeanTrack> selectTrackFormMediaStorePaths(List<String> paths) {

		StringBuilder whereIn = getQueryINConstruction(paths.size());
		// Paths must match the DATA column exactly.
		String where = MediaStore.Audio.Media.DATA + " IN " + whereIn.toString();

		String[] selectionArgs = new String[paths.size()];
		for (int index = 0; index < paths.size(); index++) {
			selectionArgs[index] = paths.get(index);
		}

		Cursor cursor = TolinoApplication.getInstance().getApplicationContext().getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, where, selectionArgs, null);
		List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();
		while (cursor.moveToNext()) {
			String dataColumn = cursor.getString(TRACK_DATA);
			File musicFile = new File(dataColumn);
			if (musicFile.exists()) {
				// Each matching row calls getReleaseForID, which runs its own album, genre and
				// track queries. genres is null here, so every track gets an empty genre, and the
				// release is null when the album row is missing.
				tracks.add(readTrack(cursor, getReleaseForID(cursor.getString(TRACK_ALBUM_ID)), null));
			}
		}
		cursor.close();
		return tracks;
	}

	/**
	 * Querying MediaStore for ReleaseIds
	 *
	 * @return List of ReleaseIds
	 */
	public static List<String> selectReleseIdsFormMediaStore() {

		Cursor cursor = TolinoApplication
				.getInstance()
				.getApplicationContext()
				.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums._ID },
						null, null, null);
		List<String> releaseIds = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Collects every album row id, prefixed, in cursor order.
			releaseIds.add(LocalContentLocation.MEDIA_STORE.getIdPrefix() + cursor.getString(0));
		}
		cursor.close();

		return releaseIds;
	}

}
