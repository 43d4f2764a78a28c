/*
 * Checks in one Robolectric test that the application object created by the runner is the app's
 * singleton, that it finishes onCreate, and that an ACTION_MEDIA_EJECT broadcast removes a locally
 * imported book whose file is gone. The test imports a one-page PDF from external storage with the
 * local add command and deletes the file. It then sends the eject broadcast and idles the main
 * looper, so that the registered receiver has run before the offline-book count and the
 * deliverable's local content are checked.
 */
package com.meldalio.tolino.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.meldalio.tolino.reader.TinyBooks;
import com.meldalio.tolino.util.BuildConfigHolder;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandAddEdataLocally;
import de.meldalio.mesh.persistence.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The start, the Application part: the manifest's TolinoApplication runs its onCreate to the end, and the
 * storage-eject receiver it registers runs the local clean-up command, which drops the imported
 * books whose files went away with the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class TolinoApplicationTest {

    @Test
    public void startsAndCleansUpLocalBooksWhenTheStorageIsEjected() throws Exception {
        TolinoApplication app = (TolinoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TolinoApplication.getInstance());
        assertEquals("ottomedia", BuildConfigHolder.BRANDING);
        assertNotNull("onCreate ran to its last line", TolinoApplication.getAuthorisationEnvironmentProvider());

        // External storage must read as mounted before the PDF is written and imported there; the
        // eject URI below names the same directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pdf = TinyBooks.pdf(new File(Environment.getExternalStorageDirectory(), "gone.pdf"), "Gone", "one page");
        BeanDeliverable imported = new CleaningCommandAddEdataLocally(pdf.getPath(), false, false, 100, 100, null).executeCommand();
        assertEquals(1, offlineBooks());
        assertTrue(pdf.delete());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // The broadcast reaches its receiver through the main looper, so until the looper is idled
        // the clean-up has not run and the counts below would still show the book.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, offlineBooks());
        assertFalse(imported.hasLocalContent());
    }

    /**
     * Counts the rows of the offline deliverables query and closes the cursor before returning;
     * the test expects 1 after the import and 0 after the eject.
     */
    private static int offlineBooks() {
        Cursor cursor = DbHelper.getInstance().selectOfflineEdataDeliverables();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
