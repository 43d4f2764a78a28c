/*
 * Robolectric tests of the EPUB3 viewer path. Each test builds a small book zip with TinyBooks and
 * registers it as a deliverable through DataFacade. The book is then opened either by an intent
 * straight to EPUB3ViewerActivity or through OpenReaderActivity, whose next intent leads to that
 * viewer. The tests check the package title in ReaderFragment, content documents fetched over HTTP
 * from EpubServer's local port, the JavaScript open-book call after the reader page loads, and the
 * TOC list. A last test checks that the viewer finishes when no deliverable is given. get is a
 * plain HTTP fetch that asserts status 200 and decodes the body as UTF-8.
 */
package com.meldalio.tolino.reader;

import static com.meldalio.tolino.reader.ReaderKit.EXTRA_DELIVERABLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.reader.activities.EPUB3ViewerActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.reader.fragments.ReaderFragment;
import com.meldalio.tolino.reader.util.EpubServer;

import de.meldalio.mesh.DataFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The EPUB3 viewer: the package read from the zip, served by the local EpubServer, opened in the web view. */
@RunWith(RobolectricTestRunner.class)
public class Epub3ViewerTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own kit.
     */
    private final ReaderKit kit = new ReaderKit();

    @Test
    public void packageIsServedLocallyAndTheReaderPageGetsTheOpenBookCall() throws Exception {
        File book = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "night-train.epub"), "Night Train",
                "Ben Carter", "The train left at midnight.", "Morning came over the hills.");
        long pk = DataFacade.queryOrCreateDeliverable(book.getAbsolutePath()).getPrimaryKey();
        // The Container is stored in ContainerHolder under id 42, and the same id goes into
        // CONTAINER_ID below so the viewer can look it up.
        ContainerHolder.getInstance().put(42L, new Container(book.getAbsolutePath()));
        Intent intent = new Intent(kit.app, EPUB3ViewerActivity.class)
                .setAction("ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EPUB3ViewerActivity.CONTAINER_ID, 42L)
                .putExtra(EPUB3ViewerActivity.OPEN_PAGE_REQUEST_DATA, "{\"idref\":\"ch2\"}")
                .putExtra(EXTRA_DELIVERABLE, pk);
        // setup() drives the activity through create, start and resume, so the ReaderFragment is
        // attached by the time it is looked up.
        ActivityController<EPUB3ViewerActivity> controller = Robolectric.buildActivity(EPUB3ViewerActivity.class, intent).setup();
        ReaderFragment fragment = (ReaderFragment) controller.get().getFragmentManager()
                .findFragmentByTag(ReaderFragment.class.getName());
        assertEquals("Night Train", fragment.getmPackage().getTitle());

        // the local server serves the package's content documents
        int port = kit.await(() -> EpubServer.getPort() > 0 ? EpubServer.getPort() : null);
        // The second chapter's text must come back from /text/ch2.xhtml.
        String chapter = get("http://127.0.0.1:" + port + "/text/ch2.xhtml");
        assertTrue(chapter.contains("Morning came over the hills."));

        // the reader page, once loaded, gets the open-book call with the package and the requested chapter
        WebView webView = (WebView) fragment.getView().findViewById(R.id.webview);
        String skeleton = shadowOf(webView).getLastLoadedUrl();
        // The web view first loads the reader page bundled in the app's assets.
        assertEquals("file:///android_asset/readium-shared-js/reader.html", skeleton);
        // Robolectric's WebView loads nothing by itself, so the page-finished callback is invoked
        // by hand. That callback is what the open-book call follows.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, skeleton);
        ReaderKit.idle(200);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("ReadiumSDK.reader.openBook("));
        assertTrue(js, js.contains("\"rootUrl\":\"http:\\/\\/127.0.0.1:" + port + "\\/OEBPS\\/\""));
        assertTrue(js, js.contains("\"idref\":\"ch2\""));
        // The activity is taken through pause, stop and destroy at the end of the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void unencryptedEpub3FromTheLibraryOpensInTheEpub3Viewer() throws Exception {
        File book = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "harbour.epub"), "Harbour Lights",
                "Cara Dean", "Boats came in at dusk.", "The lamps were lit along the quay.");
        long pk = DataFacade.queryOrCreateDeliverable(book.getAbsolutePath()).getPrimaryKey();
        android.app.Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pk);
        // The inner next reads the intent the caller started. Starting OpenReaderActivity with it
        // produces a further intent, which must target the EPUB3 viewer.
        Intent intent = ReaderKit.next(kit.start(OpenReaderActivity.class, ReaderKit.next(caller)));
        assertEquals(EPUB3ViewerActivity.class.getName(), intent.getComponent().getClassName());
        EPUB3ViewerActivity viewer = kit.start(EPUB3ViewerActivity.class, intent);

        // the table of contents comes from the package, a chapter from the local server
        viewer.findViewById(R.id.viewer_toc).performClick();
        // The TOC list is a private field of the viewer, read by reflection. Item 1 is the book's
        // second navigation point.
        android.widget.ListView toc = org.robolectric.util.ReflectionHelpers.getField(viewer, "contentListToc");
        assertEquals("Chapter 2", ((NavigationPoint) toc.getAdapter().getItem(1)).getTitle());
        int port = kit.await(() -> EpubServer.getPort() > 0 ? EpubServer.getPort() : null);
        // The same server serves the second chapter of a book opened through the library path.
        assertTrue(get("http://127.0.0.1:" + port + "/text/ch2.xhtml").contains("The lamps were lit along the quay."));
    }

    @Test
    public void tableOfContentsListShowsTheFirstChapterTitle() throws Exception {
        File book = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "short-walk.epub"), "Short Walk",
                "Ann Lee", "We left the house early.", "The path went up the hill.");
        long pk = DataFacade.queryOrCreateDeliverable(book.getAbsolutePath()).getPrimaryKey();
        android.app.Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pk);
        EPUB3ViewerActivity viewer = kit.start(EPUB3ViewerActivity.class,
                ReaderKit.next(kit.start(OpenReaderActivity.class, ReaderKit.next(caller))));

        viewer.findViewById(R.id.viewer_toc).performClick();
        android.widget.ListView toc = org.robolectric.util.ReflectionHelpers.getField(viewer, "contentListToc");
        // getView with a null convertView inflates a fresh row for position 0, so the check reads
        // real row text.
        android.view.View firstRow = toc.getAdapter().getView(0, null, toc);
        assertEquals("Chapter 1", ((android.widget.TextView) firstRow
                .findViewById(R.id.viewer_content_list_toc_list_element_chapter_name)).getText().toString());
    }

    @Test
    public void startedWithoutADeliverableTheViewerFinishes() {
        // The intent carries neither a deliverable nor a container id, and create() alone is
        // enough for the viewer to be finishing.
        Intent intent = new Intent(kit.app, EPUB3ViewerActivity.class).setAction("ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE");
        ActivityController<EPUB3ViewerActivity> controller = Robolectric.buildActivity(EPUB3ViewerActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at end of stream. Each chunk is appended up to
            // its length n, so partial buffers are copied correctly.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
