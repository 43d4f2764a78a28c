/*
 * Checks the rules the backend jobs depend on. HttpUtils.checkServerResponse is driven directly
 * with hand-built ServerResponse objects, and JsonParser with literal JSON strings. The
 * inventory-delta and reseller-configuration jobs run through the Backend helper and its
 * ReplacementServer. Those tests first sign in and sync, so the library holds three deliverables.
 * They then change the server's seeded account, or queue a failing response, before syncing again
 * and checking what the library kept.
 */
package de.meldalio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendWrongDeviceException;

import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.mesh.business.exceptions.BackendUnknownHttpException;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.business.json.SyncInfoContentValues;

import org.junit.Test;
import stubs.server.ReplacementServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the backend jobs rest on: status codes, ResponseInfo errors, deltas, missing fields. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    /**
     * The %d slot takes the responseStatus, so one body serves both the negative case (-100) and
     * the zero case below.
     */
    private static final String INFO = "{\"ResponseInfo\":{\"message\":\"m\",\"serviceName\":\"s\",\"responseStatus\":%d}}";

    @Test
    public void statusCodesAndResponseInfoMapOntoTheBackendExceptions() throws Exception {
        // Per these expectations, the exception depends on the HTTP code and the body together:
        // 400 with responseStatus -100 maps to wrong-device, 400 with an empty object to the
        // generic response error, 406 to no-devices-left even with an empty body, and 409 with
        // status 0 to the unknown-HTTP exception.
        expect(BackendWrongDeviceException.class, 400, String.format(INFO, -100));
        expect(BackendResponseException.class, 400, "{}");
        expect(BackendNoDevicesLeftException.class, 406, "");
        expect(BackendUnknownHttpException.class, 409, String.format(INFO, 0));
        // a non-negative responseStatus lets an unexpected code through
        HttpUtils.checkServerResponse(new ServerResponse(302, String.format(INFO, 0), null), "u");
        // A 204 with an empty body must pass, so a no-content answer is not read as a missing
        // ResponseInfo.
        HttpUtils.checkServerResponse(new ServerResponse(204, "", null), "u");
    }

    /**
     * Compares the exact class rather than using instanceof, so a parent or sibling exception
     * fails the test. The AssertionError from fail is an Error, not an Exception, so it escapes
     * the catch and reports a call that did not throw.
     */
    private static void expect(Class<? extends Exception> type, int status, String body) {
        try {
            HttpUtils.checkServerResponse(new ServerResponse(status, body, null), "u");
            fail(status + " must throw " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void inventoryDeltasBringChangesDeletionsOrNoContent() throws Exception {
        // The first synced() loads the full inventory. The second finds nothing new, so the delta
        // request must answer 204 and the three deliverables stay.
        Backend backend = new Backend().signIn().synced();
        backend.synced();
        assertEquals(204, backend.server.lastRequest("GET", "/mesh/inventory/delta").status);
        assertEquals(3, DataFacade.getAllDeliverables().size());

        // another device deletes one book and hides another: the next delta carries both
        ReplacementServer.Account account = backend.server.seededAccount();
        // Both changes are dated one second ahead, after the preceding sync. The removed item goes
        // into the deleted map, and the hidden book also gets a later modified time.
        account.items.remove("dlv-epub2");
        account.deleted.put("dlv-epub2", System.currentTimeMillis() + 1000);
        account.items.get("dlv-pdf").hidden = true;
        account.items.get("dlv-pdf").modified = System.currentTimeMillis() + 1000;
        backend.synced();
        // The deleted deliverable must be gone from the library, and the hidden one must be
        // counted as hidden.
        assertEquals(null, DataFacade.getDeliverable("dlv-epub2"));
        assertEquals(1, DataFacade.getNumberOfHiddenDeliverables());
    }

    @Test
    public void inventoryWithoutItsArraysFailsAndLeavesTheLibrary() throws Exception {
        Backend backend = new Backend().signIn().synced();
        // failNext queues a 200 answer for the delta; the fail message shows its body lacks
        // PublicationInventory. Parsing must throw BackendResponseException, and the three
        // deliverables from the earlier sync must remain.
        backend.server.failNext("/mesh/inventory/delta", 200);
        try {
            backend.synced();
            fail("a response without PublicationInventory must fail");
        } catch (BackendResponseException expected) {
            assertEquals(3, DataFacade.getAllDeliverables().size());
        }
    }

    @Test
    public void inventoryWithoutADeletedListStillBringsItsBooks() throws Exception {
        // The inventory holds one ebook with one deliverable, plus empty epaper, emagazine and
        // edata arrays and a zero responseStatus, but no deleted list. The parser must still
        // return exactly one entry.
        assertEquals(1, JsonParser.getContentValuesFromInventoryJson("{\"PublicationInventory\":{\"ebook\":[{\"epubMetaData\":"
                + "{\"identifier\":\"pub-1\",\"title\":\"Night Trains\",\"type\":\"EBOOK\",\"ext_data\":{},\"deliverable\":"
                + "[{\"identifier\":\"dlv-1\",\"title\":\"Night Trains\",\"contentFormat\":\"EPUB\",\"contentEncrypted\":false,"
                + "\"fileResource\":[]}]}}],\"epaper\":[],\"emagazine\":[],\"edata\":[],\"responseInfo\":{\"responseStatus\":0}}}",
                false).size());
    }

    @Test
    public void resellerConfigurationFallsBackToGermanyForAnUnknownCountry() throws Exception {
        Backend backend = new Backend();
        // Country "fr" is set before loading; the stored configuration JSON must then name "de" as
        // its country.
        ApplicationPreferencesManager.getInstance().setPrefCountrySelection("fr");
        Backend.Result<Void> loaded = new Backend.Result<>();
        DataFacade.loadResellerConfiguration(new CommandGetResellerConfiguration(), loaded);
        backend.serve(loaded);
        assertTrue(ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON().contains("\"country\":\"de\""));
    }

    @Test
    public void parserSkipsIncompleteEntriesAndChecksResponseInfo() throws Exception {
        // The first bookmark has deliverableId and rmsdkPosition; the second lacks the position. A
        // size of 1 shows the incomplete entry is skipped, and the recommendation without
        // publicationId is likewise dropped.
        SyncInfoContentValues sync = JsonParser.parseSyncInfo("{\"ReaderMetaDataResponse\":{\"readerMetaData\":{\"lastModified\":\"5\","
                + "\"jsonReaderMetaData\":{\"bookmarks\":[{\"deliverableId\":\"d\",\"rmsdkPosition\":\"p\"},{\"deliverableId\":\"d\"}]}}}}");
        assertEquals(1, sync.getBookmarks().size());
        assertEquals(1, JsonParser.parseRecommendations("{\"recommendationResponse\":{\"recommendations\":["
                + "{\"publicationId\":\"a\",\"title\":\"A\"},{\"title\":\"no id\"}]}}").size());
        // A responseStatus of -3 must raise BackendResponseException even though a DownloadInfo
        // object is present, and the message must not be empty.
        try {
            JsonParser.parseDownloadInfo("{\"responseInfo\":{\"responseStatus\":-3},\"DownloadInfo\":{}}");
            fail("a negative responseStatus must throw");
        } catch (BackendResponseException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
