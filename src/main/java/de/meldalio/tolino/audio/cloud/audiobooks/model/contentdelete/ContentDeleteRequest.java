/*
 * Outer wrapper whose single field nests the actual delete request payload.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteRequest {

	public ContentDeleteRequest_ contentDeleteRequest;
	
}
