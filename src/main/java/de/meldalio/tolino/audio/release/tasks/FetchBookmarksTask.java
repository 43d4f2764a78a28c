/*
 * Reads the saved bookmark for a release and track from the local database off the main thread. It
 * then passes the result to an optional listener on the main thread. The caller constructs the
 * task, sets the listener and then executes it.
 */
package de.meldalio.tolino.audio.release.tasks;

import android.os.AsyncTask;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;

public class FetchBookmarksTask extends AsyncTask<Void, Void, LocalReleaseBookmark> {
    private String releaseId;
    private String trackId;
    private AsyncResultListener asyncResultListener = null;
    private LocalReleaseBookmark releaseBookmark = null;

    public FetchBookmarksTask(String releaseId, String trackId) {
        this.releaseId = releaseId;
        this.trackId = trackId;
    }

    public void setOnResultListener(AsyncResultListener asyncResultListener) {
        this.asyncResultListener = asyncResultListener;
    }

    @Override
    protected LocalReleaseBookmark doInBackground(Void... v) {
        TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
        // The result may be null when no bookmark exists, and the listener then receives null;
        // BookmarkFetchListener treats that as progress 0.
        releaseBookmark = dbHelper.selectBookmarkByReleaseId(releaseId, trackId);
        return releaseBookmark;
    }

    @Override
    protected void onPostExecute(LocalReleaseBookmark releaseBookmark) {
        // Without a listener, the result is dropped.
        if (asyncResultListener != null) {
            asyncResultListener.onFinished(releaseBookmark);
        }
    }
}
