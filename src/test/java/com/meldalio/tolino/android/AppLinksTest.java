/*
 * Checks five links in the app's scheme end to end. follow resolves each link through the package
 * manager as a browsable VIEW intent, asserts it reaches TolinoSchemeActivity alone, builds and
 * resumes that activity and drains the main looper. The single test then checks what each link
 * left behind: whether the activity is finishing, and which activity it started next, with its
 * action, flags and extras. For the book case it first writes a small PDF to mounted external
 * storage and adds it to the local library, so the link carries a real deliverable id.
 */
package com.meldalio.tolino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.meldalio.tolino.reader.TinyBooks;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandAddEdataLocally;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/**
 * Links in the app's own scheme reach TolinoSchemeActivity through its intent filter, and
 * StartupHandler takes each to its target: the library (the link screen closes onto it), a book
 * (the reader), a sample (the external file opener), closing the shop (a fresh navigation screen),
 * a token refresh (the link screen waits).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

    @Test
    public void eachLinkOfTheAppsSchemeReachesItsTarget() throws Exception {
        Activity library = follow("epublishing://library");
        assertTrue(library.isFinishing());
        // A finishing activity with no next start means the library link closes onto the screen
        // below it.
        assertNull(shadowOf(library).getNextStartedActivity());

        // External storage must report mounted before the PDF is written to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pdf = TinyBooks.pdf(new File(Environment.getExternalStorageDirectory(), "linked.pdf"), "Linked", "one page");
        BeanDeliverable book = new CleaningCommandAddEdataLocally(pdf.getPath(), false, false, 100, 100, null).executeCommand();
        Intent reader = shadowOf(follow("epublishing://openbook?deliverableid=" + book.getDeliverableId())).getNextStartedActivity();
        assertEquals("com.meldalio.tolino.reader.activities.OpenReaderActivity", reader.getComponent().getClassName());
        // The reader gets the book's primary key, not the deliverable id in the link; a missing
        // extra returns -1, which fails the match.
        assertEquals(book.getPrimaryKey(), reader.getLongExtra("com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER", -1));

        // The download URL is percent-encoded so its own ':' and '/' characters stay inside one
        // query value.
        Intent sample = shadowOf(follow("epublishing://openextract?extractdownloadurl=http%3A%2F%2F127.0.0.1%3A18080%2Fx.epub"
                + "&extractcoverurl=c&extractdeliverableid=dlv-s&extractpurchaseurl=p")).getNextStartedActivity();
        assertEquals("com.meldalio.tolino.reader.activities.OpenExternalFileActivity", sample.getComponent().getClassName());
        assertEquals("de.meldalio.tolino.intent.ACTION_OPEN_EXTRACT", sample.getAction());
        assertEquals("dlv-s", sample.getStringExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_DELIVERABLE_ID"));

        Activity shop = follow("epublishing://closeshop");
        Intent start = shadowOf(shop).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is one bit of the flags, so the test masks for it instead of
        // comparing all flags.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(shop.isFinishing());

        Activity refresh = follow("epublishing://refreshtoken?targeturl=t&loginfailureurl=f");
        assertFalse("a token refresh keeps the link screen open behind its progress dialog", refresh.isFinishing());
    }

    /** Resolves the link as the system would and starts the activity that takes it. */
    private static Activity follow(String link) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one match shows that the intent filter is the only route for the scheme.
        assertEquals(1, found.size());
        assertEquals(TolinoSchemeActivity.class.getName(), found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(TolinoSchemeActivity.class, view).setup().get();
        // idle runs the work the activity posted during setup, so its next start or its finish is
        // recorded before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
