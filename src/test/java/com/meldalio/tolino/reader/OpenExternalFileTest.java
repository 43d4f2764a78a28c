/*
 * Checks that OpenExternalFileActivity turns two kinds of input into library entries and hands
 * each on to OpenReaderActivity: a local EPUB sent with a view intent, and a shop extract fetched
 * from a loopback HttpServer. A third test holds a download open across an activity recreate and
 * checks that the new activity finishes the job. The helper openedWith starts the activity for an
 * intent and returns the intent it passes to the reader. The tests then read the deliverable's
 * primary key from that intent and look up the stored document through DataFacade.
 */
package com.meldalio.tolino.reader;

import static com.meldalio.tolino.reader.ReaderKit.EXTRA_DELIVERABLE;
import static com.meldalio.tolino.reader.ReaderKit.next;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.meldalio.tolino.reader.activities.OpenExternalFileActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.types.DocumentType;
import com.meldalio.commons.model.PublishingType;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


/** An external file and a shop extract (from a web server on this machine) open through OpenExternalFileActivity and join the library. */
@RunWith(RobolectricTestRunner.class)
public class OpenExternalFileTest {

    private final ReaderKit kit = new ReaderKit();

    @Test
    public void externalFileAndExtractAreAddedToTheLibraryAndOpened() throws Exception {
        File book = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "field-guide.epub"), "Field Guide",
                "Cleo Dunn", "Birds that visit small gardens.");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "application/epub+zip");
        // The returned intent is the one aimed at OpenReaderActivity, so its extras name the
        // deliverable that was just added.
        Intent open = openedWith(view);
        // If the extra were missing, the default -1 would be passed to getDeliverable, and the
        // assertions below would fail on whatever that lookup returns.
        BeanDeliverable added = DataFacade.getDeliverable(open.getLongExtra(EXTRA_DELIVERABLE, -1));
        assertEquals(DocumentType.epub, added.getType());
        // A non-zero length shows the content path points at real bytes, not just at a row in the
        // library.
        assertTrue(new File(added.getContentPath()).length() > 0);
        assertEquals("ACTION_START_READER_FROM_DELIVERABLE_ottomedia", open.getAction());

        byte[] sampleBytes = Files.readAllBytes(TinyBooks.epub(new File(kit.app.getCacheDir(), "s.epub"), "Garden Birds",
                "Finn Gray", "The first pages of the book.").toPath());
        // Port 0 lets the system pick a free port, read back on the base URL line, and backlog 0
        // asks for the system default.
        HttpServer shopFiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shopFiles.createContext("/samples/garden-birds.epub", exchange -> {
            // The length sent equals the byte count, so the response has a fixed length rather
            // than chunked encoding.
            exchange.sendResponseHeaders(200, sampleBytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(sampleBytes);
            }
        });
        shopFiles.start();
        // a while later (the reader ignores a second start within a second)
        ReflectionHelpers.setStaticField(OpenReaderActivity.class, "LAST_OPEN_TIME", 0L);
        String base = "http://127.0.0.1:" + shopFiles.getAddress().getPort();
        Intent extract = new Intent("de.meldalio.tolino.intent.ACTION_OPEN_EXTRACT")
                .putExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_DOWNLOAD_URL", base + "/samples/garden-birds.epub")
                .putExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_COVER_URL", base + "/covers/garden-birds.png")
                .putExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_PURCHASE_URL", base + "/shop/garden-birds")
                .putExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_DELIVERABLE_ID", "extract-urn-shop-2");
        // The server is stopped in finally so its port is released even when opening the extract
        // throws.
        try {
            open = openedWith(extract);
        } finally {
            shopFiles.stop(0);
        }
        // The extract is found by the id string sent in EXTRA_EXTRACT_DELIVERABLE_ID rather than
        // by a numeric key.
        BeanDeliverable sample = DataFacade.getDeliverable("extract-urn-shop-2");
        assertEquals(PublishingType.EXTRACT, sample.getPublishingType());
        // The key handed to the reader must be that of the extract just stored, not that of the
        // earlier local book.
        assertEquals(sample.getPrimaryKey(), open.getLongExtra(EXTRA_DELIVERABLE, -1));
        assertTrue(new File(sample.getContentPath()).length() > 0);
    }

    @Test
    public void anOpenedEpub3JoinsTheLibraryWithAPublicationDate() throws Exception {
        File book = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "tide-tables.epub"), "Tide Tables",
                "Ida Moss", "High water came at noon.");
        Intent open = openedWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "application/epub+zip"));
        BeanDeliverable added = DataFacade.getDeliverable(open.getLongExtra(EXTRA_DELIVERABLE, -1));
        // The value is passed as the failure message, so a zero or negative date shows up in the
        // test output.
        assertTrue(String.valueOf(added.getPublicationDate()), added.getPublicationDate() > 0);
    }

    @Test
    public void aDownloadRunningWhileTheDeviceTurnsOpensInTheNewActivity() throws Exception {
        byte[] bookBytes = Files.readAllBytes(TinyBooks.epub(new File(kit.app.getCacheDir(), "r.epub"), "River Song",
                "Ada Moss", "The river ran past the mill.").toPath());
        // requested opens once the download request arrives, and turned stays closed until the
        // activity has been recreated. Together they hold the HTTP response back until after the
        // turn.
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch turned = new CountDownLatch(1);
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Handlers run on this pool instead of the server's own dispatch thread, so the handler's
        // blocking wait does not stall the server.
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/docs/river-song.epub", exchange -> {
            requested.countDown();
            try {
                // The result of await is ignored, so if turned is never counted down the handler
                // still answers after 10 seconds.
                turned.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, bookBytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bookBytes);
            }
        });
        web.start();
        try {
            Intent view = new Intent(Intent.ACTION_VIEW).setClass(kit.app, OpenExternalFileActivity.class).setDataAndType(
                    Uri.parse("http://127.0.0.1:" + web.getAddress().getPort() + "/docs/river-song.epub"), "application/epub+zip");
            // setup() takes the activity through create, start and resume, which starts the
            // download.
            ActivityController<OpenExternalFileActivity> controller = Robolectric.buildActivity(OpenExternalFileActivity.class, view).setup();
            // Recreate is only called once the request has arrived, so the download is already
            // running when the device turns.
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            // recreate() replaces the activity as a configuration change would; the old instance
            // no longer exists when the response arrives.
            controller.recreate();
            turned.countDown();
            // the new activity hands the downloaded file on to the reader and closes
            kit.await(() -> controller.get().isFinishing());
            Intent next = next(controller.get());
            assertEquals(OpenReaderActivity.class.getName(), next.getComponent().getClassName());
            // A byte-for-byte match shows the file the new activity passed on is the complete
            // download, not a partial or empty file.
            assertArrayEquals(bookBytes, Files.readAllBytes(new File(
                    DataFacade.getDeliverable(next.getLongExtra(EXTRA_DELIVERABLE, -1)).getContentPath()).toPath()));
        } finally {
            web.stop(0);
        }
    }

    /** the intent OpenExternalFileActivity passes on to the reader once the document is in the library */
    private Intent openedWith(Intent intent) throws Exception {
        // setClass makes the intent explicit, so ACTION_VIEW and the extract action both reach
        // OpenExternalFileActivity.
        OpenExternalFileActivity activity = kit.start(OpenExternalFileActivity.class,
                intent.setClass(kit.app, OpenExternalFileActivity.class));
        // Waiting is needed because the activity adds the document and starts the reader
        // asynchronously; next returns nothing until then.
        Intent next = kit.await(() -> next(activity));
        assertEquals(OpenReaderActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
