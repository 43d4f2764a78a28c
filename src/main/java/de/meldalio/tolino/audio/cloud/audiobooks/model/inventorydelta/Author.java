package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

/**
 * Used for the author, reader, speaker and composer lists. No field has a default, so any of them
 * may be null.
 */
public class Author {
	
//	<author>
//      <name lang="de">
//        <firstName>...</firstName>
//        <lastName>...</lastName>
//      </name>
//      <biography><![CDATA[...]]></biography>
//    </author>

	public String firstName;
	public String lastName;
	public String biography;
	public String name;
	
	
}
