/*
 * Checks rules OpenReaderActivity depends on: the intent built by a static start method is
 * accepted and routed to the EPUB viewer, and an unknown action is refused with a fixed message.
 * Other checks cover EpubOpfMetadata reading version 3 from a package that names a DTD missing
 * from the book, and the exception dialog. That dialog appears both for an ACSM file and for a
 * plain text file; a click on its first button opens NavigationActivity with the Adobe fragment
 * extra. Each test builds a small file, registers it with DataFacade, starts OpenReaderActivity
 * through a caller activity and inspects the next intent or the dialog.
 */
package com.meldalio.tolino.reader;

import static com.meldalio.tolino.reader.ReaderKit.next;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.reader.activities.EpubViewerActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.util.EpubOpfMetadata;
import de.meldalio.mesh.util.EpubVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules OpenReaderActivity rests on: its actions, the package version it reads, the ACSM branch without an Adobe ID. */
@RunWith(RobolectricTestRunner.class)
public class OpenReaderRulesTest {

    private final ReaderKit kit = new ReaderKit();

    @Test
    public void everyStartMethodSendsAnActionTheActivityAccepts() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "short.epub"), "Short", "Ann", "A short text.");
        // queryOrCreateDeliverable registers the file path in the library, and the primary key it
        // yields is what the start methods take.
        long pk = DataFacade.queryOrCreateDeliverable(book.getAbsolutePath()).getPrimaryKey();
        Activity caller = kit.caller();
        // This overload takes the key before the activity; the later tests use the one with the
        // activity first.
        OpenReaderActivity.startOpenReaderActivity(pk, caller);
        // next(caller) is the intent the start method sent, and next of the started opener is the
        // intent it passed on to the viewer.
        Intent viewer = next(kit.start(OpenReaderActivity.class, next(caller)));
        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());

        try {
            kit.start(OpenReaderActivity.class, new Intent(kit.app, OpenReaderActivity.class).setAction("ACTION_UNKNOWN"));
            // Reaching this line means no exception was thrown, so the test fails.
            fail("an unknown action is refused");
        } catch (IllegalArgumentException expected) {
            // The message is compared exactly, so rewording it in OpenReaderActivity breaks this
            // test.
            assertEquals("OpenReaderActivity was started with the wrong action.", expected.getMessage());
        }
    }

    @Test
    public void anEpub3WhosePackageNamesADtdItDoesNotCarryReadsAsVersion3() throws Exception {
        File made = TinyBooks.epub(new File(kit.app.getExternalFilesDir(null), "made-river.epub"), "River Song",
                "Dan Moss", "The river ran fast.");
        // the same book, its package document starting with a document type that names an outside DTD
        File book = new File(kit.app.getExternalFilesDir(null), "river.epub");
        try (ZipFile in = new ZipFile(made); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                // Every entry is read as UTF-8 text so the package document can be edited as a
                // string before it is copied.
                String text = new String(in.getInputStream(entry).readAllBytes(), "UTF-8");
                out.putNextEntry(new ZipEntry(entry.getName()));
                // Only text containing the XML declaration directly followed by the package
                // element changes. The DOCTYPE then names opf.dtd, which is not in the archive, so
                // reading the version must not try to load it.
                out.write(text.replace("?><package", "?><!DOCTYPE package SYSTEM \"opf.dtd\"><package").getBytes("UTF-8"));
            }
        }
        assertEquals(EpubVersion.VERSION_3, new EpubOpfMetadata(book).getVersion());
    }

    @Test
    public void acsmBookWithoutAdobeIdEndsInTheAdobeDialog() throws Exception {
        File acsm = new File(kit.app.getExternalFilesDir(null), "loan.acsm");
        try (FileOutputStream out = new FileOutputStream(acsm)) {
            // The file holds only an empty root element in the adept namespace, which is enough
            // for it to be registered as an ACSM document.
            out.write("<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>".getBytes("UTF-8"));
        }
        long pk = DataFacade.queryOrCreateDeliverable(acsm.getAbsolutePath()).getPrimaryKey();
        Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pk);
        OpenReaderActivity opener = kit.start(OpenReaderActivity.class, next(caller));

        // The cast is needed because findFragmentByTag returns a Fragment; the await returns once
        // a fragment with this tag exists.
        DialogFragment dialog = kit.await(() -> (DialogFragment) opener.getFragmentManager().findFragmentByTag("exceptionDialog"));
        assertTrue(dialog.isAdded());
        // A null next intent shows that no viewer or other activity was started.
        assertNull(next(opener));
    }

    @Test
    public void documentOfAnotherTypeOffersTheAdobeSettingsAndOpensThem() throws Exception {
        File notes = new File(kit.app.getExternalFilesDir(null), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("Buy milk.".getBytes("UTF-8"));
        }
        long pk = DataFacade.queryOrCreateDeliverable(notes.getAbsolutePath()).getPrimaryKey();
        Activity caller = kit.caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pk);
        OpenReaderActivity opener = kit.start(OpenReaderActivity.class, next(caller));

        DialogFragment dialog = kit.await(() -> (DialogFragment) opener.getFragmentManager().findFragmentByTag("exceptionDialog"));
        // button1 of the lightbox dialog is the choice that leads to the settings; its click
        // handler runs on the main looper.
        dialog.getDialog().findViewById(R.id.lightbox_dialog_button1).performClick();
        // The idle period lets the click be processed before the next started intent is read.
        ReaderKit.idle(300);
        Intent settings = next(opener);
        assertEquals(NavigationActivity.class.getName(), settings.getComponent().getClassName());
        // Only the presence of the extra is checked, not which fragment it names.
        assertNotNull(settings.getStringExtra("de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT"));
    }
}
