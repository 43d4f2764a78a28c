/*
 * Callback interface that receives the list of deliverables once a command completes.
 */
package de.meldalio.mesh.business.interfaces;

import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.List;

public interface BeanDeliverablesForShelfCallback {

	public void onCommandCompleted(List<BeanDeliverable> results);

}
