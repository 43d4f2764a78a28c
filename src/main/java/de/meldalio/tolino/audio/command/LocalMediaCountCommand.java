/*
 * Counts the videos in the external media store and reports the count to a callback.
 * queryVideoCount queries the content resolver, reads the cursor's row count and closes the
 * cursor. It then passes MediaType.VIDEO with that count to the callback on the calling thread.
 */
package de.meldalio.tolino.audio.command;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meldalio.commons.model.MediaType;

import de.meldalio.tolino.audio.shelf.listener.LocalMediaCountCallback;

public class LocalMediaCountCommand {
	/**
	 * Only the ID and data columns are requested, since just the number of rows is used.
	 */
	private static final String[] VIDEO_PROJECTION = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

	private final Context context;
	private final LocalMediaCountCallback mediaCountCallback;

	public LocalMediaCountCommand(Context context, LocalMediaCountCallback mediaCountCallback) {
		this.context = context;
		this.mediaCountCallback = mediaCountCallback;
	}

	private void notifyCompleted(final MediaType mediaType, final int mediaCount) {
		mediaCountCallback.onCommandCompleted(mediaType, mediaCount);
	}

	public void queryVideoCount() {
		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor videoCursor = context.getContentResolver().query(videoUri, VIDEO_PROJECTION, null, null, null);
		int result = videoCursor.getCount();
		videoCursor.close();
		notifyCompleted(MediaType.VIDEO, result);
	}
}
