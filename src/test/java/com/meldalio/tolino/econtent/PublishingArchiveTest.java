package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.econtent.activities.EBooksCollectionActivity;
import com.meldalio.tolino.utils.econtent.BookAdapterItemUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The publishing archive lists the issues of a publishing. */
@RunWith(RobolectricTestRunner.class)
public class PublishingArchiveTest {

    @Test
    public void listsTheIssuesOfThePublishing() throws Exception {
        Library lib = new Library().signInAndSync();
        BeanDeliverable issue = DataFacade.getDeliverable("dlv-epub3");
        Shelf all = new Shelf(UUID.randomUUID().toString(), "All", Shelf.ShelfType.ALL_READ_MEDIA);
        BookAdapterItemUtils.startCollectionFor(lib.app, issue, all);
        Intent started = shadowOf(lib.app).getNextStartedActivity();
        assertEquals(EBooksCollectionActivity.class.getName(), started.getComponent().getClassName());

        EBooksCollectionActivity archive = Robolectric.buildActivity(EBooksCollectionActivity.class, started).setup().get();
        ListView issues = (ListView) archive.findViewById(R.id.content);
        lib.until(() -> issues.getAdapter() != null);
        assertEquals(1, issues.getAdapter().getCount());
        assertEquals("Night Train", issues.getAdapter().getItem(0));
        lib.drain();
    }
}
