/*
 * Runs a video search on a background thread and hands the grouped results to a listener on the
 * main thread. doInBackground queries the external MediaStore video table for rows whose title,
 * display name or artist contains the term. It builds one VideoSearchResult per row, looking up a
 * mini thumbnail path for each. searchInVideo then re-checks each item in memory and sorts it into
 * lists keyed by VideoSearchResultType, and onPostExecute passes that map to the
 * VideoSearchListener.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResultType;
import de.meldalio.tolino.search.interfaces.QueryLocalVideos;
import de.meldalio.tolino.search.interfaces.VideoSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSearchAsyncTask extends AsyncTask<String, Void, Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>>> {

    /**
     * Passed as the group id of every thumbnail request this task makes.
     */
    private static final long VIDEO_THUMBNAIL_REQUESTGROUP_ID = 7568565L;
    private VideoSearchListener listener;
    private Activity context;

    public VideoSearchAsyncTask(VideoSearchListener listener, Activity context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> doInBackground(String... params) {

        List<VideoSearchResult> videoSearchResults = new ArrayList<VideoSearchResult>();
        List<String> videoSearchResultsIds = new ArrayList<>();
        // params[0] must exist; calling execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here. The term is wrapped in % on both sides for a
        // substring LIKE and bound as a selection argument rather than concatenated into the SQL.
        // A % or _ typed by the user still acts as a LIKE wildcard.
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, QueryLocalVideos.PROJECTION, "title LIKE ? OR _display_name LIKE ? OR artist LIKE ?", new String[]{"%" + params[0] + "%", "%" + params[0] + "%", "%" + params[0] + "%"}, null);
        VideoSearchResult result;

        // The query may return null, and moveToFirst is false on an empty cursor; either way the
        // result list stays empty and searchInVideo returns empty lists.
        if (c != null && c.moveToFirst()) {

            do {
                // Each row triggers its own thumbnail generation and query, so the cost of the
                // search grows with the number of matching rows.
                result = new VideoSearchResult(c.getInt(QueryLocalVideos._ID), c.getString(QueryLocalVideos.VIDEO_DISPLAY_NAME), c.getString(QueryLocalVideos.ARTIST_NAME), c.getString(QueryLocalVideos.VIDEO_TITLE), getVideoSearchResultsThumbnailsForId(String.valueOf(c.getInt(QueryLocalVideos._ID))), c.getString(QueryLocalVideos.CONTENT_PATH));
                videoSearchResults.add(result);
                videoSearchResultsIds.add(String.valueOf(result.getId()));

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        // The SQL filter only narrows the rows; the final classification is decided by the Java
        // matching in searchInVideo, which may drop rows the LIKE query accepted.
        return searchInVideo(videoSearchResults, params[0]);
    }

    /**
     * Calls getThumbnail first so the mini thumbnail exists, and ignores the Bitmap it returns. It
     * then reads the file path from the thumbnails table. Returns the DATA column of the first
     * MINI_KIND row for that video id, or null if there is none.
     */
    private String getVideoSearchResultsThumbnailsForId(String id) {
        //create thumbnail
        MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(id), VIDEO_THUMBNAIL_REQUESTGROUP_ID, MediaStore.Video.Thumbnails.MINI_KIND, null);

        Cursor thumbCursor = null;
        try {
            String thumbUri;
            thumbCursor = context.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id + " AND " + MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND,
                    null,
                    null);

            if (thumbCursor.moveToFirst()) {
                int thumbColumn = thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                thumbUri = thumbCursor.getString(thumbColumn);

                return thumbUri;
            }
        }finally {
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }
       return null;
    }

    /**
     * Runs on the main thread after doInBackground, so the listener can touch views directly.
     */
    @Override
    protected void onPostExecute(Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> videoSearchResultTypeListMap) {
        super.onPostExecute(videoSearchResultTypeListMap);
        listener.onVideoSearchCompleted(videoSearchResultTypeListMap);
    }

    /**
     * Each item lands in at most one list, and the first matching check wins. The order is artist
     * (FILM_RESULT), director (DIRECTOR_RESULT), title (FILM_RESULT), then display name
     * (FILM_RESULT). For example, with the term "smith", artist "Smith" and title "Smith Story",
     * one FILM_RESULT comes from the artist check. Matching is a case-insensitive contains.
     */
    private Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> searchInVideo(List<VideoSearchResult> videos, String searchTerm) {
        Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> results = new HashMap<>();
        // All three keys are put up front, so results.get never returns null below and the
        // listener always receives each key with a list, possibly empty.
        results.put(VideoSearchResultType.FILM_RESULT, new ArrayList<SearchResult<VideoSearchResult>>());
        results.put(VideoSearchResultType.DIRECTOR_RESULT, new ArrayList<SearchResult<VideoSearchResult>>());
        results.put(VideoSearchResultType.TVSHOW_RESULT, new ArrayList<SearchResult<VideoSearchResult>>());

        SearchResult<VideoSearchResult> result;


        for (VideoSearchResult item : videos) {
            if (item.getArtistName() != null && item.getArtistName().toLowerCase().contains(searchTerm.toLowerCase())) {
                result = new SearchResult<>(item, VideoSearchResultType.FILM_RESULT, ContentType.VIDEO);
                results.get(VideoSearchResultType.FILM_RESULT).add(result);
            } else if (item.getDirector() != null && item.getDirector().toLowerCase().contains(searchTerm.toLowerCase())) {
                result = new SearchResult<>(item, VideoSearchResultType.DIRECTOR_RESULT, ContentType.VIDEO);
                results.get(VideoSearchResultType.DIRECTOR_RESULT).add(result);
            } else if (item.getVideoTitle() != null && item.getVideoTitle().replaceAll(" +", " ").toLowerCase().contains(searchTerm.toLowerCase())) {
                result = new SearchResult<>(item, VideoSearchResultType.FILM_RESULT, ContentType.VIDEO);
                results.get(VideoSearchResultType.FILM_RESULT).add(result);
            } else if (item.getVideoDisplayName() != null && item.getVideoDisplayName().replaceAll(" +", " ").toLowerCase().contains(searchTerm.toLowerCase())) {
                result = new SearchResult<>(item, VideoSearchResultType.FILM_RESULT, ContentType.VIDEO);
                results.get(VideoSearchResultType.FILM_RESULT).add(result);
            }
        }

        return results;
    }
}
