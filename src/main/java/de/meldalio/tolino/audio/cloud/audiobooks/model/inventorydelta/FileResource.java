/*
 * Describes one resource file of a publication or deliverable: its format, its type and its
 * resource path. The static TYPE_ strings name values the type field can be compared against;
 * nothing in this class restricts type to them.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta;

public class FileResource {

//	<resource contentEncrypted="false" format="raw" hashCode="a7:69:93:52:5a:e6:af:46:da:75:64:ab:80:b6:91:28" size="932940" type="TEXT">resource/KejfusSandani_Pozvanka_cz.xhtml</resource>

	public Integer lastModified; //old data from old BOS	

	/**
	 * Resource type names, e.g. COVERIMAGE for a cover image path such as resource/coverimage.jpg.
	 */
	static public final String TYPE_COVERIMAGE = "COVERIMAGE";
	static public final String TYPE_SPINE = "SPINE";
	static public final String TYPE_FRONTCOVERIMAGE = "FRONTCOVERIMAGE";
	static public final String TYPE_BACKCOVERIMAGE = "BACKCOVERIMAGE";
	static public final String TYPE_PREVIEW = "PREVIEW";
	static public final String TYPE_SCALEDCOVER = "SCALEDCOVER";		
	static public final String TYPE_SCALEDSPINE = "SCALEDSPINE";
	static public final String TYPE_STILLIMAGE = "STILLIMAGE";
	static public final String TYPE_MOVINGIMAGE = "MOVINGIMAGE";
	static public final String TYPE_SOUND = "SOUND";
	static public final String TYPE_AUDIOCONTENT = "AUDIOCONTENT";
	
	public String format;
	public String type;
	public String resource; //resourceURL
	
}
