/*
 * Searches local audio tracks for a term in the background and returns the matches, grouped by
 * result kind, to a MusicSearchListener. doInBackground queries the tracks join for rows whose
 * track title, release title or appearsAs contains the term and whose release is not deleted. It
 * builds an AudioSearchResult per row and collapses near-duplicate tracks through a sorted set.
 * searchInMusic then checks the term again, case-insensitively, against single fields to place
 * each track in artist, album, track, audiobook or speaker lists. isAlbumAdded keeps one entry per
 * release in the lists that group by release.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.AudioContract;
import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.model.LocalContentLocation;
import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.interfaces.MusicSearchListener;
import de.meldalio.tolino.search.interfaces.QueryMusicTracks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class MusicSearchAsyncTask extends AsyncTask<String, Void, Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>>> {

	private MusicSearchListener listener;
	private Activity context;

	public MusicSearchAsyncTask(MusicSearchListener listener, Activity context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> doInBackground(String... params) {
		List<AudioSearchResult> audioSearchResults = new ArrayList<>();
		// A row matched by this query ends up in a list only if one of the fields tested in
		// searchInMusic also contains the term. A row that matched only through appearsAs can fall
		// into no list at all.
		Cursor c = context.getContentResolver().query(AudioContract.Tracks.CONTENT_JOIN_URI,
				QueryMusicTracks.PROJECTION,
				"(tracks.title LIKE ? OR releases.title LIKE ? OR appearsAs LIKE ?) AND NOT releases.isDeleted",
				new String[] { "%" + params[0] + "%", "%" + params[0] + "%", "%" + params[0] + "%" }, null);
		// A null cursor or an empty result leaves the list empty, so every list in the returned
		// map is empty.
		if ((c != null) && c.moveToFirst()) {
			do {
				// The content type column must hold an exact ContentType constant name; Enum.valueOf
				// throws IllegalArgumentException for any other name and NullPointerException for null.
				AudioSearchResult result = new AudioSearchResult(c.getInt(QueryMusicTracks.TRACK_ID),
						c.getString(QueryMusicTracks.ALBUM_TITLE), c.getString(QueryMusicTracks.TRACK_TITLE),
						c.getString(QueryMusicTracks.ARTIST_NAME), c.getString(QueryMusicTracks.TRACK_IMAGE_URL),
						ContentType.valueOf(c.getString(QueryMusicTracks.CONTENT_TYPE)),
						c.getString(QueryMusicTracks.ALBUM_ID),
						LocalContentLocation.fromId(c.getInt(QueryMusicTracks.TRACK_CONTENT_LOCATION)));
				audioSearchResults.add(result);
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		/* creating tree sets to sort the elements */
		SortedSet<AudioSearchResult> uniqueTrackSet = Collections
				.synchronizedSortedSet(new TreeSet<>(new Comparator<AudioSearchResult>() {

					// Two tracks compare as equal when their artist names are equal and one title
					// equals or contains the other, and the TreeSet keeps only one of them. For
					// example, "Intro" and "Intro (Live)" by the same artist collapse to whichever
					// was added first. Because containment is not transitive, which tracks survive
					// depends on insertion order. A null track title makes compare throw
					// NullPointerException, as can a null artist name.
					@Override
					public int compare(AudioSearchResult lhs, AudioSearchResult rhs) {

						String lhsTrackName = lhs.getTrackTitle();
						String rhsTrackName = rhs.getTrackTitle();

						String lhsArtistName = lhs.getArtistName();
						String rhsArtistName = rhs.getArtistName();

						if ((lhsTrackName.equals(rhsTrackName) || lhsTrackName.contains(rhsTrackName)
								|| rhsTrackName.contains(lhsTrackName)) && lhsArtistName.equals(rhsArtistName)) {
							/* overlapping track titles by the same artist count as one track */
							return 0;
						}

						// For titles that do not overlap, ordering is by title. Equal titles with
						// different artists are ordered by artist, so two tracks titled "Home" by
						// B and A sort A first.
						if (lhsTrackName.equals(rhsTrackName)) {
							return lhsArtistName.compareTo(rhsArtistName);
						} else {
							return lhsTrackName.compareTo(rhsTrackName);
						}
					}
				}));

		ArrayList<AudioSearchResult> uniqueTracks = new ArrayList<>();
		// The list built from the set follows the comparator's order, so searchInMusic sees the
		// tracks sorted by title.
		uniqueTrackSet.addAll(audioSearchResults);

		/* adding filtered unique tracks */
		uniqueTracks.addAll(uniqueTrackSet);

		return searchInMusic(uniqueTracks, params[0]);
	}

	@Override
	protected void onPostExecute(Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> musicSearchResultTypeListMap) {
		super.onPostExecute(musicSearchResultTypeListMap);
		listener.onMusicSearchCompleted(musicSearchResultTypeListMap);
	}

	/**
	 * MUSIC tracks can enter up to three lists. ARTIST_RESULT and ALBUM_RESULT take the first
	 * track of each release id, and TRACK_RESULT takes every matching track. AUDIOBOOK tracks go
	 * to AUDIO_BOOK_RESULT, one per release, when the album title or artist name matches, and to
	 * SPEAKER_RESULT on each speaker match. Other content types are dropped, and SHELF_RESULT
	 * stays empty. All six keys are always present.
	 */
	private Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> searchInMusic(
			List<AudioSearchResult> tracks, String searchTerm) {
		Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> results = new HashMap<>();
		results.put(MusicSearchResultType.ARTIST_RESULT, new ArrayList<>());
		results.put(MusicSearchResultType.ALBUM_RESULT, new ArrayList<>());
		results.put(MusicSearchResultType.SHELF_RESULT, new ArrayList<>());
		results.put(MusicSearchResultType.TRACK_RESULT, new ArrayList<>());
		results.put(MusicSearchResultType.AUDIO_BOOK_RESULT, new ArrayList<>());
		results.put(MusicSearchResultType.SPEAKER_RESULT, new ArrayList<>());
		for (AudioSearchResult track : tracks) {

			ContentType contentType = track.getType();

			if (contentType.equals(ContentType.MUSIC)) {

				// For example, the term "beat" matches the artist "The Beatles". The first such
				// track of each release enters ARTIST_RESULT, and isAlbumAdded skips the later
				// tracks of that release.
				if (track.getArtistName() != null
						&& track.getArtistName().toLowerCase().contains(searchTerm.toLowerCase())) {
					List<SearchResult<AudioSearchResult>> items = results.get(MusicSearchResultType.ARTIST_RESULT);
					if (!items.contains(track) && !isAlbumAdded(track.getReleaseId(), items)) {
						SearchResult<AudioSearchResult> result = new SearchResult<>(track,
								MusicSearchResultType.ARTIST_RESULT, ContentType.MUSIC);
						results.get(MusicSearchResultType.ARTIST_RESULT).add(result);
					}
				}

				if (track.getAlbumTitle() != null
						&& track.getAlbumTitle().toLowerCase().contains(searchTerm.toLowerCase())) {
					List<SearchResult<AudioSearchResult>> items = results.get(MusicSearchResultType.ALBUM_RESULT);
					if (!items.contains(track) && !isAlbumAdded(track.getReleaseId(), items)) {
						SearchResult<AudioSearchResult> result = new SearchResult<>(track,
								MusicSearchResultType.ALBUM_RESULT, ContentType.MUSIC);
						results.get(MusicSearchResultType.ALBUM_RESULT).add(result);
					}
				}

				if (track.getTrackTitle() != null
						&& track.getTrackTitle().toLowerCase().contains(searchTerm.toLowerCase())) {
					SearchResult<AudioSearchResult> result;
					result = new SearchResult<>(track, MusicSearchResultType.TRACK_RESULT, ContentType.MUSIC);
					results.get(MusicSearchResultType.TRACK_RESULT).add(result);
				}

			} else if (contentType.equals(ContentType.AUDIOBOOK)) {

				if ((track.getAlbumTitle() != null && track.getAlbumTitle().toLowerCase()
						.contains(searchTerm.toLowerCase()))
						|| (track.getArtistName() != null && track.getArtistName().toLowerCase()
								.contains(searchTerm.toLowerCase()))) {
					List<SearchResult<AudioSearchResult>> items = results.get(MusicSearchResultType.AUDIO_BOOK_RESULT);
					if (!items.contains(track) && !isAlbumAdded(track.getReleaseId(), items)) {
						SearchResult<AudioSearchResult> result;
						result = new SearchResult<>(track, MusicSearchResultType.AUDIO_BOOK_RESULT,
								ContentType.AUDIOBOOK);
						results.get(MusicSearchResultType.AUDIO_BOOK_RESULT).add(result);
					}
				}

				if (track.getSpeakerName() != null
						&& track.getSpeakerName().toLowerCase().contains(searchTerm.toLowerCase())) {
					SearchResult<AudioSearchResult> result;
					result = new SearchResult<>(track, MusicSearchResultType.SPEAKER_RESULT, ContentType.AUDIOBOOK);
					results.get(MusicSearchResultType.SPEAKER_RESULT).add(result);
				}

			}

		}
		return results;
	}

	/**
	 * Scans the list in order, comparing release ids case-insensitively, and stops at the first
	 * match. A null albumId throws NullPointerException, while a null id on a stored item does not
	 * match. The check costs one pass over the list per call.
	 */
	private boolean isAlbumAdded(String albumId, List<SearchResult<AudioSearchResult>> items) {
		boolean found = false;

		for (SearchResult<AudioSearchResult> result : items) {
			AudioSearchResult item = result.getSearchResultItem();
			String id = item.getReleaseId();
			if (albumId.equalsIgnoreCase(id)) {
				found = true;
				break;
			}
		}

		return found;
	}
}
