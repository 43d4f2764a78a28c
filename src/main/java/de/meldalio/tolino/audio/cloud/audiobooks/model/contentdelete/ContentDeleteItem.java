/*
 * One item to delete remotely, named by its deliverable id and transaction id.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteItem {

	public String deliverableId;
	public String transactionId;
	
}
