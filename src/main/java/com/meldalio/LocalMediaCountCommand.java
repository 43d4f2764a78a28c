package com.meldalio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meldalio.commons.interfaces.LocalMediaCountCallback;
import com.meldalio.commons.model.MediaType;

/**
 * Fetches from the local store the count of the media files available for a specific {@link com.meldalio.commons.model.MediaType media type}.
 * Currently, only video media type is supported.
 * Results can be retrieved trough {@link com.meldalio.commons.interfaces.LocalMediaCountCallback callback}.
 *
 */
public class LocalMediaCountCommand
{
    private final Context context;
    private final LocalMediaCountCallback mediaCountCallback;

    /**
     * Only _ID and DATA are projected because the row count is all that is read.
     */
    private static final String[] VIDEO_PROJECTION = {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA
    };

    /**
     * Constructor.
     *
     * @param context any application context
     * @param mediaCountCallback The callback used to notify the result of the command.
     */
    public LocalMediaCountCommand(Context context, LocalMediaCountCallback mediaCountCallback) {
        this.context = context;
        this.mediaCountCallback = mediaCountCallback;
    }

    private void notifyCompleted(MediaType mediaType, int numberOfMediaFiles) {
        mediaCountCallback.onCommandCompleted(mediaType, numberOfMediaFiles);
    }

    /**
     * Runs on the caller's thread: the query blocks until the provider answers, and the callback
     * fires before this returns.
     */
    public void queryVideoCount() {
        ContentResolver cr = context.getContentResolver();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = cr.query(videoUri, VIDEO_PROJECTION, null, null, null);
        int mediaFilesCount = 0;
        // A null cursor is reported as a count of 0, so the callback is always invoked exactly
        // once.
        if(cur != null) {
            mediaFilesCount = cur.getCount();
            cur.close();
        }
        notifyCompleted(MediaType.VIDEO, mediaFilesCount);
    }

}
