/*
 * Loads every track whose title and appearsAs both lack the text <unknown> into a flat
 * AudioSearchResult list in the background. It then passes the list to the success callback on the
 * UI thread. No search term is read from the parameters, and no deduplication or grouping is
 * applied.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.AudioContract;
import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.model.LocalContentLocation;
import de.meldalio.tolino.search.interfaces.MusicSuggestionsSuccessCallback;
import de.meldalio.tolino.search.interfaces.QueryMusicTracks;

import java.util.ArrayList;
import java.util.List;

public class MusicSuggestionsAsyncTask extends AsyncTask<String, Void, List<AudioSearchResult>> {

	private MusicSuggestionsSuccessCallback listener;
	private Activity context;

	public MusicSuggestionsAsyncTask(MusicSuggestionsSuccessCallback listener, Activity context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected List<AudioSearchResult> doInBackground(String... params) {
		List<AudioSearchResult> audioSearchResults = new ArrayList<>();
		// Rows with a null title or a null appearsAs fail NOT LIKE and are left out. This query
		// has no isDeleted condition on releases.
		Cursor c = context.getContentResolver().query(AudioContract.Tracks.CONTENT_JOIN_URI,
				QueryMusicTracks.PROJECTION, "tracks.title NOT LIKE ? AND appearsAs NOT LIKE ?",
				new String[] { "%" + "<unknown>" + "%", "%" + "<unknown>" + "%" }, null);
		if ((c != null) && c.moveToFirst()) {
			do {
				// Every row is typed as MUSIC here, whereas the music search reads the type from
				// the content type column.
				AudioSearchResult result = new AudioSearchResult(c.getInt(QueryMusicTracks.TRACK_ID),
						c.getString(QueryMusicTracks.ALBUM_TITLE), c.getString(QueryMusicTracks.TRACK_TITLE),
						c.getString(QueryMusicTracks.ARTIST_NAME), c.getString(QueryMusicTracks.TRACK_IMAGE_URL),
						ContentType.MUSIC, c.getString(QueryMusicTracks.ALBUM_ID),
						LocalContentLocation.fromId(c.getInt(QueryMusicTracks.TRACK_CONTENT_LOCATION)));
				audioSearchResults.add(result);
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return audioSearchResults;
	}

	@Override
	protected void onPostExecute(List<AudioSearchResult> audioSearchResults) {
		super.onPostExecute(audioSearchResults);
		// The callback gets the list in cursor order, possibly empty.
		listener.onSuccess(audioSearchResults);
	}

}
