/*
 * Outer wrapper that nests the delete response carrying per-item errors.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete;

public class ContentDeleteResponse {

	public ContentDeleteResponse_ contentDeleteResponse;

}
