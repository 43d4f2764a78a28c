/*
 * Exercises the books content providers and broadcast receivers against a library signed in and
 * synced from the replacement server. The first test queries the books join view for one
 * deliverable, the shop search count, and the recommendations the sync stored. The second sends
 * the broadcasts for the startup wizard, finished login and account removal, then checks each
 * effect. Those effects are stored preferences, a fresh inventory request, and an emptied library
 * with a shelf refresh event on the Otto bus.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.BooksContract;
import com.meldalio.commons.content_provider.BooksRecommendationsContract;
import com.meldalio.commons.content_provider.BooksSearchInShopContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.tolino.android.ui.events.RefreshBookShelvesOnRemovalEvent;
import com.meldalio.tolino.util.UIConstants;
import com.squareup.otto.Subscribe;

import de.meldalio.mesh.DataFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three book providers, and the receivers, each reached by the broadcast it handles. */
@RunWith(RobolectricTestRunner.class)
public class BooksProvidersAndReceiversTest {

    @Test
    public void providersAnswerFromTheLibraryAndTheShop() throws Exception {
        Library lib = new Library().signInAndSync();

        // Each projected column is qualified by its table, because the URI joins deliverables with
        // authors and publishing; the selection binds the id dlv-pdf.
        Cursor books = lib.app.getContentResolver().query(
                Uri.parse("content://" + BooksContract.AUTHORITY + "/books_join_authors_join_publishing"),
                new String[] {"deliverables.title", "authors.lastName"}, "deliverables.deliverableId=?",
                new String[] {"dlv-pdf"}, null);
        assertTrue(books.moveToFirst());
        assertEquals("Field Notes", books.getString(0));
        assertEquals("Dunn", books.getString(1));
        books.close();

        // The search term travels in selectionArgs with a null selection; the provider passes it
        // on to the server's count endpoint.
        Cursor count = lib.app.getContentResolver().query(BooksSearchInShopContract.SearchBooksInShop.CONTENT_URI, null, null,
                new String[] {"garden"}, null);
        assertTrue(count.moveToFirst());
        // The count sits in column 0 of the first row; 1 is what the replacement server answers
        // for "garden".
        assertEquals(1, count.getInt(0));
        // lastRequest gives the most recent GET on that path; its query string must carry the
        // term, proving the provider asked the shop.
        assertTrue(lib.server.lastRequest("GET", "/shop/search/count").query.contains("garden"));
        count.close();

        // the recommendations the sync stored
        Cursor recommendations = lib.app.getContentResolver().query(
                BooksRecommendationsContract.Recommendations.CONTENT_URI, new String[] {"title", "shopUrl"}, null, null, null);
        // The sync stored two recommendations, and the provider returns every row because no
        // selection is given.
        assertEquals(2, recommendations.getCount());
        recommendations.close();
        lib.drain();
    }

    @Test
    public void receiversDoTheirWorkWhenTheirIntentsArrive() throws Exception {
        Library lib = new Library().signInAndSync();

        // startup wizard: the chosen country and the update offer are stored
        lib.app.sendBroadcast(new Intent("com.meldalio.tolino.startupwizard.COUNTRY_CHOSEN")
                .putExtra("com.meldalio.tolino.startupwizard.COUNTRY_STRING", "AT"));
        // The update URL points at the replacement server, so nothing outside the test is
        // addressed.
        lib.app.sendBroadcast(new Intent("com.meldalio.tolino.startupwizard.UPDATE_STATUS_ACTION")
                .putExtra("com.meldalio.tolino.startupwizard.UPDATE_AVAILABLE_KEY", true)
                .putExtra("com.meldalio.tolino.startupwizard.UPDATE_OPTIONAL_KEY", false)
                .putExtra("com.meldalio.tolino.startupwizard.UPDATE_URL_KEY", "http://127.0.0.1:18080/mesh/files/dlv-pdf")
                .putExtra("com.meldalio.tolino.startupwizard.UPDATE_VERSION_NAME_KEY", "3.3.0"));
        // Gives the receivers' queued work six rounds of services and the main looper before the
        // preferences are read.
        lib.settle();
        ApplicationPreferencesManager prefs = ApplicationPreferencesManager.getInstance();
        assertEquals("AT", prefs.getPrefCountrySelection());
        assertTrue(prefs.getPrefUpdateAvailable());
        assertEquals("3.3.0", prefs.getPrefUpdateVersionName());

        // login finished: the library is synced again
        int before = lib.server.requests().size();
        lib.app.sendBroadcast(new Intent(UIConstants.ACTION_INTENT_AUTH_FINISHED));
        // The latest inventory GET must sit at index before or later; for example, if sign-in made
        // 5 requests, before is 5, and the sync's inventory at index 4 or lower does not count.
        lib.until(() -> lib.server.lastRequest("GET", "/mesh/inventory") != null
                && lib.server.requests().indexOf(lib.server.lastRequest("GET", "/mesh/inventory")) >= before);

        // account removed: the cloud books leave the device and the shelves are told to reload
        final List<Object> events = new ArrayList<>();
        // Otto finds the @Subscribe method by its parameter type, so this subscriber receives only
        // RefreshBookShelvesOnRemovalEvent.
        Object subscriber = new Object() {
            @Subscribe
            public void removed(RefreshBookShelvesOnRemovalEvent event) {
                events.add(event);
            }
        };
        // Registered before the broadcast so the event cannot be missed, and unregistered after
        // the wait so later posts do not reach this list.
        OttoBusManager.getBus().register(subscriber);
        lib.app.sendBroadcast(new Intent("com.meldalio.tolino.authentication.client.ACCOUNT_REMOVED_ACTION"));
        lib.until(() -> !events.isEmpty());
        OttoBusManager.getBus().unregister(subscriber);
        // On failure, the message lists the deliverables still stored.
        assertTrue(DataFacade.getAllDeliverables().toString(), DataFacade.getAllDeliverables().isEmpty());
        lib.drain();
    }
}
