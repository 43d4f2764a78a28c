/*
 * Drives the audiobook cloud features end to end under Robolectric against the replacement server.
 * Each test builds an AudioWorld with fresh singletons and a bound playback service, usually signs
 * the seeded account in and builds the default shelves, then runs the inventory sync through
 * sync() before it exercises download, delete or bookmark code. completeDownloads acts as the
 * system download manager, so download tests call it again and again inside a wait. tearDown
 * clears the process-wide singletons after each test, so the next test's application builds its
 * own.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import android.content.Context;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.NetworkTypeChangeEvent;

import stubs.server.ReplacementServer;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksContentDeleteTask;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.release.tasks.SaveBookmarkTask;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audiobook cloud (inventory sync, download, delete, bookmarks) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AudiobookCloudTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones too; without it Core, the database helper and the
        // cloud singletons would keep this test's application and data into the next test.
        AudioWorld.forgetSingletons();
    }

    /** runs the inventory sync as the overview's sync button does and returns what its listener heard */
    static List<String> sync() {
        // Events are recorded in arrival order, so the list's toString shows the sequence, e.g.
        // "[finish]" for a clean run or "[error login=true, finish]" when no account is signed in.
        final List<String> heard = new ArrayList<>();
        AudiobooksMetadataLoaderTask.run(true, new TaskListenerAdapter() {
            @Override
            public void onError(boolean loginError) {
                heard.add("error login=" + loginError);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        // Waits, up to 20 s, until "finish" is heard; an error reported before it stays ahead of
        // it in the list.
        AudioWorld.waitFor(() -> heard.contains("finish"));
        return heard;
    }

    @Test
    public void inventorySyncWritesReleasesAndTracksAndFillsTheDefaultShelves() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();

        // Exactly one event, "finish": any error callback would appear before it.
        assertEquals("[finish]", sync().toString());

        List<LocalBeanRelease> releases = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false);
        assertEquals(1, releases.size());
        LocalBeanRelease release = releases.get(0);
        assertEquals("Quiet Voices", release.getTitle());
        List<String> tracks = new ArrayList<>();
        for (LocalBeanTrack track : release.getTracks()) {
            tracks.add(track.getTrackNo() + ":" + track.getTitle());
        }
        // The seeded audiobook's two tracks, checked in the order getTracks returns them.
        assertEquals("[1:Chapter 1, 2:Chapter 2]", tracks.toString());
        Shelf audiobooks = Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK);
        // The sync places its items on the default audiobook shelf, which the test reads by that
        // shelf's id.
        assertEquals(2, world.db().getShelfItems(audiobooks.getId()).size());
        // Only the header's presence on the last inventory request is checked, not its value.
        assertTrue(world.server.lastRequest("GET", "/mesh/inventory/delta").headers.containsKey("x-audiobook-enabled"));
    }

    @Test
    public void syncWithoutAnAllAudioShelfFillsTheAudiobookShelfAndFinishes() throws Exception {
        AudioWorld world = new AudioWorld().signIn();
        // Only the audiobook shelf exists here, with no other default shelves; the sync must still
        // finish and fill this shelf, read back by its id "audiobooks".
        world.db().insertOrUpdateShelf(new Shelf("audiobooks", "Audiobooks", Shelf.ShelfType.DEFAULT_AUDIOBOOK,
                new ArrayList<ShelfItem>()));

        assertEquals("[finish]", sync().toString());
        assertEquals(2, world.db().getShelfItems("audiobooks").size());
    }

    /**
     * Plays the system DownloadManager's part: every request the app enqueued is fetched from its
     * URL (the replacement server) into its destination and marked successful.
     */
    static int completeDownloads(Context context, int done) throws Exception {
        // done is the number of requests already handled, so each call fetches only those enqueued
        // since the last call.
        DownloadManager system = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(system).getRequestCount();
        // Example: two requests enqueued and done 0 fetches ids 0 and 1 and returns 2; a later
        // call with done 2 does nothing until more are enqueued.
        for (long id = done; id < count; id++) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(id));
            File file = new File(request.getDestination().getPath());
            // The destination's folder may not exist yet, so it is created before the file is
            // opened.
            file.getParentFile().mkdirs();
            long size = 0;
            // The request's URI points at the replacement server, so a plain URL stream fetches
            // the track; size counts the bytes written.
            try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // The loop ends as soon as read returns 0 or -1.
                for (int n; (n = in.read(buf)) > 0; size += n) {
                    out.write(buf, 0, n);
                }
            }
            // Total size, bytes so far and the successful status together make the request look
            // complete to code that queries the download manager.
            request.setTotalSize(size);
            request.setBytesSoFar(size);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        return count;
    }

    @Test
    public void downloadFetchesEveryTrackOfTheAudiobookAndReportsTheProgress() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        // The listener may be called off the test thread, so the waiting lambda reads the list
        // under the same lock the progress callback writes under.
        final List<Float> progress = new ArrayList<>();
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        downloads.addListener(release.getIdWithoutPrefix(), new de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.Listener() {
            public String getReleaseId() { return null; }
            public void onTrackProgress(String releaseId, int trackNo, float p, long bytes) { }
            public void onReleaseProgress(String releaseId, float p, float previous) { synchronized (progress) { progress.add(p); } }
            public void onCancel() { }
            // -1 marks an error in the same list that holds progress values.
            public void onError() { progress.add(-1f); }
        });

        downloads.download(release, 2);
        final int[] completed = {0};
        // Each poll completes the requests enqueued since the last one and stops once a release
        // progress of exactly 1 is reported.
        AudioWorld.waitFor(() -> {
            completed[0] = completeDownloads(world.app, completed[0]);
            synchronized (progress) {
                return progress.contains(1f);
            }
        });

        // Two system requests were handled, one per track of the audiobook.
        assertEquals(2, completed[0]);
        assertTrue(world.server.lastRequest("GET", "/mesh/cloud/downloadinfo/multiple/") != null);
        // The release is read again from the database to see the local paths and file sizes the
        // download wrote.
        LocalBeanRelease stored = TolinoDbHelper.getInstance(world.app).selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        for (LocalBeanTrack track : stored.getTracks()) {
            File file = new File(track.getLocalPath());
            assertTrue(file.getPath(), file.getPath().contains("Audiobooks/Quiet Voices/"));
            // The file on disk must be as long as the size recorded for its track.
            assertEquals(track.getFileSize(), file.length());
        }
    }

    @Test
    public void cloudDeleteRemovesTheAudiobookFromTheAccountAndTheNextSyncFromTheDevice() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);

        final List<Object> finished = new ArrayList<>();
        // The task gets a one-element id list; the listener receives the ids it deleted.
        new AudiobooksContentDeleteTask(new ArrayList<>(Arrays.asList(release.getId())), new AsyncResultListener() {
            @Override
            public void onFinished(Object ids) {
                finished.add(ids);
            }
        }).execute();
        AudioWorld.waitFor(() -> !finished.isEmpty());

        // One callback, carrying the same id list, hence the nested brackets.
        assertEquals("[[" + release.getId() + "]]", finished.toString());
        assertTrue(world.server.lastRequest("POST", "/mesh/content/delete").body.contains("\"deliverableId\":\"dlv-audio\""));
        // The replacement server dropped the item from the seeded account, so the following sync
        // no longer lists it and removes the local release.
        assertFalse(world.server.seededAccount().items.containsKey("dlv-audio"));
        assertEquals("[finish]", sync().toString());
        assertTrue(world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, true).isEmpty());
    }

    @Test
    public void aSavedBookmarkIsPushedAndPulledBackOnAnEmptyDevice() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        LocalBeanTrack second = null;
        // Picks the track numbered 2; the bookmark is tied to it so the pulled bookmark can be
        // matched by track number.
        for (LocalBeanTrack track : release.getTracks()) {
            if (track.getTrackNo() == 2) {
                second = track;
            }
        }

        // A bookmark 42000 into the second track.
        new SaveBookmarkTask(new LocalReleaseBookmark(42000, release, second)).execute();
        // Each poll starts the BackendService for every start the app asked for, because the push
        // reaches the server only through that service.
        AudioWorld.waitFor(() -> {
            world.runBackendService();
            return world.server.lastRequest("PUT", "/mesh/synchronize") != null;
        });
        // The push names the audiobook's deliverable in its query.
        assertTrue(world.server.lastRequest("PUT", "/mesh/synchronize").query.contains("deliverableId=dlv-audio"));

        // the device forgets its bookmark; the bookmark sync of the next inventory sync brings it back
        world.db().getLocalReleaseBookmarkDao().delete(world.db().getBookmarksForRelease(release.getId()));
        // Asks for the account's bookmarks; the loop again runs the BackendService until a
        // bookmark for the release is back in the database.
        CommandFacade.getAudiobooksBookmarks(com.meldalio.tolino.authentication.client.TokenManager.getInstance());
        AudioWorld.waitFor(() -> {
            world.runBackendService();
            return !world.db().getBookmarksForRelease(release.getId()).isEmpty();
        });
        LocalReleaseBookmark pulled = world.db().getBookmarksForRelease(release.getId()).get(0);
        // The pulled bookmark keeps both the progress and the track of the pushed one.
        assertEquals(42000, pulled.getPlaybackProgress());
        assertEquals(2, pulled.getTrack().getTrackNo());
    }

    @Test
    public void syncWithoutAnAccountOrWithAFailingServerReportsTheErrorAndWritesNothing() {
        // No signIn here, so no account is on the device.
        AudioWorld world = new AudioWorld().defaultShelves();

        // no account on the device: a login error, and nothing is asked of the server
        assertEquals("[error login=true, finish]", sync().toString());
        // The login error is reported without any request reaching the server.
        assertTrue(world.server.requests().isEmpty());

        // the server fails the inventory: an error that is not a login error
        world.signIn();
        // Only the next inventory request fails, with status 500.
        world.server.failNext("/mesh/inventory/delta", 500);
        List<String> heard = sync();
        // The first event is an error that is not a login error, "finish" still follows, and no
        // release is written.
        assertEquals("error login=false", heard.get(0));
        assertTrue(heard.contains("finish"));
        assertTrue(world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, true).isEmpty());
    }

    @Test
    public void aDownloadWhoseInfoTheServerRefusesReportsAnError() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        final List<String> heard = new ArrayList<>();
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        downloads.addListener(release.getIdWithoutPrefix(), new de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.Listener() {
            public String getReleaseId() { return null; }
            public void onTrackProgress(String releaseId, int trackNo, float p, long bytes) { }
            public void onReleaseProgress(String releaseId, float p, float previous) { synchronized (heard) { heard.add("progress " + p); } }
            public void onCancel() { }
            public void onError() { synchronized (heard) { heard.add("error"); } }
        });

        // The next download-info request fails with 500, before any track is enqueued.
        world.server.failNext("/mesh/cloud/downloadinfo/", 500);
        downloads.download(release, 1);
        AudioWorld.waitFor(() -> {
            synchronized (heard) {
                return heard.contains("error");
            }
        });
        // After the error the release has no registered progress; the last argument is the delta
        // of the float comparison.
        assertEquals(de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.PROGRESS_NOT_REGISTERED, downloads.getProgressForRelease(release.getIdWithoutPrefix()), 0);
        // No request was ever handed to the system download manager.
        assertEquals(0, shadowOf((DownloadManager) world.app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void cancellingADownloadEndsItsProgressThread() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        // Holds the thread that delivers release progress, so the test can check that this thread
        // ends.
        final AtomicReference<Thread> reporter = new AtomicReference<>();
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        downloads.addListener(release.getIdWithoutPrefix(), new de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.Listener() {
            public String getReleaseId() { return null; }
            public void onTrackProgress(String releaseId, int trackNo, float p, long bytes) { }
            public void onReleaseProgress(String releaseId, float p, float previous) { reporter.set(Thread.currentThread()); }
            public void onCancel() { }
            public void onError() { }
        });

        // the first of the two tracks arrives, and the release's progress thread reports it
        downloads.download(release, 1);
        final int[] completed = {0};
        AudioWorld.waitFor(() -> {
            // The downloads are completed once; if the first call finds nothing enqueued yet,
            // completed stays 0 and the next poll tries again.
            if (completed[0] == 0) {
                completed[0] = completeDownloads(world.app, 0);
            }
            return reporter.get() != null;
        });
        // Cancelling must end the reporting thread, or the wait below fails after 20 s.
        downloads.cancel(release.getIdWithoutPrefix());
        AudioWorld.waitFor(() -> !reporter.get().isAlive());
    }

    @Test
    public void aSwitchToCellularStopsTheRunningAndTheQueuedDownloads() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        // six audiobooks: five downloads run at once, the sixth waits in the queue
        ReplacementServer.Item seeded = world.server.seededAccount().items.get("dlv-audio");
        // Five copies of the seeded item with ids and titles suffixed 2 to 6; the copies share the
        // seeded item's track list object.
        for (int i = 2; i <= 6; i++) {
            ReplacementServer.Item item = new ReplacementServer.Item();
            item.publicationId = seeded.publicationId + i;
            item.deliverableId = seeded.deliverableId + i;
            item.type = seeded.type;
            item.title = seeded.title + " " + i;
            item.firstName = seeded.firstName;
            item.lastName = seeded.lastName;
            item.publisher = seeded.publisher;
            item.format = seeded.format;
            item.issued = seeded.issued;
            item.purchased = seeded.purchased;
            item.resellerId = seeded.resellerId;
            item.resellerName = seeded.resellerName;
            item.coverName = seeded.coverName;
            item.cover = seeded.cover;
            item.tracks = seeded.tracks;
            item.modified = seeded.modified;
            world.server.seededAccount().items.put(item.deliverableId, item);
        }
        sync();
        List<LocalBeanRelease> releases = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false);
        // The sync turned the six items into six local releases.
        assertEquals(6, releases.size());
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        for (LocalBeanRelease release : releases) {
            downloads.download(release, 1);
        }

        // the change to cellular stops the running downloads and the queued one
        OttoBusManager.getBus().post(new NetworkTypeChangeEvent());
        // Every release, running or queued, must end with no registered progress; its title names
        // the failing release in the assertion message.
        for (LocalBeanRelease release : releases) {
            assertEquals(release.getTitle(), de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.PROGRESS_NOT_REGISTERED, downloads.getProgressForRelease(release.getIdWithoutPrefix()), 0);
        }
    }
}
