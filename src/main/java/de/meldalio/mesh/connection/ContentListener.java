/*
 * Callback that receives a deliverable, an access token and a progress listener reporting a
 * Boolean result, and may throw BackendException.
 */
package de.meldalio.mesh.connection;

import com.meldalio.commons.exceptions.BackendException;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

public interface ContentListener {

    void onContentAvailable(BeanDeliverable deliverable, String accessToken, BusinessBaseProgressListener<Boolean> listener)
            throws BackendException;

}
