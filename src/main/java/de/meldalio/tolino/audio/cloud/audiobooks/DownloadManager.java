/*
 * Manages audiobook downloads, with one background task per release. download() reorders a
 * release's tracks to start at the chosen one and builds a state array: index 0 holds the release,
 * and each unsynced track gets a slot at its track number. It registers that array, then starts
 * the task, or queues it when five tasks are already running. The task reports to a
 * DownloadListener thread, which sums the track states about every 200 ms and pushes track and
 * release progress to that release's listeners. When the release reaches 1, the thread calls
 * cleanup, which drops the release and starts queued tasks. tasksExecuting and tasksPending are
 * touched only while holding the tasksPending lock.
 */
package de.meldalio.tolino.audio.cloud.audiobooks;

import android.os.AsyncTask;
import android.util.Pair;

import com.meldalio.commons.controller.OttoBusManager;
import com.squareup.otto.Subscribe;
import com.meldalio.commons.events.NetworkTypeChangeEvent;
import com.meldalio.commons.logger.Logger;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksDownloadTracksTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.player.AudioPlaybackController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    private static DownloadManager INSTANCE;
    /**
     * A track counts as ready to play once its state reports at least 10 * 1024 = 10240 downloaded
     * bytes.
     */
    private static final int MINIMUM_BYTES_TO_PLAY_MP3 = 10 * 1024;
    /**
     * This is the cap on running tasks; further downloads wait in tasksPending in the order
     * download() was called.
     */
    private static final int MAX_NUMBER_TASKS = 5;

    /**
     * These are sentinels outside the real progress range of 0 to 1: -1 means registered with no
     * progress yet, and -2 is returned when no state exists.
     */
    public static final int PROGRESS_ENQUEUED = -1;
    public static final int PROGRESS_NOT_REGISTERED = -2;

    /**
     * This is the target recorded by setTrackToPlayWhenReady; DownloadListener.onProgress clears
     * it after starting playback once.
     */
    private String releaseToPlayWhenReady;

    private int trackNoToPlayWhenReady = -1;

    /**
     * Maps each release id to its state array: index 0 is the release state holding the task,
     * index n is track n, and tracks already synced stay null.
     */
    private Map<String, DownloadState[]> downloadRegistry = new ConcurrentHashMap<>();
    private Map<String, List<Listener>> listenerMap = new ConcurrentHashMap<>();
    /**
     * This is a plain HashMap, so every access happens inside synchronized (tasksPending).
     */
    private Map<String, AudiobooksDownloadTracksTask> tasksExecuting = new HashMap<>();
    private List<Pair<String, AudiobooksDownloadTracksTask>> tasksPending = new ArrayList<>();

    /**
     * The one instance listens on the bus for as long as the process lives: the shelf and detail
     * screens that show its downloads overlap while one replaces the other.
     */
    private DownloadManager() {
        // Registering here lets handleNetworkTypeChangeToCellular receive network type events.
        OttoBusManager.getBus().register(this);
    }

    public static DownloadManager get() {
        if (INSTANCE==null) {
            INSTANCE = new DownloadManager();
        }
        return INSTANCE;
    }

    /**
     * Duplicates are kept, so adding the same listener twice makes it receive each event twice.
     */
    public void addListener(String releaseId, Listener listener) {
        List<Listener> listeners = getListenersForReleaseId(releaseId);
        listeners.add(listener);
    }

    /**
     * Creates and stores an empty list on first use, so callers never see null. The copy-on-write
     * list lets listeners be added or removed while a notify loop is iterating.
     */
    private List<Listener> getListenersForReleaseId(String releaseId) {
        List<Listener> listeners = listenerMap.get(releaseId);
        if (listeners==null) {
            listeners = new CopyOnWriteArrayList<>();
            listenerMap.put(releaseId,listeners);
        }
        return listeners;
    }

    /**
     * A null listener drops every listener of the release. Otherwise the entry is removed once its
     * list is empty, which also discards the empty list just created for an unknown id.
     */
    public void removeListener(String releaseId, Listener listener) {
        List<Listener> listeners = getListenersForReleaseId(releaseId);

        if (listener!=null) {
            listeners.remove(listener);
        } 
        if (listeners.isEmpty() || listener==null) {
            listenerMap.remove(releaseId);
        }
    }

    /**
     * Expects trackNo to be 1-based and every track number to lie between 1 and the track count,
     * because those numbers index the state array.
     */
    public void download(LocalBeanRelease release, int trackNo) {
        List<LocalBeanTrack> tracks = new ArrayList<>(release.getTracks());
        // Rotating by size - (trackNo - 1) moves the chosen track to the front. For example, with
        // 5 tracks and trackNo 3 the distance is 3, index 2 moves to (2 + 3) mod 5 = 0, and the
        // order becomes 3, 4, 5, 1, 2.
        Collections.rotate(tracks,tracks.size()-(trackNo-1));
        final String releaseId = release.getIdWithoutPrefix();
        AudiobooksDownloadTracksTask task = new AudiobooksDownloadTracksTask(releaseId,tracks);
        task.addListener(new TaskListenerAdapter() {
            @Override
            public void onError(boolean loginError) {
                notifyError(releaseId);
                cleanup(releaseId);
            }
        });
        // Index 0 is reserved for the whole release, so the array holds one more slot than there
        // are tracks.
        DownloadState[] downloadStates = new DownloadState[tracks.size() + 1];
        int downloadingTracksCount = 0;
        for (int i=1;i<=tracks.size();i++) {
            // Only unsynced tracks get a state and count toward the release average; synced tracks
            // keep a null slot.
            if (!tracks.get(i-1).isSynced()) {
                downloadStates[tracks.get(i-1).getTrackNo()] = new DownloadState(PROGRESS_ENQUEUED);
                downloadingTracksCount++;
            }
        }
        DownloadState releaseDownloadState = new DownloadState(PROGRESS_ENQUEUED,downloadingTracksCount,task);
        downloadStates[0] = releaseDownloadState;
        // A repeated download of the same release cancels the earlier task before its state array
        // is replaced.
        if (downloadRegistry.containsKey(releaseId)) {
            DownloadState state = downloadRegistry.get(releaseId)[0];
            state.task.cancel();
        }
        downloadRegistry.put(releaseId,downloadStates);
        task.setProgressListener(new DownloadListener(release));
        synchronized (tasksPending) {
            // A free slot starts the task at once on the shared thread pool; otherwise the task
            // waits until cleanup frees a slot.
            if (tasksExecuting.size() < MAX_NUMBER_TASKS) {
                tasksExecuting.put(releaseId, task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                tasksPending.add(new Pair<>(releaseId,task));
            }
        }
    }

    public void setTrackToPlayWhenReady(LocalBeanRelease release, int trackNo) {
        releaseToPlayWhenReady = release.getIdWithoutPrefix();
        trackNoToPlayWhenReady = trackNo;
    }

    public boolean isTrackReadyToPlay(String releaseId, int trackNo) {
        // Synced or unknown tracks have no state, so they return false here.
        DownloadState state = getDownloadState(releaseId, trackNo);
        return state!=null && state.bytes >= MINIMUM_BYTES_TO_PLAY_MP3;
    }

    /**
     * Does nothing for releases that are not registered. The order matters: listeners are told
     * before cleanup removes them, and cleanup frees the slot and may start queued tasks.
     */
    public void cancel(String releaseId) {
        if (downloadRegistry.containsKey(releaseId)) {
            Logger.d("Cancelling " + releaseId);
            DownloadState state = downloadRegistry.get(releaseId)[0];
            state.task.cancel();
            notifyCancel(releaseId);
            cleanup(releaseId);
            // Pair.equals compares both fields, so only the queue entry with this id and this
            // exact task is removed.
            Pair<String,AudiobooksDownloadTracksTask> pendingTask = new Pair<>(releaseId,state.task);
            synchronized (tasksPending) {
                tasksPending.remove(pendingTask);
            }
        }
    }

    public double getProgressForRelease(String releaseId) {
        DownloadState state = getDownloadState(releaseId, 0);
        double progress;
        if (state!=null) {
            // The lock is the one DownloadListener holds while it recomputes the release progress,
            // so this read never sees a half-finished update.
            synchronized (state) {
                progress = state.progress;
            }
        } else {
            progress = PROGRESS_NOT_REGISTERED;
        }
        return progress;
    }

    public double getProgressForTrack(String releaseId, int trackNo) {
        DownloadState state = getDownloadState(releaseId, trackNo);
        return state != null ? state.progress : PROGRESS_NOT_REGISTERED;
    }

    /**
     * Index 0 returns the release state; trackNo must lie within the array, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private DownloadState getDownloadState(String releaseId, int trackNo) {
        DownloadState[] states = downloadRegistry.get(releaseId);
        return states != null ? states[trackNo] : null;
    }

    private void notifyReleaseProgress(String releaseId, float progress, float previousProgress) {
        List<Listener> listeners = listenerMap.get(releaseId);
        if (listeners!=null) {
            for (Listener listener : listeners) {
                // Each Throwable is swallowed so that one failing listener does not keep the rest
                // from being notified; the other notify methods do the same.
                try {
                    listener.onReleaseProgress(releaseId, progress, previousProgress);
                } catch (Throwable e) {}
            }
        }
    }

    private void notifyTrackProgress(String releaseId, int trackNo, float progress, long bytes) {
        List<Listener> listeners = listenerMap.get(releaseId);
        if (listeners!=null) {
            for (Listener listener : listeners) {
                try {
                    listener.onTrackProgress(releaseId, trackNo, progress, bytes);
                } catch (Throwable e) {}
            }
        }
    }

    private void notifyCancel(String releaseId) {
        List<Listener> listeners = listenerMap.get(releaseId);
        if (listeners!=null) {
            for (Listener listener : listeners) {
                try {
                    listener.onCancel();
                } catch (Throwable e) {}
            }
        }
    }

    private void notifyError(String releaseId) {
        List<Listener> listeners = listenerMap.get(releaseId);
        if (listeners!=null) {
            for (Listener listener : listeners) {
                try {
                    listener.onError();
                } catch (Throwable e) {}
            }
        }
    }

    /**
     * Removes the release, frees its running slot, then starts queued tasks until five run or the
     * queue is empty. Queued entries for the same release id are dropped without starting. For
     * example, with four running and a queue of [A, B], A starts and B waits.
     */
    private void cleanup(String releaseId) {
        downloadRegistry.remove(releaseId);
        listenerMap.remove(releaseId);
        synchronized (tasksPending) {
            tasksExecuting.remove(releaseId);
            while (tasksExecuting.size() < MAX_NUMBER_TASKS) {
                if (tasksPending.isEmpty()) {
                    break;
                }
                Pair<String, AudiobooksDownloadTracksTask> pendingTask = tasksPending.remove(0);
                if (!pendingTask.first.equals(releaseId)) {
                    tasksExecuting.put(pendingTask.first, pendingTask.second);
                    pendingTask.second.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }
        }
    }

    @Subscribe 
    public void handleNetworkTypeChangeToCellular(NetworkTypeChangeEvent event) {
        // cancel() removes entries from tasksExecuting, so iterate over a copy of the keys.
        // Queued releases come first, so the cleanup of a running one starts none of them.
        List<String> releaseIds = new ArrayList<>();
        synchronized (tasksPending) {
            for (Pair<String, AudiobooksDownloadTracksTask> pendingTask : tasksPending) {
                releaseIds.add(pendingTask.first);
            }
            releaseIds.addAll(tasksExecuting.keySet());
        }
        for (String releaseId : releaseIds) {
            cancel(releaseId);
        }
    }

    /**
     * Per-track entries use bytes and progress; the release entry at index 0 uses progress, the
     * number of unsynced tracks and the task.
     */
    private class DownloadState {
        long bytes;
        float progress;
        int downloadingTrackCount;
        AudiobooksDownloadTracksTask task;

        private DownloadState(float progress) {
            this(progress, 0, null);
        }

        private DownloadState(float progress, int downloadingTrackCount, AudiobooksDownloadTracksTask task) {
            this.progress = progress;
            this.downloadingTrackCount = downloadingTrackCount;
            this.task = task;
        }

        @Override
        public String toString() {
            return Double.toString(progress);
        }
    }

    public interface Listener {
        String getReleaseId();
        void onTrackProgress(String releaseId, int trackNo, float progress, long bytes);
        void onReleaseProgress(String releaseId, float progress, float previousProgress);
        void onCancel();
        void onError();
    }

    /**
     * Acts as the task's progress callback and as a polling thread. Callbacks only store numbers,
     * and the thread turns them into listener events at most about every 200 ms.
     */
    public class DownloadListener 
            extends Thread
            implements AudiobooksDownloadTracksTask.ProgressListener {

        private static final long THROTTLE_WAIT_TIME = 200;

        private LocalBeanRelease release;
        private boolean stop;

        public DownloadListener(LocalBeanRelease release) {
            this.release = release;
            stop = false;
        }

        @Override
        public void run() {
            String releaseId = release.getIdWithoutPrefix();
            float lastReporterProgress = 0;
            while (!stop) {
                try {
                    // An interrupt is only logged; the loop keeps polling.
                    Thread.sleep(THROTTLE_WAIT_TIME);
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
                DownloadState [] downloadStates = downloadRegistry.get(releaseId);
                if (downloadStates != null) {
                    DownloadState releaseState = downloadStates[0];
                    // This is the same lock onProgress takes, so each track's progress and bytes
                    // are read as a pair.
                    synchronized (releaseState) {
                        float totalProgress = 0;
                        for (int i=1;i<downloadStates.length;i++) {
                            DownloadState trackState = downloadStates[i];
                            if (trackState!=null) {
                                notifyTrackProgress(releaseId,i,trackState.progress,trackState.bytes);
                                // Enqueued tracks at -1 count as 0, so they cannot pull the sum
                                // down.
                                totalProgress += trackState.progress > 0 ? trackState.progress : 0;
                            }
                        }
                        // Averages over unsynced tracks only. For example, progress values 1, 0.5,
                        // -1 and 0 give 1.5 / 4 = 0.375. With no unsynced tracks, 0f / 0 is NaN,
                        // the comparison below fails, and progress becomes 1.
                        totalProgress = totalProgress / releaseState.downloadingTrackCount;
                        releaseState.progress = (totalProgress < 1) ? totalProgress : 1;
                    }
                    // A release update is sent only after a rise of more than 0.01 since the last
                    // report, which limits the event rate for large releases.
                    if (releaseState.progress > lastReporterProgress + 0.01 && releaseState.downloadingTrackCount > 0) {
                        notifyReleaseProgress(releaseId, releaseState.progress, lastReporterProgress);
                        lastReporterProgress = releaseState.progress;
                    }
                    if (releaseState.progress >= 1) {
                        stop = true;
                    }
                } else {
                    // Already cleaned up by cancel or by the task's error handler.
                    return;
                }
            }
            // Reached only after the release hits 1, so a finished download frees its slot and
            // drops its listeners here.
            cleanup(releaseId);
        }
 
        @Override
        public void onProgress(int trackNo, float progress, long bytes) {
            // The polling thread starts with the first callback, so releases that never report
            // progress never start it.
            if (getState()==State.NEW) {
                start();
            }
            String releaseId = release.getIdWithoutPrefix();

            // We get the release state
            DownloadState releaseState = getDownloadState(releaseId, 0);
            
            if (releaseState!=null) {
                // Holding the release lock keeps the run loop from averaging a track whose
                // progress and bytes are only partly written.
                synchronized (releaseState) {
                    // We get the track state
                    DownloadState trackState = getDownloadState(releaseId, trackNo);
                    if (trackState!=null) {
                        // We update it with the progress received
                        trackState.progress = progress;
                        trackState.bytes = bytes;
                    }
                }
            }
            // We check if there is a track that should start playing when ready, 
            // and if there is, we check if it is ready to play
            if (releaseToPlayWhenReady!=null && trackNoToPlayWhenReady > -1 && 
                    isTrackReadyToPlay(releaseToPlayWhenReady, trackNoToPlayWhenReady)) {
                releaseToPlayWhenReady = null;
                trackNoToPlayWhenReady = -1;
                // This check runs for callbacks from any release, because the target can belong to
                // another release. Clearing the target first makes playback start only once.
                AudioPlaybackController.getPlayer().play();
            }
        }

        @Override
        public void onError(int trackNo) {
            DownloadState state = getDownloadState(release.getIdWithoutPrefix(), trackNo);
            // A failed track is marked complete with 0 bytes so the release average can still
            // reach 1 and the polling thread can stop. The progress < 1 check prevents handling it
            // twice.
            if (state!=null && state.progress < 1) {
                state.progress = 1;
                onProgress(trackNo, 1, 0);
            }
            Logger.d("Error downloading " + release.getTitle() + " " + trackNo);
        }

        @Override
        public void onFinished(int trackNo, long fileSize) {
            DownloadState state = getDownloadState(release.getIdWithoutPrefix(), trackNo);
            // Forces the track to 1 with the final file size, so that the last report counts it as
            // fully done.
            if (state!=null && state.progress < 1) {
                state.progress = 1;
                onProgress(trackNo, 1, fileSize);
            }
            Logger.d("Finished downloading " + release.getTitle() + " " + trackNo);
        }
    }
}
