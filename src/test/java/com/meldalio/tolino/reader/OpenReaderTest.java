/*
 * Checks that OpenReaderActivity reaches the right viewer from three kinds of start: a library
 * deliverable, a file path and an http URL. A synced PDF deliverable with no local file is
 * downloaded, then shown in PDFViewerActivity. A plain EPUB by path and one carrying an Adobe
 * encryption.xml both go to EpubViewerActivity. A PDF served from a loopback HttpServer is stored
 * and passed to the PDF viewer. Each test starts the opener from a caller activity, reads the
 * viewer intent with next, and looks up the stored document through DataFacade by the
 * EXTRA_DELIVERABLE key. Where a viewer is also started, StandInEngine is polled until the
 * document is open.
 */
package com.meldalio.tolino.reader;

import static com.meldalio.tolino.reader.ReaderKit.EXTRA_DELIVERABLE;
import static com.meldalio.tolino.reader.ReaderKit.next;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.meldalio.tolino.reader.activities.EpubViewerActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.reader.activities.PDFViewerActivity;

import de.meldalio.epub.enginestub.StandInEngine;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a library book, and a document by path or URL (OpenReaderActivity). */
@RunWith(RobolectricTestRunner.class)
public class OpenReaderTest {

    private final ReaderKit kit = new ReaderKit();

    @Test
    public void libraryBookWithoutFileIsDownloadedFromTheServerAndOpensInThePdfViewer() throws Exception {
        // After sign-in and sync the library holds a deliverable with the id "dlv-pdf" whose
        // content has not been fetched yet.
        kit.signedInAndSynced();
        BeanDeliverable pdf = DataFacade.getDeliverable("dlv-pdf");
        // This precondition makes the test exercise the download branch rather than opening a file
        // already on disk.
        assertFalse(pdf.hasLocalContent());

        Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pdf.getPrimaryKey());
        OpenReaderActivity opener = kit.start(OpenReaderActivity.class, next(caller));
        // The viewer intent only appears after the download ends, so the test waits instead of
        // reading next once.
        Intent viewer = kit.await(() -> next(opener));

        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("ACTION_START_PDF_VIEWER_FROM_DELIVERABLE", viewer.getAction());
        // The deliverable is loaded again because the content path is set during the download and
        // the earlier bean was read before it.
        File downloaded = new File(DataFacade.getDeliverable("dlv-pdf").getContentPath());
        assertTrue(downloaded.length() > 0);

        kit.start(PDFViewerActivity.class, viewer);
        kit.await(() -> StandInEngine.get().isOpen());
        // The title comes from the file's own bytes, so a match shows the downloaded file is the
        // server's PDF and not some other document.
        assertEquals("Field Notes", pdfTitle(downloaded));
    }

    @Test
    public void documentByPathOpensInTheEpubViewerWithoutARecentsEntry() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "tiny-tales.epub"), "Tiny Tales",
                "Ann Author", "Once upon a time there was a small garden.");
        Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, book.getAbsolutePath());
        Intent viewer = next(kit.start(OpenReaderActivity.class, next(caller)));

        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The default is true, so this passes only if the opener put the extra in explicitly as
        // false.
        assertFalse(viewer.getBooleanExtra(OpenReaderActivity.EXTRA_DOCUMENT_ADD_TO_RECENT, true));
        BeanDeliverable document = DataFacade.getDeliverable(viewer.getLongExtra(EXTRA_DELIVERABLE, -1));
        // The stored content path equals the given path, so a document opened by path is read
        // where it lies.
        assertEquals(book.getAbsolutePath(), document.getContentPath());

        kit.start(EpubViewerActivity.class, viewer);
        kit.await(() -> StandInEngine.get().isOpen());
    }

    @Test
    public void adobeProtectedEpub3OpensInTheEngineViewer() throws Exception {
        File plain = TinyBooks.epub(new File(kit.app.getCacheDir(), "plain.epub"), "Night Trains", "Ida Berg",
                "The last train left at midnight.");
        File book = new File(kit.app.getExternalFilesDir(null), "night-trains.epub");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(plain));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
            // Each entry is copied in its original order; transferTo copies only up to the end of
            // the current entry.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            // The appended encryption.xml lists the chapter file as encrypted, with a key info
            // element in the adept namespace, so the book looks Adobe-protected.
            out.putNextEntry(new ZipEntry("META-INF/encryption.xml"));
            out.write(("<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><EncryptedData "
                    + "xmlns=\"http://www.w3.org/2001/04/xmlenc#\"><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"
                    + "<resource xmlns=\"http://ns.adobe.com/adept\"/></KeyInfo><CipherData><CipherReference "
                    + "URI=\"OEBPS/text/ch1.xhtml\"/></CipherData></EncryptedData></encryption>").getBytes("UTF-8"));
        }
        Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, book.getAbsolutePath());
        Intent viewer = next(kit.start(OpenReaderActivity.class, next(caller)));

        // Even with Adobe encryption listed, an EPUB 3 must still be routed to the EPUB viewer.
        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void documentByUrlIsDownloadedFirst() throws Exception {
        byte[] pdf = Files.readAllBytes(TinyBooks.pdf(new File(kit.app.getCacheDir(), "src.pdf"), "Manual", "Page one", "Page two").toPath());
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/docs/manual.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        web.start();
        try {
            Activity caller = kit.caller();
            OpenReaderActivity.startOpenReaderActivity(caller,
                    "http://127.0.0.1:" + web.getAddress().getPort() + "/docs/manual.pdf");
            OpenReaderActivity opener = kit.start(OpenReaderActivity.class, next(caller));
            Intent viewer = kit.await(() -> next(opener));

            assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
            BeanDeliverable document = DataFacade.getDeliverable(viewer.getLongExtra(EXTRA_DELIVERABLE, -1));
            // The stored file must match the served bytes exactly, so a partial download fails
            // here.
            assertArrayEquals(pdf, Files.readAllBytes(new File(document.getContentPath()).toPath()));
        } finally {
            web.stop(0);
        }
    }

    /**
     * Reading as ISO-8859-1 maps every byte to one char, so binary parts of the PDF cannot break
     * the decoding. The pattern takes the first literal after /Title up to the first closing
     * parenthesis; for "/Title (Field Notes)" it returns "Field Notes", and it returns null when
     * there is no such entry.
     */
    private static String pdfTitle(File file) throws Exception {
        String raw = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Title\\s*\\(([^)]*)\\)").matcher(raw);
        return m.find() ? m.group(1) : null;
    }
}
