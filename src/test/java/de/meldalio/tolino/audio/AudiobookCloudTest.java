package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldalio.commons.model.Shelf;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A12-A15: the audiobook cloud (inventory sync, download, delete, bookmarks) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AudiobookCloudTest {

    @After
    public void tearDown() {
        AudioWorld.forgetSingletons();
    }

    /** runs the inventory sync as the overview's sync button does and returns what its listener heard */
    static List<String> sync() {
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
        AudioWorld.waitFor(() -> heard.contains("finish"));
        return heard;
    }

    @Test
    public void inventorySyncWritesReleasesAndTracksAndFillsTheDefaultShelves() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();

        assertEquals("[finish]", sync().toString());

        List<LocalBeanRelease> releases = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false);
        assertEquals(1, releases.size());
        LocalBeanRelease release = releases.get(0);
        assertEquals("Quiet Voices", release.getTitle());
        List<String> tracks = new ArrayList<>();
        for (LocalBeanTrack track : release.getTracks()) {
            tracks.add(track.getTrackNo() + ":" + track.getTitle());
        }
        assertEquals("[1:Chapter 1, 2:Chapter 2]", tracks.toString());
        Shelf audiobooks = Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK);
        assertEquals(2, world.db().getShelfItems(audiobooks.getId()).size());
        assertTrue(world.server.lastRequest("GET", "/mesh/inventory/delta").headers.containsKey("x-audiobook-enabled"));
    }

    /**
     * Plays the system DownloadManager's part: every request the app enqueued is fetched from its
     * URL (the replacement server) into its destination and marked successful.
     */
    static int completeDownloads(Context context, int done) throws Exception {
        DownloadManager system = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(system).getRequestCount();
        for (long id = done; id < count; id++) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(id));
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; size += n) {
                    out.write(buf, 0, n);
                }
            }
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
        final List<Float> progress = new ArrayList<>();
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        downloads.addListener(release.getIdWithoutPrefix(), new de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.Listener() {
            public String getReleaseId() { return null; }
            public void onTrackProgress(String releaseId, int trackNo, float p, long bytes) { }
            public void onReleaseProgress(String releaseId, float p, float previous) { synchronized (progress) { progress.add(p); } }
            public void onCancel() { }
            public void onError() { progress.add(-1f); }
        });

        downloads.download(release, 2);
        final int[] completed = {0};
        AudioWorld.waitFor(() -> {
            completed[0] = completeDownloads(world.app, completed[0]);
            synchronized (progress) {
                return progress.contains(1f);
            }
        });

        assertEquals(2, completed[0]);
        assertTrue(world.server.lastRequest("GET", "/mesh/cloud/downloadinfo/multiple/") != null);
        LocalBeanRelease stored = TolinoDbHelper.getInstance(world.app).selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        for (LocalBeanTrack track : stored.getTracks()) {
            File file = new File(track.getLocalPath());
            assertTrue(file.getPath(), file.getPath().contains("Audiobooks/Quiet Voices/"));
            assertEquals(track.getFileSize(), file.length());
        }
    }
}
