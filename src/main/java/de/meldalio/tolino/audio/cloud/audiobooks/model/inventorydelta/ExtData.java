/*
 * Holds the transaction id that Gson reads from the transaction_id key.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

import com.google.gson.annotations.SerializedName;

public class ExtData {

	@SerializedName("transaction_id")
	public String transactionId;
	
}
