/*
 * Fetches download info for every track of one release in a single request, saves each track's
 * updated record, and passes tracks that are not yet synced to the Android DownloadManager.
 * doInBackground_ walks the tracks and calls downloadTrack. downloadTrack builds a Request and
 * adds it to the DownloadWatcher queue, starting a watcher thread when none is alive. The watcher
 * enqueues one download at a time, polls its status and reports progress, success or failure
 * through the ProgressListener. cancel clears the listener and flags the watcher, which then
 * removes its active downloads from the DownloadManager and empties its queue.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Base64Coder;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.BOSHClient;
import de.meldalio.tolino.audio.cloud.audiobooks.BOSHModelConverter;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo.DownloadInfo;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple.DownloadInfoListItem;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple.DownloadInfoListResponse;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudiobooksDownloadTracksTask extends AudiobookBaseTask<Void> {


    // Member
    private String releaseId;
    private Collection<LocalBeanTrack> tracks;
    /**
     * Looked up once from the application context and shared by the task thread, which builds
     * requests, and the watcher thread, which enqueues, queries and removes them.
     */
    private DownloadManager downloadManager = (DownloadManager) TolinoApplication.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    private ProgressListener progressListener;
    private DownloadWatcher downloadWatcher;
    /**
     * Null until the first track needs downloading. A new thread is started only when this one is
     * null or no longer alive.
     */
    private Thread downloadWatcherThread = null;
    private TolinoDbHelper dbHelper;


    // Function
    public AudiobooksDownloadTracksTask(String releaseId, Collection<LocalBeanTrack> tracks) {
        // Always passes true for the base flag that the metadata loader fills from its
        // fromUserAction argument.
        super(true);
        this.releaseId = releaseId;
        this.tracks = tracks;
        this.dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
        // One watcher per task, so its queue and active-download map persist across all
        // downloadTrack calls.
        this.downloadWatcher = new DownloadWatcher();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected boolean doInBackground_(Void... params) {

        // Both ids sent to the server are the release id.
        final String publicationId = releaseId;
        final String deliverableId = releaseId;

        // Each id is encoded with Base64Coder.encodedUrlSave from the string's default-charset
        // bytes, so it can travel in a URL.
        final String encodedDeliverableId = new String(Base64Coder.encodedUrlSave(deliverableId.getBytes()));
        final String encodedPubId = new String(Base64Coder.encodedUrlSave(publicationId.getBytes()));

        /////// get download info for whole release ///////////////////////////////////////////////
        DownloadInfoListResponse response = null;
        try {
            // An IOException is only logged and leaves response null, so the else branch below
            // reports an error for every track.
            response = BOSHClient.get().loadDownloadInfoMultiple(authToken, encodedDeliverableId, encodedPubId, 1, tracks.size());
        } catch (IOException e) {
            Logger.e(e);
        }


        ////////// download sequ./////////////////////////////////////////////////////////////////
        if (response != null && response.downloadInfoResponse != null && response.downloadInfoResponse.downloadInfoList != null) {

            for (LocalBeanTrack track : tracks) {

                // Track numbers are 1-based and map to list positions, so track 3 reads element 2.
                final int index = track.getTrackNo() - 1;
                final List<DownloadInfoListItem> downloadInfoList = response.downloadInfoResponse.downloadInfoList;


                // A track whose position lies past the end of the returned list gets no callback
                // at all.
                if (index < downloadInfoList.size()) {

                    final DownloadInfo downloadInfo = downloadInfoList.get(index).downloadInfo;

                    if (downloadInfo != null) {

                        // Must run before the write and before downloadTrack, which reads the
                        // track's URL, local path and size.
                        BOSHModelConverter.updateTrackWithBOSHDownloadInfo(track, downloadInfo);

                        try {
                            dbHelper.writeTrack(track);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // A failed database write reports an error but does not stop
                            // processing, so the same track may still be downloaded and reported
                            // again.
                            reportError(track.getTrackNo());
                        }

                        if (!isCancelled()) {

                            // An already synced track is reported as fully done, with progress 1
                            // and its full file size, and is not downloaded.
                            if (track.isSynced()) {
                                reportProgress(track.getTrackNo(), 1, track.getFileSize());

                            } else {
                                downloadTrack(track);
                            }
                        }

                    } else {
                        reportError(track.getTrackNo());
                    }
                }
            }

        } else {
            for (LocalBeanTrack track : tracks) {
                reportError(track.getTrackNo());
            }
        }

        // Returns true even when every track failed; failures reach the caller only through
        // onError.
        return true;
    }

    /**
     * Queues one track unless its file already has the expected length. The watcher thread is
     * started when none is running; otherwise calls only add to its queue.
     */
    private void downloadTrack(LocalBeanTrack track) {


        if (!isCancelled()) {

            File file = new File(track.getLocalPath());

            if (file.exists()) {

                if (file.length() == track.getFileSize()) {
                    reportSuccess(track.getTrackNo(), track.getFileSize());
                    return;
                }

            } else {
                // For an existing file of the wrong length nothing is created here, and the
                // request below is queued anyway.
                file.getParentFile().mkdirs();
            }

            final Uri requestUrl = Uri.parse(track.getUrl());
            final Request request = new Request(requestUrl);

            request.setTitle(track.getRelease().getTitle() + " - " + track.getTitle());
            request.setDescription(track.getRelease().getTitle());
            // The download is hidden from the Downloads app and from notifications, so the
            // ProgressListener is the only progress channel.
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

            // path of the track relative to the public Audiobooks directory
            final String albumPath = Environment.getExternalStoragePublicDirectory("Audiobooks").toURI().relativize(new File(track.getLocalPath()).toURI()).getPath();
            // If the local path is the public Audiobooks directory followed by Author/Book/01.mp3,
            // albumPath is Author/Book/01.mp3, and the file lands at that path under the public
            // Audiobooks folder.
            request.setDestinationInExternalPublicDir("/Audiobooks", albumPath);

            downloadWatcher.add(request, track);

            // downloadTrack runs only on the task thread, so this check and start do not race
            // other callers. They do race the watcher, which may end just after finding the queue
            // empty.
            if (downloadWatcherThread == null || !downloadWatcherThread.isAlive()) {
                downloadWatcherThread = new Thread(downloadWatcher, "DownloadWatcher " + releaseId);
                downloadWatcherThread.start();
            }
        }
    }

    /**
     * The listener is cleared first so no callbacks arrive after cancel, even from the watcher's
     * current poll pass. Then the watcher is flagged, and the task itself is cancelled so
     * doInBackground_ stops handing out tracks.
     */
    public void cancel() {
        setProgressListener(null);
        downloadWatcher.removeAll();
        cancel(true);
    }

    private void reportProgress(int trackNo, float progress, long bytes) {
        // Reading the field once into a local keeps a concurrent cancel, which sets it to null,
        // from causing a null dereference between the check and the call. Reports are also dropped
        // once the task is cancelled.
        final ProgressListener listener = progressListener;
        if (listener != null && (!this.isCancelled())) {
            listener.onProgress(trackNo, progress, bytes);
        }
    }

    private void reportError(int trackNo) {
        final ProgressListener listener = progressListener;
        if (listener != null && (!this.isCancelled())) {
            listener.onError(trackNo);
        }
    }

    private void reportSuccess(int trackNo, long bytes) {
        final ProgressListener listener = progressListener;
        if (listener != null && (!this.isCancelled())) {
            listener.onFinished(trackNo, bytes);
        }
    }

    // Types
    public interface ProgressListener {
        /**
         * progress is a fraction from 0 to 1, and bytes is the amount received so far.
         */
        public void onProgress(int trackNo, float progress, long bytes);

        public void onFinished(int trackNo, long bytes);

        public void onError(int trackoNo);
    }

    private class DownloadWatcher implements Runnable {
        /**
         * Only one DownloadManager download is active per task; the rest wait in queuedDownloads.
         */
        private static final int MAX_DOWNLOADS = 1;
        /**
         * Milliseconds between status polls. The outer loop waits twice this long before taking
         * the next batch.
         */
        private static final long THROTTLE_WAIT_TIME = 1200;

        /**
         * Maps DownloadManager ids to their tracks for downloads that have been enqueued but have
         * not yet finished or failed.
         */
        private Map<Long, LocalBeanTrack> downloads = new HashMap<Long, LocalBeanTrack>();
        private List<Pair<Request, LocalBeanTrack>> queuedDownloads = new ArrayList<Pair<Request, LocalBeanTrack>>();

        /**
         * volatile so that the flag set by cancel on another thread is seen by the polling loop.
         */
        private volatile boolean cancelDownloads = false;


        public void add(Request request, LocalBeanTrack track) {
            synchronized (queuedDownloads) {
                queuedDownloads.add(new Pair<Request, LocalBeanTrack>(request, track));
            }
        }

        public void removeAll() {
            // Only sets the flag. The actual removal happens on the watcher thread after its
            // current poll pass.
            cancelDownloads = true;
        }

        private void removeDownloads() {
            synchronized (downloads) {
                for (Long downloadId : downloads.keySet()) {
                    downloadManager.remove(downloadId);
                }
                downloads.clear();
            }
        }

        @Override
        public void run() {

            // The thread ends once a batch finishes and the queue is empty. Later adds then need a
            // new thread, which downloadTrack starts.
            while (!queuedDownloads.isEmpty()) {

                Log.d(AudiobooksDownloadTracksTask.class.getSimpleName(), "running");

                synchronized (queuedDownloads) {
                    // Moves requests from the queue into DownloadManager until MAX_DOWNLOADS are
                    // active.
                    while (downloads.size() < MAX_DOWNLOADS && !queuedDownloads.isEmpty()) {
                        final Pair<Request, LocalBeanTrack> trackRequest = queuedDownloads.remove(0);

                        if (trackRequest != null) {
                            final long downloadId = downloadManager.enqueue(trackRequest.first);
                            downloads.put(downloadId, trackRequest.second);
                        }
                    }
                }

                // Polls the active downloads until they have all left the map or a cancel is
                // flagged.
                while (!downloads.isEmpty() && !cancelDownloads) {

                    // Finished ids are collected and removed after the keySet iteration, because
                    // removing during the iteration would throw ConcurrentModificationException.
                    final List<Long> downloadsToRemove = new ArrayList<Long>();

                    for (Iterator<Long> i = downloads.keySet().iterator(); i.hasNext(); ) {
                        final Long downloadId = i.next();

                        final LocalBeanTrack track = downloads.get(downloadId);
                        final int trackNo = track.getTrackNo();

                        final Query q = new Query();
                        q.setFilterById(downloadId);

                        final Cursor cursor = downloadManager.query(q);
                        if (cursor.moveToFirst()) {

                            // Byte counts are read as int, so they hold sizes only up to about 2
                            // GB.
                            final int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            final int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                            switch (status) {
                                // A failed download is reported as an error and deleted from
                                // DownloadManager. The track is not retried.
                                case DownloadManager.STATUS_FAILED: {

                                    reportError(trackNo);

                                    downloadsToRemove.add(downloadId);
                                    downloadManager.remove(downloadId);

                                    final String reason = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                                    Log.d(AudiobooksDownloadTracksTask.class.getSimpleName(),
                                            "!!!failed removed downloadId=" + downloadId
                                            + " reason=" + reason
                                            + "       bytesDownloaded=" + bytesDownloaded + " of " + bytesTotal);
                                }
                                break;

                                case DownloadManager.STATUS_RUNNING: {
                                    if (bytesTotal > 0) {
                                        // bytesTotal is non-positive while DownloadManager does
                                        // not yet know the size, hence the guard. Receiving
                                        // 3,000,000 of 12,000,000 bytes reports 0.25.
                                        final float progress = (float) bytesDownloaded / bytesTotal;
                                        reportProgress(trackNo, progress, bytesDownloaded);
                                    }
                                }
                                break;

                                case DownloadManager.STATUS_PAUSED: {

                                    if (bytesTotal > 0) {
                                        final float progress = (float) bytesDownloaded / bytesTotal;
                                        reportProgress(trackNo, progress, bytesDownloaded);
                                    }
                                }
                                break;

                                case DownloadManager.STATUS_SUCCESSFUL: {
                                    downloadsToRemove.add(downloadId);
                                    // Success reports the track's expected file size, not
                                    // bytesDownloaded.
                                    reportSuccess(trackNo, track.getFileSize());

                                    Log.d(AudiobooksDownloadTracksTask.class.getSimpleName(), "DownloadManager.STATUS_SUCCESSFUL"
                                            + " downloadId=" + downloadId
                                            + "bytesDownloaded=" + bytesDownloaded + " of " + bytesTotal);
                                }
                                break;

                            }
                        } else {

                            // When DownloadManager has no row for the id, the entry is dropped.
                            // Success is reported only if the track is marked synced; otherwise no
                            // callback is made.
                            downloadsToRemove.add(downloadId);

                            if (track.isSynced()) {
                                reportSuccess(trackNo, track.getFileSize());
                            }
                        }

                        cursor.close();
                    }

                    for (Iterator<Long> i = downloadsToRemove.iterator(); i.hasNext(); ) {
                        final Long downloadId = i.next();
                        downloads.remove(downloadId);
                    }

                    try {
                        Thread.sleep(THROTTLE_WAIT_TIME);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // On cancel, active downloads are deleted from DownloadManager and the queue is
                // emptied, so the outer loop ends.
                if (cancelDownloads) {
                    removeDownloads();
                    queuedDownloads.clear();
                    Log.d(AudiobooksDownloadTracksTask.class.getSimpleName(), "cancelDownloads");

                } else {
                    try {
                        // Pauses before the next batch is taken from the queue.
                        Thread.sleep(THROTTLE_WAIT_TIME * 2);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            Log.d(AudiobooksDownloadTracksTask.class.getSimpleName(), "exiting Run");
        }
    }
}
