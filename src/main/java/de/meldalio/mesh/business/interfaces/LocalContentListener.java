/*
 * Callbacks for local content events: all content deleted (optionally content only), a deliverable
 * added with its download info and token connection, or one deliverable deleted, given as a long
 * pkDeliverable.
 */
package de.meldalio.mesh.business.interfaces;

import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;

public interface LocalContentListener {
	public void onAllContentDeleted(boolean deleteContentOnly);

	public void onLocalContentAdded(BeanDeliverable deliverable, 
			BeanDownloadInfo downloadInfo, 
			AuthenticationInterface tokenConnection);
	
	public void onLocalContentDeleted(long pkDeliverable);
}
