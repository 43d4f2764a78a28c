/*
 * Delete response body, carrying an array of per-item delete errors.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteResponse_ {
	
	public ContentDeleteError[] errors;

}
