/*
 * Delete payload: the items to delete plus a flag to delete everything.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteRequest_ {

	public ContentDeleteItem[] content;
	public boolean deleteAll;
	
}
