package de.meldalio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** The backend jobs B1-B15, each through the facade the app calls, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @Test
    public void registersUserAndDevice() throws Exception {
        Backend backend = new Backend().signIn();
        Backend.Result<Void> result = new Backend.Result<>();
        DataFacade.registerUser(result, false, backend.tokens);
        backend.serve(result);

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
        DataFacade.synchronizeAllMetaData(result, backend.tokens, new LocalContentEventListener(), false, false, 5);
        backend.serve(result);

        List<BeanDeliverable> books = DataFacade.getAllDeliverables();
        assertEquals(3, books.size());
        BeanDeliverable pdf = DataFacade.getDeliverable("dlv-pdf");
        assertEquals("Field Notes", pdf.getTitle());
        assertEquals("Cleo Dunn", pdf.getAuthorString());
        assertEquals(2, DataFacade.getAllRecommendations().size());
    }
}
