/*
 * Inventory delta: added audiobooks, ids listed as deleted, response status and a last-modified
 * timestamp.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

import java.util.ArrayList;
import java.util.List;

public class PublicationInventory {

	public List<Audiobook> audiobook = new ArrayList<Audiobook>();
	public List<String> deleted = new ArrayList<String>();
	
	public ResponseInfo responseInfo;
	public Long tsLastModified;
	
}
