/*
 * Narrows a list of release ids to those whose releases are stored in the media store, then hands
 * the list to the listener. The list passed in is modified in place, and that same object is
 * reported back. Ids with no matching release in the database stay in the list.
 */
package de.meldalio.tolino.audio.release.tasks;

import android.os.AsyncTask;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;
import de.meldalio.tolino.search.business.model.LocalContentLocation;

import java.util.List;

public class FilterReleaseIdsTask extends AsyncTask<Void, Void, Void> {
	private List<String> releaseIds;
	private AsyncResultListener asyncResultListener;

	public FilterReleaseIdsTask(AsyncResultListener asyncResultListener, List<String> releaseIds) {
		this.releaseIds = releaseIds;
		this.asyncResultListener = asyncResultListener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		List<LocalBeanRelease> releases = dbHelper.selectReleasesByIdsIn(releaseIds, null, -1, -1, false);

		for (LocalBeanRelease release : releases) {
			// Content locations are compared as numeric ids.
			if(release.getContentLocation() != LocalContentLocation.MEDIA_STORE.getId()) {
				// remove(Object) drops only the first matching entry, so duplicate ids leave later
				// copies behind; the list must also support removal.
				releaseIds.remove(release.getId());
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		if (asyncResultListener != null) {
			// The list delivered here is the caller's own list after the removals, for example [a,
			// b] with a stored elsewhere becomes [b].
			asyncResultListener.onFinished(releaseIds);
		}
	}
}
