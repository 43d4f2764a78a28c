/*
 * Runs each backend job the app uses end to end under Robolectric: a fresh Backend sets up the
 * mesh against the replacement server, most tests then sign in and sync the seeded account, call
 * DataFacade or ContentFacade as the app does, and check both what the local database now returns
 * and what the server recorded in its account state and request log. Commands queued for
 * BackendService only run through serve or runService, because Robolectric records service starts
 * without executing them; tests that call await directly depend on the call answering without
 * that. Waits are bounded polls of the main looper, so a job that never answers fails after about
 * 15 seconds instead of hanging.
 */
package de.meldalio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfOverviewCoverParams;
import com.meldalio.tolino.authentication.client.DemoTokenManager;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanSearchResult;
import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.business.UserTrackingManager;
import de.meldalio.mesh.business.command.backend.CommandGetCountries;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.mesh.business.command.local.CommandSearchBy;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.CorruptContentErrorType;
import de.meldalio.mesh.types.TraceContentSeverityType;
import de.meldalio.mesh.types.UserTrackingActionType;
import de.meldalio.mesh.types.UserTrackingType;
import com.meldalio.commons.model.OrderBy;
import de.meldalio.mesh.types.SearchFilter;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import android.graphics.Bitmap;
import android.graphics.Color;

import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** The backend jobs, each through the facade the app calls, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    /**
     * Registration must leave the token manager holding the device key the server stored for this
     * device's unique id, and the account's user id.
     */
    @Test
    public void registersUserAndDevice() throws Exception {
        Backend backend = new Backend().signIn();
        Backend.Result<Void> result = new Backend.Result<>();
        DataFacade.registerUser(result, false, backend.tokens);
        backend.serve(result);

        // The unique device id is the key under which the server files this device in the
        // account's devices map.
        String hardwareId = CommunicationProperties.getInstance().getUniqueDeviceId();
        ReplacementServer.Account account = backend.server.seededAccount();
        assertEquals(account.devices.get(hardwareId), backend.tokens.getDeviceKey());
        assertEquals(account.userId, backend.tokens.getUserId());
        assertNotNull(backend.server.lastRequest("POST", "/mesh/registerhw"));
    }

    @Test
    public void fullSyncFillsTheLibrary() throws Exception {
        Backend backend = new Backend().signIn();
        Backend.Result<Void> result = new Backend.Result<>();
        // Three deliverables and two recommendations are exactly what the server's seeded account
        // holds, so these counts follow its seed data.
        DataFacade.synchronizeAllMetaData(result, backend.tokens, new LocalContentEventListener(), false, false, 5);
        backend.serve(result);

        List<BeanDeliverable> books = DataFacade.getAllDeliverables();
        assertEquals(3, books.size());
        BeanDeliverable pdf = DataFacade.getDeliverable("dlv-pdf");
        assertEquals("Field Notes", pdf.getTitle());
        assertEquals("Cleo Dunn", pdf.getAuthorString());
        assertEquals(2, DataFacade.getAllRecommendations().size());
    }

    /**
     * The own item is marked EDATA and synced, then its modified time is pushed past the first
     * sync so the second sync treats it as changed; its author must survive being delivered again.
     */
    @Test
    public void ownBookKeepsItsAuthorWhenItComesAgainInTheInventory() throws Exception {
        Backend backend = new Backend().signIn();
        ReplacementServer.Item own = backend.server.seededAccount().items.get("dlv-pdf");
        own.type = "EDATA";
        backend.synced();
        // Adding 1000 ms to the current time guarantees the item is newer than anything the first
        // sync stored.
        own.modified = System.currentTimeMillis() + 1000;
        backend.synced();
        assertEquals("Cleo Dunn", DataFacade.getDeliverable("dlv-pdf").getAuthorString());
    }

    @Test
    public void readingStateAndCurrentReadingReachTheServer() throws Exception {
        Backend backend = new Backend().signIn().synced();
        BeanDeliverable book = DataFacade.getDeliverable("dlv-epub3");
        // Stores a reading position for the book, then pushes the user data and the current
        // reading; runService executes the commands these calls queued.
        DataFacade.storeDeliverableChanges(1420000000000L, "/6/4!/4/2/1:0", book);
        // The deliverable is fetched again after the store, so the push works from the stored
        // state.
        DataFacade.synchronizeDeliverableUserData(DataFacade.getDeliverable("dlv-epub3"), backend.tokens);
        DataFacade.sendCurrentReadingToServer(book, backend.tokens);
        backend.runService();

        ReplacementServer.Account account = backend.server.seededAccount();
        // The pushes finish asynchronously, so the test polls until both the current reading and
        // the first bookmark have arrived at the server.
        Backend.waitFor(() -> "dlv-epub3".equals(account.currentReading) && !account.readerData.get("bookmarks").isEmpty());
        assertEquals("/6/4!/4/2/1:0", account.readerData.get("bookmarks").get(0).get("rmsdkPosition").getAsString());
        assertEquals("dlv-epub3", account.readerData.get("lastReadDates").get(0).get("deliverableId").getAsString());
    }

    @Test
    public void readingStateReachesTheServerAfterAFailedPush() throws Exception {
        Backend backend = new Backend().signIn().synced();
        BeanDeliverable book = DataFacade.getDeliverable("dlv-epub3");
        DataFacade.storeDeliverableChanges(1420000000000L, "/6/4!/4/2/1:0", book);
        // Only the first push answers 500; the wait below calls runService on every poll so that
        // any command queued after the failure is executed, and the test passes only once the
        // bookmark reaches the server.
        backend.server.failNext("/mesh/synchronize/deliverable", 500);
        DataFacade.synchronizeDeliverableUserData(DataFacade.getDeliverable("dlv-epub3"), backend.tokens);

        ReplacementServer.Account account = backend.server.seededAccount();
        Backend.waitFor(() -> {
            backend.runService();
            return !account.readerData.get("bookmarks").isEmpty();
        });
        assertEquals("/6/4!/4/2/1:0", account.readerData.get("bookmarks").get(0).get("rmsdkPosition").getAsString());
    }

    @Test
    public void bookDownloadsIntoItsFolderWithChecksum() throws Exception {
        Backend backend = new Backend().signIn().synced();
        Backend.Progress<Boolean> progress = new Backend.Progress<>();
        BeanDeliverable download = DataFacade.getDeliverable("dlv-pdf");
        // Only await is used here; no service start is run for the download.
        ContentFacade.downloadContent(download, progress, new LocalContentEventListener(), backend.tokens);
        assertTrue(progress.await());

        File file = new File(DataFacade.getDeliverable("dlv-pdf").getContentPath());
        byte[] served = backend.server.seededAccount().items.get("dlv-pdf").content;
        // The file on disk must be exactly as long as the served content, and the bean passed to
        // the download carries the lowercase hex MD5 of those bytes, computed by md5 below.
        assertEquals(served.length, file.length());
        assertEquals(md5(served), download.getContentChecksum());
    }

    @Test
    public void anyFileDownloads() throws Exception {
        Backend backend = new Backend().signIn();
        File target = new File(backend.app.getCacheDir(), "manual.pdf");
        Backend.Progress<Boolean> progress = new Backend.Progress<>();
        // Downloads an arbitrary URL to a given path, outside the library.
        ContentFacade.downloadFile(ReplacementServer.BASE + "/static/manual.pdf", target.getPath(), progress, backend.tokens);
        assertTrue(progress.await());
        // Decoding as ISO-8859-1 maps each byte to one character, so the prefix test checks the
        // raw PDF header bytes.
        assertTrue(new String(java.nio.file.Files.readAllBytes(target.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void coverBitmapIsFetchedAndCached() throws Exception {
        Backend backend = new Backend().signIn().synced();
        String url = DataFacade.getDeliverable("dlv-epub2").getFrontcoverUrl();
        Backend.Result<Bitmap> first = new Backend.Result<>();
        ContentFacade.getBitmapAsync(first, url, backend.tokens);
        Bitmap bitmap = first.await();
        // The first fetch goes to the server and returns the seeded cover, 60 wide and 90 high.
        assertEquals(60, bitmap.getWidth());

        // The server's request log is counted before the second fetch; an unchanged count
        // afterwards means no new request was made.
        int requests = backend.server.requests().size();
        Backend.Result<Bitmap> second = new Backend.Result<>();
        ContentFacade.getBitmapAsync(second, url, backend.tokens);
        assertEquals(90, second.await().getHeight());
        assertEquals("the second request is served from the cache", requests, backend.server.requests().size());
    }

    @Test
    public void localEpubImportsAndUploadsWithItsIdsRewritten() throws Exception {
        Backend backend = new Backend().signIn();
        File epub = backend.seedFile("seed-epub2.epub");
        Backend.Result<BeanDeliverable> imported = new Backend.Result<>();
        // Imports the copied epub locally without any server call; the listener receives the new
        // deliverable.
        DataFacade.addEdataLocallyAsync(epub.getPath(), true, null, imported, 60, 90, null);
        BeanDeliverable local = imported.await();
        assertEquals("A Small Garden", local.getTitle());
        assertTrue(local.isOfflineEdata());
        // No sync ran, so the imported book is the only uploadable deliverable.
        assertEquals(1, DataFacade.getUploadableDeliverables().size());

        Backend.Upload upload = new Backend.Upload();
        ContentFacade.uploadContent(DataFacade.getDeliverable(local.getPrimaryKey()), upload, backend.tokens);
        backend.serve(upload.result);

        // Scans the server's items and keeps the last one of type EDATA, which is the uploaded
        // book.
        ReplacementServer.Item stored = null;
        for (ReplacementServer.Item item : backend.server.seededAccount().items.values()) {
            stored = "EDATA".equals(item.type) ? item : stored;
        }
        assertEquals("A Small Garden", stored.title);
        assertEquals(epub.length(), stored.content.length);
        // A final copy is needed for use inside the lambda below.
        final String serverId = stored.deliverableId;
        // the listener hears of the upload before the ids are rewritten
        Backend.waitFor(() -> serverId.equals(DataFacade.getDeliverable(local.getPrimaryKey()).getDeliverableId()));
    }

    @Test
    public void hiddenBookIsUnhidden() throws Exception {
        Backend backend = new Backend().signIn();
        // Marking the item hidden before the sync makes the sync store it as the one hidden
        // deliverable.
        backend.server.seededAccount().items.get("dlv-epub3").hidden = true;
        backend.synced();
        List<BeanDeliverable> hidden = DataFacade.getHiddenDeliverables();
        assertEquals(1, hidden.size());

        Backend.Progress<Boolean> progress = new Backend.Progress<>();
        // Two progress listeners are passed; the test waits on the second one only.
        ContentFacade.unhideDeliverable(hidden, new Backend.Progress<Boolean>(), progress, backend.tokens);
        progress.await();
        assertFalse(backend.server.seededAccount().items.get("dlv-epub3").hidden);
        // Unhiding clears the flag on the server and leaves no hidden deliverable locally.
        assertEquals(0, DataFacade.getNumberOfHiddenDeliverables());
    }

    @Test
    public void bookIsDeletedFromDeviceAndCloudAndTheDataWiped() throws Exception {
        Backend backend = new Backend().signIn().synced();
        Backend.Result<Void> deleted = new Backend.Result<>();
        // With the final flag true the deletion reaches the server, which moves the item from its
        // items to its deleted map.
        DataFacade.deleteUserContent(java.util.Collections.singletonList(DataFacade.getDeliverable("dlv-epub2")), deleted,
                new LocalContentEventListener(), backend.tokens, true);
        backend.serve(deleted);
        assertFalse(backend.server.seededAccount().items.containsKey("dlv-epub2"));
        assertTrue(backend.server.seededAccount().deleted.containsKey("dlv-epub2"));

        Backend.Result<Void> wiped = new Backend.Result<>();
        // Wiping the local user data must leave no mesh deliverables in the database.
        DataFacade.deleteAllLocalUserData(wiped, backend.tokens, false, new LocalContentEventListener());
        backend.serve(wiped);
        assertEquals(0, DataFacade.getNumberOfMeshDeliverables());
    }

    @Test
    public void metadataAndCoverEditsReachTheServer() throws Exception {
        Backend backend = new Backend().signIn().synced();
        File cover = backend.seedFile("cover-epub3.png");
        Backend.Result<Void> edited = new Backend.Result<>();
        // One call changes title, author, publisher and cover path; serve waits until its listener
        // answers.
        DataFacade.updateDeliverableMetadata(DataFacade.getDeliverable("dlv-pdf"), "Field Notes Revised", "Cleo Dunn-Ray",
                "Home Press", cover.getPath(), edited, backend.tokens);
        backend.serve(edited);

        ReplacementServer.Item item = backend.server.seededAccount().items.get("dlv-pdf");
        assertEquals("Field Notes Revised", item.title);
        assertNotNull(backend.server.lastRequest("PUT", "/mesh/meta"));
        assertEquals("Cleo Dunn-Ray", item.authorName());
        assertEquals("Field Notes Revised", DataFacade.getDeliverable("dlv-pdf").getTitle());
        // The cover upload can still be in progress when the listener answers, so the test polls
        // until the server's cover name ends with .img.
        Backend.waitFor(() -> item.coverName.endsWith(".img"));
        assertFalse(DataFacade.getDeliverable("dlv-pdf").isDefaultCover());
    }

    @Test
    public void shelvesAreCreatedFilledRenamedAndDeleted() throws Exception {
        Backend backend = new Backend().signIn().synced();
        Backend.ShelfCall create = new Backend.ShelfCall();
        // The created shelf's id is the local numeric key, parsed below to read the collection
        // back.
        DataFacade.saveShelf("Holidays", Shelf.ShelfType.BOOK, create, true);
        Shelf shelf = (Shelf) create.await();
        long pk = Long.parseLong(shelf.getId());
        assertEquals("Holidays", DataFacade.getCollection(pk).getName());

        Backend.ShelfCall fill = new Backend.ShelfCall();
        DataFacade.addContentToShelf(shelf.getId(), java.util.Arrays.asList(
                new ShelfItem("dlv-epub2", "dlv-epub2", null), new ShelfItem("dlv-pdf", "dlv-pdf", null)), fill);
        fill.await();
        assertEquals(2, DataFacade.getDeliverablesForCollection(pk, true, OrderBy.RECENT, false).size());

        shelf.setName("Summer");
        Backend.ShelfCall rename = new Backend.ShelfCall();
        // The rename is not awaited; the name is read back straight after the call.
        DataFacade.updateShelvesName(rename, backend.app, shelf);
        assertEquals("Summer", DataFacade.getCollection(pk).getName());

        Backend.ShelfCall delete = new Backend.ShelfCall();
        DataFacade.deleteShelves(delete, shelf);
        // Deleting answers through onCommandCompleted(boolean), so the recorded value is true.
        assertEquals(true, delete.await());
        assertEquals(0, DataFacade.getCollections().size());
    }

    @Test
    public void metadataSearchFindsBooksByTitleAndAuthor() throws Exception {
        Backend backend = new Backend().signIn().synced();
        final List<BeanSearchResult> found = new java.util.ArrayList<>();
        Backend.Result<Void> searched = new Backend.Result<>();
        // The listener only collects results; matching the term is left to the command, and only
        // one seeded book matches carter.
        DataFacade.searchMetaDataBy("carter", SearchFilter.ALL, new CommandSearchBy.SearchResultListener() {
            @Override
            public void setResults(List<BeanSearchResult> results) {
                found.addAll(results);
            }

            @Override
            public void onSearchFinished() {
            }
        }, searched);
        // serve waits on searched, which answers after the search command has run.
        backend.serve(searched);
        assertEquals(1, found.size());
        assertEquals("Night Train", found.get(0).getTitle());
    }

    @Test
    public void authorSortKeepsOneBookOfAPublishingThatSortsLast() throws Exception {
        Backend backend = new Backend().signIn();
        ReplacementServer.Item second = backend.server.seededAccount().items.get("dlv-epub3");
        // Giving the epub3 item the same publication id and author as the pdf item makes the two
        // one publishing.
        second.publicationId = "urn:seed:pdf";
        second.firstName = "Cleo";
        second.lastName = "Dunn";
        backend.synced();

        // The three seeded items collapse into two entries when sorted by author, and the entry
        // that sorts last counts both books of the shared publishing.
        List<BeanDeliverable> books = DataFacade.getDeliverablesBy(com.meldalio.commons.model.ContentCategory.BOOKS, OrderBy.AUTHOR);
        assertEquals(2, books.size());
        assertEquals(2, books.get(1).getNumberOfPublishingElements());
    }

    @Test
    public void feedbackRatingClientConfigAndTracesReachTheServer() throws Exception {
        Backend backend = new Backend().signIn();
        Backend.Result<Void> feedback = new Backend.Result<>();
        ContentFacade.putFeedback(feedback, "Ann", "ann@example.org", "Lovely app", backend.tokens);
        backend.serve(feedback);
        Backend.Result<Void> rating = new Backend.Result<>();
        DataFacade.putRatingFeedback(1, rating, backend.tokens);
        backend.serve(rating);
        Backend.Result<Void> config = new Backend.Result<>();
        DataFacade.getClientConfig(config, backend.tokens);
        backend.serve(config);
        // Loading the client config switches the rating layer on in the preferences.
        assertTrue(ApplicationPreferencesManager.getInstance().getRatingLayerActive());

        // a corrupt-content record and a usage record go up with the next sync
        CorruptContentManager.put(backend.app, "dlv-pdf", "Field Notes", CorruptContentErrorType.OutOfMemory, "oom", "page 2",
                TraceContentSeverityType.ERROR);
        // The tracking entry is written asynchronously, so the wait below makes sure its row
        // exists before the sync that uploads it.
        UserTrackingManager.putUserTrackingEntry(UserTrackingType.ForegroundExecutionTime, 30000, "ReaderActivity",
                UserTrackingActionType.TIME_SPEND_IN_ACTIVITY);
        // The sync runs only after exactly one row is present in the userTracking table.
        Backend.waitFor(() -> DbHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM userTracking", null).getCount() == 1);
        backend.synced();

        ReplacementServer.Account account = backend.server.seededAccount();
        // Three traces are expected: the feedback first, formatted as name and email, then the
        // corrupt-content record and the user-tracking record.
        Backend.waitFor(() -> account.traces.size() == 3);
        assertEquals("name:Ann | email:ann@example.org", account.traces.get(0).get("message").getAsString());
        assertEquals(1, account.ratings.get(0).get("decision").getAsInt());
        StringBuilder traced = new StringBuilder();
        for (com.google.gson.JsonObject trace : account.traces) {
            traced.append(trace.get("message").getAsString()).append('|');
        }
        // Messages are joined with a bar after each one, so the check finds the oom and user
        // tracking messages as whole messages.
        assertTrue(traced.toString(), traced.indexOf("oom|") >= 0 && traced.indexOf("user tracking|") >= 0);
    }

    @Test
    public void resellerConfigurationAndCountriesAreLoaded() throws Exception {
        Backend backend = new Backend();
        // The selected country is set first; the loaded configuration must then report gb as its
        // country.
        ApplicationPreferencesManager.getInstance().setPrefCountrySelection("gb");
        Backend.Result<Void> loaded = new Backend.Result<>();
        DataFacade.loadResellerConfiguration(new CommandGetResellerConfiguration(), loaded);
        backend.serve(loaded);
        String json = ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON();
        assertEquals("gb", new org.json.JSONObject(json).getJSONObject("resellerConfigResponse").getString("country"));

        // The countries URL is derived from the configured config URL by swapping the
        // resellerconfig path segment for reseller/countries.
        CommandGetCountries countries = new CommandGetCountries(backend.tokens,
                EnvironmentProperties.getInstance(backend.app).getProperty(EnvironmentConstants.CONFIG_URL).replace("resellerconfig", "reseller/countries"));
        // The command is executed directly on the test thread, not through the service.
        countries.execute();
        assertTrue(countries.getResult().contains("\"countryCode\":\"gb\""));
    }

    @Test
    public void demoModeLoadsTheDemoLibraryWithItsOwnDeviceKey() throws Exception {
        Backend backend = new Backend();
        // Demo mode uses its own token manager built from the configured demo user, with no
        // sign-in.
        DemoTokenManager demo = DemoTokenManager.getInstance(ApplicationProperties.getInstance().getConfigTokenDemoUser());
        Backend.Result<Void> result = new Backend.Result<>();
        DataFacade.initForDemoMode(result, new LocalContentEventListener(), demo);
        backend.serve(result);
        // The user-id request carries the URL-encoded demo hardware id, showing that demo mode
        // asks the server with its own device key.
        assertNotNull(backend.server.lastRequest("GET", "/mesh/userid/DEMO%3AHARDWARE%3AID"));
        // The demo library holds exactly one book.
        assertEquals(1, DataFacade.getAllDeliverables().size());
        assertEquals("A Small Garden", DataFacade.getAllDeliverables().get(0).getTitle());
    }

    @Test
    public void shelfCoverCollageIsBuiltFromTheBookCovers() throws Exception {
        Backend backend = new Backend().signIn().synced();
        Backend.ShelfCall create = new Backend.ShelfCall();
        // A shelf with one book is created and filled first, because the collage is built from the
        // covers of the shelf's books.
        DataFacade.saveShelf("Covers", Shelf.ShelfType.BOOK, create, true);
        Shelf shelf = (Shelf) create.await();
        Backend.ShelfCall fill = new Backend.ShelfCall();
        DataFacade.addContentToShelf(shelf.getId(), java.util.Arrays.asList(new ShelfItem("dlv-epub2", "dlv-epub2", null)), fill);
        fill.await();

        Backend.Result<Bitmap> collage = new Backend.Result<>();
        DataFacade.getBookShelfCover(collage, shelf,
                new ShelfOverviewCoverParams(4, Bitmap.Config.ARGB_8888, 200, 200, Color.WHITE), 0);
        Bitmap image = collage.await();
        assertEquals(204, image.getWidth());
    }

    @Test
    public void acsmFulfilmentIsRefusedByTheEngine() throws Exception {
        Backend backend = new Backend().signIn();
        File acsm = new File(android.os.Environment.getExternalStorageDirectory(), "loan.acsm");
        // Writes a minimal fulfillment token with one resource to external storage for the local
        // ACSM import.
        java.nio.file.Files.write(acsm.toPath(), ("<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"><resourceItemInfo>"
                + "<resource>urn:uuid:0001</resource></resourceItemInfo></fulfillmentToken>").getBytes("UTF-8"));
        BeanDeliverable deliverable = DataFacade.queryOrCreateDeliverable(acsm.getPath());
        Backend.Progress<BeanDeliverable> progress = new Backend.Progress<>();
        DataFacade.fullfillLocalACSM(deliverable, progress, 60, 90, null);
        // await must throw; the AssertionError is outside the catch for BackendException, so it
        // ends the test if await returns.
        try {
            progress.await();
            throw new AssertionError("fulfilment must be refused");
        } catch (BackendException refused) {
            // The refusal arrives as a BackendException whose cause is AcsmFullfillmentException;
            // the cause is printed if the check fails.
            assertTrue(String.valueOf(refused.getCause()), refused.getCause() instanceof AcsmFullfillmentException);
        }
        // Activating the app with the rendering engine is also refused.
        assertFalse(RMSDKWrapper.getInstance().activateApp("reader@example.org", "secret"));
    }

    /**
     * Returns the MD5 digest as lowercase hex with two digits per byte; b & 0xff turns the signed
     * byte into 0 to 255 first, so a byte of -1 is written as ff.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
