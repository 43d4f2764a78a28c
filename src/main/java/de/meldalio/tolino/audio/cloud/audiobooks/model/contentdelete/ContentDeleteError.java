/*
 * One failed item in a content-delete response, with its numeric status.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteError {

	public String deliverableId;
	public String transactionId;
	public int status;

}
