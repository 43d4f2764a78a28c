/*
 * Root wrapper; Gson reads the capitalised PublicationInventory key into the lowercase field.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

import com.google.gson.annotations.SerializedName;

public class PublicationInventoryResponse {

	@SerializedName("PublicationInventory")
	public PublicationInventory publicationInventory;
	
}
