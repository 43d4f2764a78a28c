package de.meldalio.mesh.business.interfaces;

/**
 * Interface which must be implemented by listeners which receive callbacks
 * from calls retrieving Reseller data.
 */
public interface ResellerBaseListener {

	/**
	 * Notification listener method for notification that the call to retrieve
	 * Reseller data failed.
	 * 
	 * @param t
	 *            The throwable of the failed call.
	 */
	public void onCallFailed(Throwable t);

	/**
	 * Notification listener method for notification that the call to retrieve
	 * Reseller data was successful.
	 * 
	 * @param resellerId
	 *            The Reseller's Id
	 * @param resellerKey
	 *            The Reseller's Key
	 */
	public void onCallFinished(String resellerId, String resellerKey);
}
