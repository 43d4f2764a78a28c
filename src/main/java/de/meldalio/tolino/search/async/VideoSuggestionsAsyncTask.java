/*
 * Loads every video from the external MediaStore video table, with no filter and the provider's
 * default order, into VideoSearchResult objects. The list is then passed to a
 * VideoSuggestionsSuccessCallback on the main thread.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.interfaces.QueryLocalVideos;
import de.meldalio.tolino.search.interfaces.VideoSuggestionsSuccessCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoSuggestionsAsyncTask extends AsyncTask<String, Void, List<VideoSearchResult>> {

    private VideoSuggestionsSuccessCallback listener;
    private Activity context;

	public VideoSuggestionsAsyncTask(VideoSuggestionsSuccessCallback listener, Activity context) {
		this.listener = listener;
        this.context = context;
	}

	@Override
	protected List<VideoSearchResult> doInBackground(String... params) {

        List<VideoSearchResult> videoSearchResults = new ArrayList<>();
        // No selection is given, so every row is returned; the params passed to execute are never
        // read.
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, QueryLocalVideos.PROJECTION, null, null, null);
        VideoSearchResult result;

        if (c != null && c.moveToFirst()) {

            do {
                // The thumbnail argument is null, so unlike the search task no per-row thumbnail
                // query runs.
                result = new VideoSearchResult(c.getInt(QueryLocalVideos._ID),c.getString(QueryLocalVideos.VIDEO_DISPLAY_NAME), c.getString(QueryLocalVideos.ARTIST_NAME), c.getString(QueryLocalVideos.VIDEO_TITLE), null, c.getString(QueryLocalVideos.CONTENT_PATH));
                videoSearchResults.add(result);

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }


        // Returns an empty list, never null, when the cursor is null or has no rows.
        return videoSearchResults;
	}

	@Override
	protected void onPostExecute(List<VideoSearchResult> videoSearchResults) {
		super.onPostExecute(videoSearchResults);

        listener.onSuccess(videoSearchResults);
	}
}
